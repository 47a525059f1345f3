package com.elvano.analysis.yzid;

import android.content.Context;
import android.provider.Settings;

public class YZIDUtils {
    /** The device's Settings.Secure ANDROID_ID; null when the system has none. */
    public static String getANDROID_ID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
