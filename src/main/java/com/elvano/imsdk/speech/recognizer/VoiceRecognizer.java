/*
 * Transcribes an existing local audio file to text with the com.iflytek.cloud SpeechRecognizer
 * singleton. init creates that singleton once and reports a status code. startLocalTrans checks
 * that no session is running and that the file exists. It then configures the engine to read the
 * file and forwards results, volume and errors to an OnRecognizeListener. stop, cancel, onDestroy
 * and the file transcription use the singleton without a null check, so init must have created it
 * first.
 */
package com.elvano.imsdk.speech.recognizer;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.elvano.imsdk.speech.util.JsonParser;

import java.io.File;

/**
 * 语音识别引擎
 */
public class VoiceRecognizer {
	
	/**
	 * 初始化识别引擎
	 * @param context 上下文环境
	 * @param listener 监听
	 */
	public void init(Context context, final OnInitListener listener){
		if(SpeechRecognizer.getRecognizer()==null){
			//语音包初始化
			SpeechUtility.createUtility(context, "appid=YOUR_APP_ID");
			//初始化服务
			SpeechRecognizer.createRecognizer(context, new InitListener() {
				@Override
				public void onInit(int code) {
					if(listener!=null){
						listener.onFinished(code);
					}
				}
			});
		}else{
			// An existing recognizer is reported as code 0 at once, without waiting on the engine.
			if(listener!=null){
				listener.onFinished(0);
			}
		}
	}
	
	/**
	 * 语音识别是否在进行中
	 * @return
	 */
	public boolean isRunning(){
		boolean isListening = false;
		//语音实例不为null并且true才表示真正正在识别
		if(SpeechRecognizer.getRecognizer()!=null)
			isListening = SpeechRecognizer.getRecognizer().isListening();
		return isListening;
	}
	
	/**
	 * 本地音频文件转文字
	 * @param listener 监听
	 * @param path 路径
	 */
	public void startLocalTrans(final OnRecognizeListener listener, String path){
		// Errors here are plain strings, either "isRunning" or "file not found", delivered
		// synchronously before any engine call.
		if(isRunning()){
			listener.onError("isRunning");
		}else{
			Log.e("voice", "audioPath="+path);
			File file = new File(path);
			if(!file.exists()){
				listener.onError("file not found");
			}else{
				localTranslate(listener, path);
			}
		}
	}
	
	/**
	 * 本地解析
	 */
	private void localTranslate(final OnRecognizeListener listener, final String audioPath){
		//domain 语音识别领域
		//iat 表示听写
		SpeechRecognizer.getRecognizer().setParameter("domain", "iat");
		//language  设置语言
		SpeechRecognizer.getRecognizer().setParameter("language", "zh_cn");
		// 音频源，-2表示文件路径
		SpeechRecognizer.getRecognizer().setParameter("audio_source", "-2");
		// 音频路径
		SpeechRecognizer.getRecognizer().setParameter("asr_source_path", audioPath);
		// 采样率
		SpeechRecognizer.getRecognizer().setParameter("sample_rate", "8000");
		SpeechRecognizer.getRecognizer().startListening(new RecognizerListener(){

			@Override
			public void onBeginOfSpeech() {
				Log.e("voicerec", "onBeginOfSpeech");
			}

			@Override
			public void onEndOfSpeech() {
				Log.e("voicerec", "onEndOfSpeech");
			}

			@Override
			public void onError(SpeechError error) {
				// Engine errors reach the listener only as their description text; the numeric
				// code is dropped.
				listener.onError(error.getErrorDescription());
			}
			
			@Override
			public void onResult(RecognizerResult results, boolean isLast) {
				Log.e("voicerec", results.getResultString());
				// Results can arrive over several calls; each call's JSON is parsed on its own and
				// passed on with isLast and the file path, so joining the pieces is left to the
				// listener.
				String text = JsonParser.parseIatResult(results.getResultString());
				listener.onResult(text, isLast, audioPath);
			}

			@Override
			public void onVolumeChanged(int volume) {
				listener.onVolumeChanged(volume);
			}

			@Override
			public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
				
			}
		});
	}
	
	/**
	 * 停止识别
	 */
	public void stop(){
		SpeechRecognizer.getRecognizer().stopListening();
	}
	
	/**
	 * 取消识别
	 */
	public void cancel(){
		SpeechRecognizer.getRecognizer().cancel();
	}

	/**
	 * 销毁识别引擎
	 */
	public void onDestroy(){
		SpeechRecognizer.getRecognizer().destroy();
	}
}
