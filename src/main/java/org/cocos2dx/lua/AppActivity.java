/*
 * Hosts the Cocos2d-x Lua game and wires the Java side around it. onCreate runs the engine's own
 * setup in super.onCreate first. It then hands the activity to the three Lua bridges and
 * initialises the SDKs in a fixed order. Each lifecycle callback calls super and then passes the
 * event on to the plug-in singleton; resume, pause and activity results also go to the H5 page.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;

import com.elvano.bcore.module.config.ConfigHandler;
import com.elvano.h5sdklib.WebActivity.H5SDK;
import com.elvano.imsdk.speech.SpeechSdk;
import com.mellerel.bcore.platform.internal.common.splash.SplashActivity;
import com.mellerel.forhuancheng.PluginImpl;
import com.mellerel.framework.data.SdkConfig;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: hands itself to the Lua bridges, reads the configs, starts the speech SDK and
 * the channel plug-in, shows the splash, and forwards its lifecycle to the plug-in and the H5 page.
 */
public class AppActivity extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NotificationSdkForJava.setActivity(this);
		ShareSdkForJava.setActivity(this);
		SpeechSdkForJava.setActivity(this);
		SpeechSdk.getInstance().init(this);
		ConfigHandler.getInstance().init(this);
		// SdkConfig has to be read before the plug-in starts, because getMapByName hands back an
		// empty map until init has run.
		SdkConfig.getInstance().init(this);
		PluginImpl.getInstance().init(this);
		// The splash comes last, after every SDK above has been initialised.
		SplashActivity.showClass(this);
	}

	/** Gives the focus back to the game's view after a share dialog. */
	public void requestFocus() {
		getWindow().getDecorView().requestFocus();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each forward comes after super, so the plug-in sees the activity already in its new
		// state.
		PluginImpl.getInstance().onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		PluginImpl.getInstance().onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PluginImpl.getInstance().onResume();
		H5SDK.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		PluginImpl.getInstance().onPause();
		H5SDK.getInstance().onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		PluginImpl.getInstance().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PluginImpl.getInstance().onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		PluginImpl.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PluginImpl.getInstance().onActivityResult(requestCode, resultCode, data);
		H5SDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PluginImpl.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
