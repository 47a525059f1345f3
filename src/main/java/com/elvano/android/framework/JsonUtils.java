package com.elvano.android.framework;

import com.alibaba.fastjson.JSON;

/**
 * JSON through fastjson. A JSON object met where a String is expected (e.g. in a List<String>
 * field) lands as its JSON text.
 */
public class JsonUtils {
	public static String toJSONString(Object object) {
		return JSON.toJSONString(object);
	}

	public static <T> T parseObject(String text, Class<T> clazz) {
		return JSON.parseObject(text, clazz);
	}
}
