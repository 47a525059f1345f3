package com.mellerel.framework.data;

import android.text.TextUtils;

import java.util.Map;

/** One reading of the game's role data. */
public class GameData {
	private final Map<String, String> mData;

	public GameData(Map<String, String> data) {
		mData = data;
	}

	/** The value under key, or def when it is missing or empty. */
	public String getData(String key, String def) {
		String value = mData.get(key);
		return TextUtils.isEmpty(value) ? def : value;
	}

	public String getServerId() {
		return mData.get("serverId");
	}

	public String getServerName() {
		return mData.get("serverName");
	}

	public String getRoleName() {
		return mData.get("roleName");
	}

	public String getRoleId() {
		return mData.get("roleId");
	}

	public String getRoleLevel() {
		return mData.get("roleLevel");
	}
}
