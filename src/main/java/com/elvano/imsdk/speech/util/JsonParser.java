/*
 * Turns a dictation JSON result into plain text.
 */
package com.elvano.imsdk.speech.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	/**
	 * 听写结果转文字：按顺序取每个词（ws）的第一个候选（cw[0].w）
	 */
	public static String parseIatResult(String json) {
		StringBuffer ret = new StringBuffer();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				// Each word's first candidate, e.g. ws [{cw:[{w:"ni"}]},{cw:[{w:"hao"}]}] gives
				// "nihao"; on bad JSON the text gathered so far is returned.
				ret.append(items.getJSONObject(0).getString("w"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret.toString();
	}
}
