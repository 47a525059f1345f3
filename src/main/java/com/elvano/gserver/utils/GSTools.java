package com.elvano.gserver.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvano.android.framework.crypt.Md5;
import com.elvano.android.framework.http.RequestParams;
import com.elvano.gserver.GSConfig;
import com.elvano.gserver.entity.GSDBRole;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GSTools {
	private static final String KEY_DEVICE_ID = "device_id";
	private static final String KEY_UPDATE_TIME = "update_time";

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(Constant.PRE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * An id made once per install and kept in the preferences.
	 */
	public static synchronized String getDeviceId(Context context) {
		SharedPreferences sp = prefs(context);
		String id = sp.getString(KEY_DEVICE_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			sp.edit().putString(KEY_DEVICE_ID, id).apply();
		}
		return id;
	}

	/** Seconds of the last successful role upload. */
	public static long getUpdateTime(Context context) {
		return prefs(context).getLong(KEY_UPDATE_TIME, 0);
	}

	public static void saveUpdateTime(Context context, long seconds) {
		prefs(context).edit().putLong(KEY_UPDATE_TIME, seconds).apply();
	}

	/**
	 * Adds appId, time (seconds) and sign: the MD5 of the fields so far, sorted by name as
	 * "name=value" joined by "&", followed by "&key=" and the app key. Fields added later are not
	 * signed.
	 */
	public static void completeRequest(RequestParams params) {
		params.addBodyParameter(Constant.APP_ID, GSConfig.getInstance().getAppId());
		params.addBodyParameter("time", String.valueOf(System.currentTimeMillis() / 1000));
		Map<String, String> sorted = new TreeMap<String, String>();
		for (String[] p : params.getBodyParams()) {
			sorted.put(p[0], p[1] == null ? "" : p[1]);
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : sorted.entrySet()) {
			sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
		}
		sb.append("key=").append(GSConfig.getInstance().getAppKey());
		params.addBodyParameter("sign", Md5.getMD5(sb.toString()));
	}

	/**
	 * The roles as a JSON array text, one object per role.
	 */
	public static String completeRoles(List<GSDBRole> roles) {
		JSONArray array = new JSONArray();
		try {
			for (GSDBRole role : roles) {
				JSONObject item = new JSONObject();
				item.put(Constant.USER_ID, role.getUserId());
				item.put(Constant.SERVER_ID, role.getServerId());
				item.put(Constant.ROLE_ID, role.getRoleId());
				item.put(Constant.ROLE_NAME, role.getRoleName());
				item.put(Constant.GRADE, role.getRoleLevel());
				item.put(Constant.VIP_GRADE, role.getRoleVip());
				item.put(Constant.EXTEND, role.getExtend());
				item.put(Constant.CREATE_TIME, role.getCreateTime());
				item.put(Constant.MODIFY_TIME, role.getModifyTime());
				item.put(Constant.LOGIN_TIME, role.getLoginTime());
				item.put(Constant.DEVICE_ID, role.getDeviceId());
				array.put(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array.toString();
	}
}
