/*
 * Hands DeviceInfo the device ids by passing each request straight to the OpenIdSDK singleton.
 * Whatever that SDK returns, including before its initialisation, is returned unchanged.
 */
package com.elvano.analysis.internal;

import android.content.Context;

import com.elvano.openid.base.OpenIdSDK;

/** The device ids DeviceInfo reports, from OpenIdSDK. */
public class OpenIdUtils {
    private static final OpenIdUtils INSTANCE = new OpenIdUtils();

    private OpenIdUtils() {
    }

    public static OpenIdUtils getInstance() {
        return INSTANCE;
    }

    public String getElvanoId(Context context) {
        return OpenIdSDK.getInstance().getElvanoId(context);
    }

    public String getShumeiId(Context context) {
        return OpenIdSDK.getInstance().getShumeiId(context);
    }
}
