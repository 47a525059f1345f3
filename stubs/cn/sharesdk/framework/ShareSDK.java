/*
 * Stand-in for the ShareSDK share library's entry class (the third-party share library is not
 * bundled). initSDK keeps the context; getPlatform hands out a share target by its NAME.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	static Context context;

	public static void initSDK(Context context) {
		ShareSDK.context = context.getApplicationContext();
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}
