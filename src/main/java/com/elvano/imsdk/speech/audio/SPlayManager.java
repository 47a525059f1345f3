/*
 * Plays one audio file at a time through at most one MediaPlayer held by the singleton. startPlay
 * first converts the given file through FileManager. It then replaces any player still held,
 * telling the previous callback -1061, prepares the new one synchronously and starts it. stopPlay
 * and the completion listener release the player and clear the field.
 */
package com.elvano.imsdk.speech.audio;

import android.media.MediaPlayer;
import android.util.Log;

import com.elvano.imsdk.speech.FileManager;
import com.elvano.imsdk.speech.callback.SPlayCallBack;

import java.io.IOException;

/**
 * 播放处理
 * 	1、开始播放
 * 	2、停止播放
 */
public class SPlayManager {
	
	private static SPlayManager instance = null;
	private MediaPlayer mediaPlayer = null;
	private SPlayCallBack callback = null;
	
	//单例模式
	private SPlayManager(){}
	
	/**
	 * 获取播放唯一实例
	 */
	public static SPlayManager getInstance(){
		if(instance==null){
			instance = new SPlayManager();
		}
		return instance;
	}

	/**
	 * 开始播放
	 */
	public void startPlay(String filePath, SPlayCallBack callback) {
		String path = FileManager.getInstance().pcmToAmr(filePath);
		if(path!=null){
			//mediaPlayer对象是否已经有在播放中的了，如果在播放中则认为是正在播放的，停止后播放新的
			if(mediaPlayer!=null){
				Log.e("result", "已经有音频在播放了");
				stopPlay();
				//表示该次播放被中断
				this.callback.onCompleted(-1061, "play the interrupt");
			}
			mediaPlayer = new MediaPlayer();
			//设置回调
			this.callback = callback;
			//监听自然播放完毕
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					//播放完成，释放当前的临时播放实例
					Log.e("result", "播放完毕");
					// Clearing the field here means a later startPlay finds no player and sends no
					// interruption code to this callback.
					if(mediaPlayer!=null){
						mediaPlayer.release();
					}
					mediaPlayer = null;
					callback.onCompleted(1, "success");
				}
			});
			
			Log.e("result", "filePath="+path);
			try {
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepare();
				//设置音量为最大
				mediaPlayer.setVolume(1.0f, 1.0f);
			} catch (IllegalStateException | IOException e) {
				e.printStackTrace();
				callback.onCompleted(-1050, "the SDK internal error");
				//准备失败时不能再开始播放
				stopPlay();
				return;
			}
			//直接开始播放
			mediaPlayer.start();
		}else{
			callback.onCompleted(-1052, "file does not exist");
		}
	}

	/**
	 * 停止播放
	 */
	public void stopPlay() {
		if(mediaPlayer!=null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

}
