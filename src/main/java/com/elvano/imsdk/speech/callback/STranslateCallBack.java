package com.elvano.imsdk.speech.callback;

public interface STranslateCallBack {

	/**
	 * 翻译结果
	 * @param code 1成功，负数为错误码
	 * @param msg 消息
	 * @param content 识别出的文字
	 * @param fileUrl 语音文件的下载地址
	 */
	public void onCompleted(int code, String msg, String content, String fileUrl);
}
