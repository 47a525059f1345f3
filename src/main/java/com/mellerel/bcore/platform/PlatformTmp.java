package com.mellerel.bcore.platform;

import android.app.Activity;
import android.content.Intent;

/**
 * Base of a channel plug-in: the platform's calls and the activity's lifecycle. The defaults do
 * nothing; a plug-in overrides what its channel SDK needs.
 */
public class PlatformTmp {

	public void init(Activity activity) {
	}

	public void login() {
	}

	public void logout() {
	}

	public void pay(float payParam, String productCode, String productName, String productDes, String productPrice, String mainPoint, String extraParam1, String extraParam2,
			int rmbParam) {
	}

	public void exit() {
	}

	public void onStart() {
	}

	public void onRestart() {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	public void onLevelUp() {
	}

	public void onCreateRole() {
	}

	public void onEnterGame() {
	}

	public int getLogoutType() {
		return 0;
	}
}
