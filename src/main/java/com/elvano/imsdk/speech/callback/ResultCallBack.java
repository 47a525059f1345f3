package com.elvano.imsdk.speech.callback;

import com.elvano.imsdk.speech.TransTypes;

public interface ResultCallBack {
	
	/**
	 * 结果回调
	 * @param transType 开启的音频类型
	 * @param isSuccess 是否正确
	 * @param errorCode 错误码
	 * @param errorMessage 错误消息
	 * @param result 识别结果
	 */
	public void onCompleted(TransTypes transType, boolean isSuccess, int errorCode, String errorMessage, String result);
}
