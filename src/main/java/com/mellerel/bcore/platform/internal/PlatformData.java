package com.mellerel.bcore.platform.internal;

import com.elvano.bcore.base.BCoreLog;
import com.mellerel.framework.data.GameData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The role data the game sets (a JSON object: serverId, serverName, roleId, roleName, roleLevel and
 * extras such as opSid, vip, balance), read by the plug-in and the stats reports.
 */
public class PlatformData {
	private static final PlatformData instance = new PlatformData();
	private final RoleData mRoleData = new RoleData();
	private String mGameData = null;

	public static PlatformData getInstance() {
		return instance;
	}

	public void setGameData(String json) {
		mGameData = json;
	}

	public RoleData getGameData() {
		return mRoleData;
	}

	/** The role data as fields for a stats report. */
	public Map<String, String> getStatsData() {
		return toMap();
	}

	private Map<String, String> toMap() {
		Map<String, String> map = new HashMap<String, String>();
		if (mGameData == null) {
			return map;
		}
		try {
			JSONObject obj = new JSONObject(mGameData);
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, obj.optString(key));
			}
		} catch (JSONException e) {
			BCoreLog.w("game data is not a JSON object: " + e.getMessage());
		}
		return map;
	}

	/** The game data as the game set it; convert() reads it into a GameData. */
	public class RoleData {
		public GameData convert() {
			return new GameData(toMap());
		}
	}
}
