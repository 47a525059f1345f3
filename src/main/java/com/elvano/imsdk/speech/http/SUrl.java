/*
 * Holds the fixed server endpoints for combined upload and transcription, plain upload, and file
 * download.
 */
package com.elvano.imsdk.speech.http;

public class SUrl{

	//将上传文件并转化
	public static final String UPLOAD_AND_TRANS = "http://im.example/file/uploadAndTrans.json";
	
	//文件下载
	public static final String DOWNLOAD = "http://im.example/file/download";
	
	//上传文件
	public static final String UPLOAD = "http://im.example/file/upload.json";
}
