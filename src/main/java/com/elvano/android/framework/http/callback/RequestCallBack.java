package com.elvano.android.framework.http.callback;

import com.elvano.android.framework.exception.HttpException;

/**
 * Answers of HttpUtils, called on the main looper. T decides how the answer body is read: File
 * (download), String (text), or any other type parsed from JSON.
 */
public class RequestCallBack<T> {
	public void onSuccess(T response) {
	}

	public void onFailure(HttpException error, String msg) {
	}

	public void onLoading(long total, long current, boolean isUploading) {
	}
}
