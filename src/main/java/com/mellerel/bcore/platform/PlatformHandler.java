package com.mellerel.bcore.platform;

import com.elvano.bcore.base.BCoreLog;
import com.mellerel.framework.constant.PreferenceTools;

/** The privacy-agreement status: the "isRead" flag saved once the player has accepted it. */
public class PlatformHandler {
	public interface PAStatusCallback {
		void onResult(boolean isRead);
	}

	private static final PlatformHandler instance = new PlatformHandler();

	public static PlatformHandler getInstance() {
		return instance;
	}

	/** Reads the saved "isRead" flag and answers callback with it, when one is given. */
	public void checkPAStatus(PAStatusCallback callback) {
		boolean isRead = PreferenceTools.getBoolean("isRead", false);
		BCoreLog.d("checkPAStatus isRead=" + isRead);
		if (callback != null) {
			callback.onResult(isRead);
		}
	}
}
