/*
 * Stand-in for the QuickSDK channel SDK (a third-party sign-in and billing service that cannot be had
 * here). init checks the product code and key it is given; exit shows the channel's exit dialog. The
 * lifecycle calls are accepted: the stand-in keeps no per-activity state.
 */
package com.quicksdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;

public class Sdk {
	private static final Sdk instance = new Sdk();

	public static Sdk getInstance() {
		return instance;
	}

	public void onCreate(Activity activity) {
	}

	/** Fails on an empty product code or key, as the channel rejects an unknown product. */
	public void init(Activity activity, String productCode, String productKey) {
		if (TextUtils.isEmpty(productCode) || TextUtils.isEmpty(productKey)) {
			QuickSDK.getInstance().initNotifier.onFailed("-1", "empty product code or key");
		} else {
			QuickSDK.getInstance().initNotifier.onSuccess();
		}
	}

	/** The channel's exit dialog: confirming reports the exit, cancelling keeps the game. */
	public void exit(Activity activity) {
		new AlertDialog.Builder(activity).setMessage("Exit the game?")
				.setPositiveButton("Exit", (dialog, which) -> QuickSDK.getInstance().exitNotifier.onSuccess())
				.setNegativeButton("Cancel", null)
				.show();
	}

	public void onStart(Activity activity) {
	}

	public void onRestart(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onResume(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
}
