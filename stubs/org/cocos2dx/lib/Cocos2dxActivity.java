/*
 * Stand-in for the cocos2d-x engine's activity (the game engine is not rebuilt here). It has no GL
 * view: runOnGLThread queues the runnable on the main looper, which stands in for the GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
	private final Handler glHandler = new Handler(Looper.getMainLooper());

	public void runOnGLThread(Runnable runnable) {
		glHandler.post(runnable);
	}
}
