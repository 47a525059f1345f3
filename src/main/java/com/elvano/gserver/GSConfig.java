/*
 * Holds the app id and key in one shared instance for other code to read.
 */
package com.elvano.gserver;

import android.text.TextUtils;

/**
 * The app id and key that sign the role requests.
 */
public class GSConfig {
	private static final GSConfig instance = new GSConfig();
	/**
	 * Volatile so values set on one thread are seen on another.
	 */
	private volatile String appId;
	private volatile String appKey;

	public static GSConfig getInstance() {
		return instance;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public boolean checkConfig() {
		// True only when both are set; TextUtils.isEmpty counts null and "" as empty.
		return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
	}
}
