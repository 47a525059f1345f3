package com.elvano.openid.base.utils;

import android.content.Context;

public class OpenIdSharedPreferences {
    /** The string kept under key in the preferences file spName; "" when none. */
    public static String getSaveString(Context context, String spName, String key) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void createSaveString(Context context, String spName, String key, String value) {
        context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
