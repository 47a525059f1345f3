package com.elvano.imsdk.speech;

/**
 * 语音翻译的类型
 *
 */
public enum TransTypes {
	// 本地翻译
	LOCAL,
	// 远程识别
	REMOTE;
}
