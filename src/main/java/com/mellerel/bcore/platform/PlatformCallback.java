package com.mellerel.bcore.platform;

import com.elvano.bcore.base.BCoreLog;

/**
 * Hands each platform result (init, login, logout, exit, pay) with its code to the listener the
 * game registers.
 */
public class PlatformCallback {
	/** What the game registers. type is the logout type for "logout" results, 0 for the others. */
	public interface Listener {
		void onResult(String action, int code, String msg, int type);
	}

	private static final PlatformCallback instance = new PlatformCallback();
	private Listener mListener;

	public static PlatformCallback getInstance() {
		return instance;
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	public void initResult(String msg, int code) {
		deliver("init", code, msg, 0);
	}

	public void loginResult(String msg, int code) {
		deliver("login", code, msg, 0);
	}

	public void logoutResult(String msg, int code, int type) {
		deliver("logout", code, msg, type);
	}

	public void exitResult(String msg, int code) {
		deliver("exit", code, msg, 0);
	}

	public void payResult(String msg, int code) {
		deliver("pay", code, msg, 0);
	}

	private void deliver(String action, int code, String msg, int type) {
		BCoreLog.d(action + " result " + code + " type " + type + ": " + msg);
		Listener listener = mListener;
		if (listener != null) {
			listener.onResult(action, code, msg, type);
		}
	}
}
