package com.elvano.openid.base;

/** The callback type Tools.invokeOaid can pass to a provider's method. */
public interface OnOpenIdCallback {
}
