package com.elvano.openid.base;

/**
 * Base of the id providers OpenIdSDK loads by name (Tools.classLoading): each has a static
 * getInstance() and the methods OpenIdSDK invokes by reflection.
 */
public abstract class OpenIdBaseSDK {
}
