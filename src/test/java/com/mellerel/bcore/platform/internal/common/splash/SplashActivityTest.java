/*
 * Launches the game's AppActivity, takes the activity it started and checks that it is
 * SplashActivity, then builds that splash from the same intent. Idling the main looper lets the
 * splash put up its logo, checked by a 64-pixel bitmap width while the splash is still open.
 * Advancing the looper's clock by 2 s then runs the splash's delayed work, and the splash must be
 * finishing afterwards.
 */
package com.mellerel.bcore.platform.internal.common.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The game's start opens the splash, which shows sdk_logo.png and finishes when no further logo follows. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void gameStartShowsLogoThenFinishes() {
		AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
		Intent in = shadowOf(game).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), in.getComponent().getClassName());

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, in).setup().get();
		// Runs the work already posted to the main looper, so the image is set before the content
		// view is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The logo is expected as the first child of the window's content frame.
		ImageView view = (ImageView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(64, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
		assertFalse(splash.isFinishing());

		// idleFor moves the looper clock forward and runs every task that becomes due within those
		// 2 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(splash.isFinishing());
	}
}
