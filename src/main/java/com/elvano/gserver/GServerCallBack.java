package com.elvano.gserver;

import java.util.List;

public interface GServerCallBack {
	/**
	 * @param servers each server as JSON object text
	 */
	void onSuccess(int totalCount, List<String> servers);

	void onFailure(int code, String msg);
}
