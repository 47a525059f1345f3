package com.elvano.imsdk.speech.callback;

public interface SPlayCallBack {

	/**
	 * 播放结束
	 * @param code 1播放完毕，负数为错误码
	 * @param message 消息
	 */
	public void onCompleted(int code, String message);
}
