package com.elvano.gserver.utils;

import com.elvano.android.framework.HttpUtils;

/**
 * The client of the server-list queries: HttpUtils that can try a request again when it got no
 * answer.
 */
public class ServerHttpUtils extends HttpUtils {

	public ServerHttpUtils configRequestRetryCount(int count) {
		retryCount = count;
		return this;
	}
}
