/*
 * Stand-in for the device-fingerprint service (anti-fraud SDK). It contacts no server: the device id
 * is computed here from the device (build, ANDROID_ID, IMEI, leaving out what the options say not
 * to collect) and the options, and given to the callback registered after create.
 */
package com.ishumei.smantifraud;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class SmAntiFraud {
	private static Context context;
	private static SmOption option;

	private SmAntiFraud() {
	}

	public static synchronized void create(Context ctx, SmOption opt) {
		context = ctx.getApplicationContext();
		option = opt;
	}

	/** Answers at once: onSuccess with the id, or onError(-1) before create or without an organization. */
	public static synchronized void registerServerIdCallback(IServerSmidCallback callback) {
		if (context == null || option == null || TextUtils.isEmpty(option.organization)) {
			callback.onError(-1);
			return;
		}
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("organization", option.organization);
		fields.put("appId", option.appId);
		fields.put("model", Build.MANUFACTURER + " " + Build.MODEL);
		fields.put("fingerprint", Build.FINGERPRINT);
		fields.put("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		if (!option.notCollect.contains("imei")) {
			try {
				fields.put("imei", ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei());
			} catch (SecurityException e) {
				fields.put("imei", "");
			}
		}
		fields.keySet().removeAll(option.notCollect);
		String device = fields.toString();
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(device.getBytes(StandardCharsets.UTF_8));
			StringBuilder id = new StringBuilder("SM");
			for (int i = 0; i < 16; i++) {
				id.append(String.format("%02x", digest[i]));
			}
			callback.onSuccess(id.toString());
		} catch (Exception e) {
			callback.onError(-2);
		}
	}

	public interface IServerSmidCallback {
		void onSuccess(String deviceId);

		void onError(int code);
	}

	public static class SmOption {
		private String organization;
		private String appId;
		private Set<String> notCollect = new HashSet<String>();

		public void setOrganization(String organization) {
			this.organization = organization;
		}

		public void setAppId(String appId) {
			this.appId = appId;
		}

		public void setArea(String area) {
		}

		public void setUrl(String url) {
		}

		public void setConfUrl(String url) {
		}

		@SuppressWarnings({"rawtypes", "unchecked"})
		public void setNotCollect(Set notCollect) {
			this.notCollect = new HashSet<String>(notCollect);
		}
	}
}
