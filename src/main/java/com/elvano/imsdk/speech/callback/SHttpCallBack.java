package com.elvano.imsdk.speech.callback;

public interface SHttpCallBack {

	/**
	 * 下载结果
	 * @param code 1成功，负数为错误码
	 * @param msg 消息
	 * @param filePath 本地文件路径
	 */
	public void onCompleted(int code, String msg, String filePath);
}
