/*
 * loginVerify and getOrderId each build an ordered form and pass it to post, which sends it to the
 * platform server with 10-second timeouts. post hands the parsed JSON, or null with a message, to
 * a lambda. A successful verification stores the uid in sUid, which getOrderId then sends as the
 * order's user, so orders made before any verification carry a null uid. Outcomes go to
 * PlatformCallback's loginResult or payResult, or to the caller's IOrderIdSuccessCallBack.
 */
package com.elvano.su.platform.utils;

import com.elvano.android.framework.HttpUtils;
import com.elvano.android.framework.exception.HttpException;
import com.elvano.android.framework.http.RequestParams;
import com.elvano.android.framework.http.callback.RequestCallBack;
import com.elvano.android.framework.http.client.HttpRequest;
import com.elvano.bcore.base.BCoreLog;
import com.mellerel.bcore.platform.PlatformCallback;
import com.mellerel.framework.data.GameData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Asks the platform's server to verify a channel sign-in and to issue order ids; the answer is handed
 * on on the main thread.
 */
public class PluginTools {
	private static final String URL_BASE = "http://usdk.platform-cn.example/platform";
	/** The channel user the platform verified last; orders are made for this user. */
	private static volatile String sUid = null;

	/**
	 * resp is null when the request failed or the body was not JSON; msg is then the failure text
	 * or exception text, otherwise the server's "msg".
	 */
	private interface Answer {
		void onAnswer(JSONObject resp, String msg);
	}

	/** Verifies the channel user uid with the channel's fields (userid, access_token); the result goes to loginResult. */
	public static void loginVerify(final String uid, JSONObject param) {
		// Insertion order keeps "uid" first; a "uid" key in param overwrites the value but keeps
		// that position.
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("uid", uid);
		Iterator<String> keys = param.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			form.put(key, param.optString(key));
		}
		post("/login/verify", form, (resp, msg) -> {
			// Only code 1 counts as verified; anything else reports -10104 and leaves sUid
			// unchanged.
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
		// Amounts are sent as decimal strings, e.g. 600 becomes "600".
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
			// The callback fires only when code is 1 and a "data" object is present; otherwise
			// payResult gets -10204 and callBack is not called.
			JSONObject order = resp == null ? null : resp.optJSONObject("data");
			if (resp != null && resp.optInt("code") == 1 && order != null) {
				callBack.onSuccess(order.optString("channel"), order.optString("orderId"));
			} else {
				PlatformCallback.getInstance().payResult("get order id failed|" + msg, -10204);
			}
		});
	}

	private static void post(final String path, final Map<String, String> form, final Answer answer) {
		RequestParams params = new RequestParams();
		for (Map.Entry<String, String> e : form.entrySet()) {
			params.addBodyParameter(e.getKey(), e.getValue());
		}
		BCoreLog.d("platform request " + URL_BASE + path + params);
		// A new client is made for each request, with connection and socket timeouts of 10000 ms
		// each.
		new HttpUtils().configTimeout(10000).configSoTimeout(10000).send(HttpRequest.HttpMethod.POST, URL_BASE + path, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(String result) {
						BCoreLog.d("platform answer " + path + ": " + result);
						try {
							JSONObject resp = new JSONObject(result);
							// Any well-formed JSON body, whatever its code, reaches the answer;
							// the callers check "code".
							answer.onAnswer(resp, resp.optString("msg"));
						} catch (JSONException e) {
							answer.onAnswer(null, e.toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						BCoreLog.d("platform answer " + path + ": " + msg);
						answer.onAnswer(null, msg);
					}
				});
	}
}
