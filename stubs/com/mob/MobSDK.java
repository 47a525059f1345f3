/*
 * Stand-in for the MobSDK entry of the 3.x share library (not bundled): init keeps the context and the
 * app key and secret. H5SDK finds it by name.
 */
package com.mob;

import android.content.Context;

public class MobSDK {
	static Context context;
	static String appKey, appSecret;

	public static void init(Context context, String appKey, String appSecret) {
		MobSDK.context = context.getApplicationContext();
		MobSDK.appKey = appKey;
		MobSDK.appSecret = appSecret;
	}
}
