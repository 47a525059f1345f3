package com.elvano.su.platform.utils;

import android.os.Handler;
import android.os.Looper;

import com.elvano.bcore.base.BCoreLog;
import com.mellerel.bcore.platform.PlatformCallback;
import com.mellerel.framework.data.GameData;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Asks the platform's server to verify a channel sign-in and to issue order ids. Each request runs
 * on its own thread; the answer is handed on on the main thread.
 */
public class PluginTools {
	private static final String URL_BASE = "http://usdk.platform-cn.example/platform";
	/** The channel user the platform verified last; orders are made for this user. */
	private static volatile String sUid = null;

	private interface Answer {
		void onAnswer(JSONObject resp, String msg);
	}

	/** Verifies the channel user uid with the channel's fields (userid, access_token); the result goes to loginResult. */
	public static void loginVerify(final String uid, JSONObject param) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("uid", uid);
		Iterator<String> keys = param.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			form.put(key, param.optString(key));
		}
		post("/login/verify", form, (resp, msg) -> {
			if (resp != null && resp.optInt("code") == 1) {
				sUid = uid;
				PlatformCallback.getInstance().loginResult(resp.optJSONObject("data").toString(), 1);
			} else {
				PlatformCallback.getInstance().loginResult("login verify failed|" + msg, -10104);
			}
		});
	}

	/** Asks for an order id for this product and role; a refusal is reported through payResult. */
	public static void getOrderId(String channel, int payParam, int rmbParam, String productCode, String productName, String extraParam, GameData data,
			final BaseTools.IOrderIdSuccessCallBack callBack) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("channel", channel);
		form.put("uid", sUid);
		form.put("amount", String.valueOf(payParam));
		form.put("rmb", String.valueOf(rmbParam));
		form.put("productCode", productCode);
		form.put("productName", productName);
		form.put("extra", extraParam);
		form.put("serverId", data.getServerId());
		form.put("roleId", data.getRoleId());
		form.put("roleName", data.getRoleName());
		form.put("roleLevel", data.getRoleLevel());
		post("/order/create", form, (resp, msg) -> {
			JSONObject order = resp == null ? null : resp.optJSONObject("data");
			if (resp != null && resp.optInt("code") == 1 && order != null) {
				callBack.onSuccess(order.optString("channel"), order.optString("orderId"));
			} else {
				PlatformCallback.getInstance().payResult("get order id failed|" + msg, -10204);
			}
		});
	}

	private static void post(final String path, final Map<String, String> form, final Answer answer) {
		new Thread(() -> {
			JSONObject resp = null;
			String msg;
			try {
				StringBuilder body = new StringBuilder();
				for (Map.Entry<String, String> e : form.entrySet()) {
					body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
				}
				BCoreLog.d("platform request " + URL_BASE + path + "?" + body);
				HttpURLConnection conn = (HttpURLConnection) new URL(URL_BASE + path).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body.toString().getBytes("UTF-8"));
				}
				resp = new JSONObject(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
				msg = resp.optString("msg");
			} catch (Exception e) {
				msg = e.toString();
			}
			BCoreLog.d("platform answer " + path + ": " + (resp != null ? resp : msg));
			final JSONObject r = resp;
			final String m = msg;
			new Handler(Looper.getMainLooper()).post(() -> answer.onAnswer(r, m));
		}).start();
	}
}
