package com.elvano.imsdk.speech.recognizer;

public interface OnRecognizeListener {

	public void onVolumeChanged(int volume);

	/**
	 * 识别结果
	 * @param result 本段文字
	 * @param isLast 是否最后一段
	 * @param audioPath 识别的音频路径
	 */
	public void onResult(String result, boolean isLast, String audioPath);

	public void onError(String error);
}
