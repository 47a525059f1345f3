package com.elvano.imsdk.speech.recognizer;

public interface OnInitListener {

	/**
	 * 识别引擎初始化结束
	 * @param code 0成功，其他为引擎的错误码
	 */
	public void onFinished(int code);
}
