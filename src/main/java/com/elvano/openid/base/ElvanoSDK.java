package com.elvano.openid.base;

import android.content.Context;
import android.text.TextUtils;

import com.elvano.openid.base.utils.OpenIdSharedPreferences;

import java.util.UUID;

/**
 * The project's own device id: made on the first initYZID, kept in preferences, and made anew when
 * initYZID is told to force a new registration. Loaded by name by OpenIdSDK.
 */
public class ElvanoSDK extends OpenIdBaseSDK {
    private static final String SP_NAME = "elvano_device_id_sp_name";
    private static final String KEY = "elvano_id";
    private static final ElvanoSDK INSTANCE = new ElvanoSDK();

    public static ElvanoSDK getInstance() {
        return INSTANCE;
    }

    public void initYZID(Context context, Boolean forceRegister) {
        if (Boolean.TRUE.equals(forceRegister) || TextUtils.isEmpty(getElvanoId(context))) {
            String id = UUID.randomUUID().toString().replace("-", "");
            OpenIdSharedPreferences.createSaveString(context, SP_NAME, KEY, id);
        }
    }

    public String getElvanoId(Context context) {
        return OpenIdSharedPreferences.getSaveString(context, SP_NAME, KEY);
    }
}
