package com.elvano.analysis.ext;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.elvano.openid.base.OpenIdBaseSDK;

/**
 * The OAID from the device's OAID provider. initMSA asks the provider; getOaid gives what it
 * answered ("" before an answer or when the device does not support OAID). Loaded by name by OpenIdSDK.
 */
public class MSANewSdk extends OpenIdBaseSDK implements IIdentifierListener {
    private static final MSANewSdk INSTANCE = new MSANewSdk();
    private volatile String oaid = "";

    public static MSANewSdk getInstance() {
        return INSTANCE;
    }

    public void initMSA(Context context) {
        MdidSdkHelper.InitSdk(context, true, this);
    }

    public String getOaid(Context context) {
        return oaid;
    }

    @Override
    public void onSupport(IdSupplier supplier) {
        if (supplier != null && supplier.isSupported()) {
            oaid = supplier.getOAID();
        }
    }
}
