package com.mellerel.framework.data;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

/**
 * The channel plug-ins' settings from assets/sdk_config.json: one JSON object per plug-in class
 * name, holding that plug-in's string settings (productcode, productkey).
 */
public class SdkConfig {
	private static final String FILE = "sdk_config.json";
	private static final SdkConfig instance = new SdkConfig();
	private Map<String, Map<String, String>> mConfig = null;

	public static SdkConfig getInstance() {
		return instance;
	}

	/** Reads the file once; later calls keep what was read. */
	public synchronized void init(Context context) {
		if (mConfig != null) {
			return;
		}
		Map<String, Map<String, String>> config = new HashMap<String, Map<String, String>>();
		try (InputStream in = context.getAssets().open(FILE)) {
			JSONObject root = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			Iterator<String> names = root.keys();
			while (names.hasNext()) {
				String name = names.next();
				JSONObject entry = root.getJSONObject(name);
				Map<String, String> map = new HashMap<String, String>();
				Iterator<String> keys = entry.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					map.put(key, entry.getString(key));
				}
				config.put(name, map);
			}
		} catch (Exception e) {
			Log.w("SdkConfig", "cannot read " + FILE + ": " + e);
		}
		mConfig = config;
	}

	/** The settings of the plug-in className (empty when it has none). */
	public synchronized Map<String, String> getMapByName(String className) {
		Map<String, String> map = mConfig == null ? null : mConfig.get(className);
		return map != null ? map : new HashMap<String, String>();
	}
}
