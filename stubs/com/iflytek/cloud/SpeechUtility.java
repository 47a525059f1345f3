/* Stand-in for the recognition engine's set-up: the recogniser reports an init error until the app has created it. */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	static SpeechUtility utility;

	public static synchronized SpeechUtility createUtility(Context context, String params) {
		if (utility == null) {
			utility = new SpeechUtility();
		}
		return utility;
	}
}
