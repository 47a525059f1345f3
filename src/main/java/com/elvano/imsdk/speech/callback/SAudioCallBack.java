package com.elvano.imsdk.speech.callback;

public interface SAudioCallBack {

	/**
	 * 录音结束
	 * @param code 1成功，负数为错误码
	 * @param msg 错误消息
	 * @param time 录音时长（秒）
	 * @param filePath pcm文件路径
	 */
	public void onCompleted(int code, String msg, int time, String filePath);

	/**
	 * 录音中的音量（分贝）
	 */
	public void onLoading(Double volume);
}
