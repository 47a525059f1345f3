/*
 * Bridges the speech SDK to Lua. Each method forwards to the SpeechSdk singleton. Its callback
 * posts a JSON result on the GL thread to a fixed Lua global: recordCompleted, recordVolumeChange,
 * transRecordCompleted, downloadRecordCompleted or playOnCompleted. Code 1 counts as success in
 * the logs, but results are forwarded for every code, so Lua must check code itself. setActivity
 * must come before any call whose callback fires, because every callback uses m_act.
 */
package org.cocos2dx.lua;

import android.util.Log;

import com.elvano.imsdk.speech.SpeechSdk;
import com.elvano.imsdk.speech.TransTypes;
import com.elvano.imsdk.speech.callback.SAudioCallBack;
import com.elvano.imsdk.speech.callback.SHttpCallBack;
import com.elvano.imsdk.speech.callback.SPlayCallBack;
import com.elvano.imsdk.speech.callback.STranslateCallBack;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechSdkForJava {

	static AppActivity m_act = null;

	public static void setActivity(AppActivity act){
		m_act = act;
	}
	
	public static void startRecord(){
		Log.e("\ufffd\ufffd\ufffd\ufffd","startRecord");
		SpeechSdk.getInstance().startRecord(new SAudioCallBack() {

			@Override
			public void onCompleted(final int code, final String msg, final int time,final String filePath) {
				// Results are re-posted with runOnGLThread so Lua is entered on the renderer
				// thread.
				m_act.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						try {
							Log.e("result","\u00bc\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"+code+"="+msg+",filePath="+filePath);
							// A code other than 1 only adds a log line, and the JSON is still
							// sent.
							if(1 != code){
								Log.e("result","\u00bc\ufffd\ufffd\u02a7\ufffd\ufffd");
							}

							JSONObject json = new JSONObject ();
							json.put("msg", msg);
							json.put("code",code);
							json.put("filePath",filePath);
							json.put("time",time);
							Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("recordCompleted",json.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});	
			}

			@Override
			public void onLoading(final Double volume) {
				Log.e("result","\ufffd\ufffd\ufffd\ufffd1\ufffd\ufffd"+volume);
				m_act.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject json = new JSONObject ();
							// org.json drops a key put with a null value, so a null volume sends
							// {}.
							json.put("volume", volume);
							Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("recordVolumeChange",json.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});	
			}
		});	
		
	}
	
	public static void stopRecord(){
		Log.e("\ufffd\ufffd\ufffd\ufffd","stopRecord");
		// Only forwards, and nothing is sent to Lua from here.
		SpeechSdk.getInstance().stopRecord();
	}
	
	public static void transRecord(String filePath){
		// The translation type is fixed to TransTypes.REMOTE.
		SpeechSdk.getInstance().transRecord(TransTypes.REMOTE ,filePath,new STranslateCallBack() {
			
			@Override
			public void onCompleted(final int code, final String msg, final String content,final String fileUrl) {
				m_act.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						try {
							Log.e("result","\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"+code+"="+msg+",content="+content+",fileUrl="+fileUrl);
							if(1 != code){
								Log.e("result","\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd");
							}

							JSONObject json = new JSONObject ();
							json.put("msg", msg);
							json.put("code",code);
							json.put("content",content);
							json.put("fileUrl",fileUrl);
							Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("transRecordCompleted",json.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});	
			}
		});	
	}
	
	public static void downloadRecord(String fileUrl){
		SpeechSdk.getInstance().download(fileUrl,new SHttpCallBack() {
			
			@Override
			public void onCompleted(final int code, final String msg, final String filePath) {
				// The result is logged once on the callback thread and again on the GL thread.
				Log.e("result","\ufffd\ufffd\ufffd\u063d\ufffd\ufffd\ufffd\ufffdcode="+code+",msg="+msg+",filePath="+filePath);
				m_act.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						try {
							Log.e("result","\ufffd\ufffd\ufffd\u063d\ufffd\ufffd\ufffd\ufffd\ufffd"+code+"="+msg+",filePath="+filePath);
							if(1 != code){
								Log.e("result","\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd");
							}

							JSONObject json = new JSONObject ();
							json.put("msg", msg);
							json.put("code",code);
							json.put("filePath",filePath);
							Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("downloadRecordCompleted",json.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});		
			}
		});	
	}
	
	public static void startPlay(String filePath){
		SpeechSdk.getInstance().startPlay(filePath,new SPlayCallBack() {
			
			@Override
			public void onCompleted(final int code, final String message) {
				Log.e("result","\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				m_act.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						// Lua receives an empty string here, because code and message are not
						// forwarded.
						Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("playOnCompleted","");
					}
				});	
			}
		});	
	}
	
	public static void stopPlay(){
		// Only forwards, and no Lua callback follows.
		SpeechSdk.getInstance().stopPlay();
	}
	

	
}
