/* Stand-in for the recognition engine's set-up: remembers that the app created it and with what parameters. */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	static SpeechUtility utility;
	final String params;

	private SpeechUtility(String params) {
		this.params = params;
	}

	public static synchronized SpeechUtility createUtility(Context context, String params) {
		if (utility == null) {
			utility = new SpeechUtility(params);
		}
		return utility;
	}
}
