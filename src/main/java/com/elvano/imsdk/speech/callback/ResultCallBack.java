package com.elvano.imsdk.speech.callback;

import com.elvano.imsdk.speech.TransTypes;

public interface ResultCallBack {
	
	/**
	 * 结果回调
	 * @param transType 开启的音频类型
	 * @param isAgain 失败后可否再试一次
	 * @param errorCode 错误码
	 * @param errorMessage 错误消息
	 * @param result 识别结果
	 */
	public void onCompleted(TransTypes transType, boolean isAgain, int errorCode, String errorMessage, String result);
}
