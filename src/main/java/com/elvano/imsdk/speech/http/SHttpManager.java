/*
 * Wraps one HttpUtils client, with both timeouts set to 5000 in the constructor. It POSTs a file
 * to a given URL and downloads a URL to a local path, passing results to the caller's
 * RequestCallBack.
 */
package com.elvano.imsdk.speech.http;

import com.elvano.android.framework.HttpUtils;
import com.elvano.android.framework.http.RequestParams;
import com.elvano.android.framework.http.callback.RequestCallBack;
import com.elvano.android.framework.http.client.HttpRequest;

import java.io.File;

public class SHttpManager {

	private HttpUtils httpUtils = null;
	
	public SHttpManager(){
		httpUtils = new HttpUtils();
		httpUtils.configTimeout(5000);
		//有一些网络问题的时候，我们需要配置，防止卡顿
		httpUtils.configSoTimeout(5000);
	}
	
	/**
	 * 上传识别服务器
	 */
	public void upload(String filePath, String url, RequestCallBack<SHttpResponse> callback){
		RequestParams params = new RequestParams();
		//文件上传
		File file = new File(filePath);
		// The file is attached under the body parameter name "file"; its existence is not checked
		// here.
		params.addBodyParameter("file", file);
		//开始上传
		//HttpRequest.HttpMethod.POST表示请求方式是post请求
		//params表示的是请求参数
		//RequestCallBack表示的是回调处理
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, callback);
	}
	
	/**
	 * 识别结果的下载
	 */
	public void download(String audioUrl, String savePath, RequestCallBack<File> callback){
		httpUtils.download(audioUrl, savePath, callback);
	}
	
}
