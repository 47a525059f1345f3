package com.elvano.android.framework.json;

/**
 * fastjson's JSONObject: put(String, Object) and toJSONString().
 */
public class JSONObject extends com.alibaba.fastjson.JSONObject {
	private static final long serialVersionUID = 1L;
}
