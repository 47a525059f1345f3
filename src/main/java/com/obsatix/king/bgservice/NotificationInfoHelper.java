package com.obsatix.king.bgservice;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The local notifications Lua asked for, kept as one JSON list in the preferences so the service
 * can schedule them again after a restart.
 */
public class NotificationInfoHelper {

	private static final String PREFS = "notification_info";
	private static final String KEY = "infos";

	public static void addInfo(Context context, JSONObject info) {
		JSONArray infos = getInfo(context);
		infos.put(info);
		setInfo(context, infos);
	}

	/** The stored list; an empty one when nothing (or nothing readable) is stored. */
	public static JSONArray getInfo(Context context) {
		try {
			return new JSONArray(prefs(context).getString(KEY, "[]"));
		} catch (JSONException e) {
			e.printStackTrace();
			return new JSONArray();
		}
	}

	public static void setInfo(Context context, JSONArray infos) {
		prefs(context).edit().putString(KEY, infos.toString()).commit();
	}

	public static void clearInfos(Context context) {
		prefs(context).edit().remove(KEY).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
