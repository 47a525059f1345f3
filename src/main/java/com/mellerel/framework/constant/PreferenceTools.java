package com.mellerel.framework.constant;

import android.content.Context;
import android.content.SharedPreferences;

/** The platform's flags, kept in the app's shared preferences. */
public class PreferenceTools {
	private static final String NAME = "mellerel_platform";
	private static Context sContext = null;

	public static void saveBoolean(Context context, String key, boolean value) {
		sContext = context.getApplicationContext();
		prefs(sContext).edit().putBoolean(key, value).apply();
	}

	/** Reads a flag through the context of the last save; def before any save. */
	public static boolean getBoolean(String key, boolean def) {
		return sContext == null ? def : prefs(sContext).getBoolean(key, def);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}
}
