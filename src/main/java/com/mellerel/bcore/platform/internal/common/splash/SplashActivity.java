/*
 * Shows a borderless fullscreen splash that steps through image assets and then closes itself.
 * onCreate builds a transparent, center-cropped ImageView that fills the window. The first
 * onResume creates a Handler and posts the image runnable, which shares the count field and that
 * Handler with finish(). Each run loads one asset, shows it and reschedules itself two seconds
 * later, and a failed load ends the activity. finish() clears pending posts so the runnable does
 * not fire after the activity closes.
 */
package com.mellerel.bcore.platform.internal.common.splash;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mellerel.bcore.platform.internal.common.screenutil.NotchScreenManager;
import com.elvano.bcore.base.BCoreLog;

import java.io.IOException;
import java.io.InputStream;

public class SplashActivity extends Activity {
	private ImageView contentView;
	/**
	 * Guards onResume so that coming back to the activity does not start a second chain of posts,
	 * which would advance count twice per interval.
	 */
	private boolean isfirst = true;
	private Handler mHandler;
	private int count = 0;

	public static void showClass(Activity activity) {
		Intent in = new Intent(activity, SplashActivity.class);
		activity.startActivity(in);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BCoreLog.d("onCreate: splash_onCreate");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		contentView = new ImageView(this);
		contentView.setLayoutParams(new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT));
		contentView.setBackgroundColor(Color.TRANSPARENT);
		contentView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		setContentView(contentView);
		// Zero for both animation resources turns off the window transition, so the splash appears
		// without a slide or fade.
		overridePendingTransition(0, 0);
		NotchScreenManager.getInstance().setDisplayInNotch(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isfirst) {
			isfirst = false;
			mHandler = new Handler();
			BCoreLog.d("onResume: splash_onResume");
			mHandler.postDelayed(runnable, 0);
		}
	}

	private void startGameActivity() {
		try {
			Intent in = new Intent();
			in.setClass(SplashActivity.this, Class.forName("org.cocos2dx.lua.AppActivity"));
			in.setPackage(getPackageName());
			startActivity(in);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	// Shows sdk_logo.png, sdk_logo1.png, ... in turn every 2 seconds until one is missing
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			String fileName = "";
			try {
				// count picks the asset: 0 maps to sdk_logo.png and 2 maps to sdk_logo2.png, so
				// sdk_logo0.png is never requested.
				if (count != 0) {
					fileName = "sdk_logo" + count + ".png";
				} else {
					fileName = "sdk_logo.png";
				}
				try (InputStream in = SplashActivity.this.getAssets().open(fileName)) {
					Drawable d = Drawable.createFromResourceStream(SplashActivity.this.getResources(), null, in, fileName);
					contentView.setImageDrawable(d);
				}
				// count moves on only after the image was decoded and set, and the next asset is
				// tried 2000 ms later.
				count++;
				mHandler.postDelayed(this, 2000);
			} catch (IOException e) {
				BCoreLog.d("FileNotFoundException: " + "sdk_logo.png");
				e.printStackTrace();
				// Only a missing first image is tolerated: count becomes 1 and sdk_logo1.png is
				// tried at once with no delay, while any later missing file ends the splash.
				if (!"sdk_logo.png".equals(fileName)) {
					finish();
				} else {
					count++;
					mHandler.postDelayed(this, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}
		}
	};

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
		// mHandler is still null if finish() runs before the first onResume.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}

}
