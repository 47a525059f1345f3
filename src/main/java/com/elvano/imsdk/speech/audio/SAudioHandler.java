/*
 * Records microphone audio as raw PCM into one file and reports the outcome through
 * SAudioCallBack. init builds the AudioRecord and the target file. start begins capture and runs
 * an AsyncTask whose background loop reads chunks, appends them to the file and publishes a
 * loudness value for each chunk. stop clears a volatile flag that ends the loop. When the task
 * ends it releases the AudioRecord and turns the elapsed time into an accept or reject result, so
 * init must run again before the next start.
 */
package com.elvano.imsdk.speech.audio;

import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.util.Log;

import com.elvano.imsdk.speech.callback.SAudioCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录音功能处理
 * 	1、开始录音
 *	2、停止录音
 *	3、释放录音资源
 */
public class SAudioHandler {
	
	/**
	 * Spans below this many milliseconds are deleted and rejected with -1021; past CACHE_MAX,
	 * checkTime stops the loop itself.
	 */
	private static int CACHE_MIN = 1000;
	private static int CACHE_MAX = 60 * 1000;//最大限制60s
	private File file = null;		//录音文件
	private AudioRecord audioRecord = null;	//音频读取管理
	private int bufferSize = 0;		//音频读取缓存大小
	private long startTime = 0;	//开始录音的时间
	private long stopTime = 0;		//结束录音时间
	private IAudioAsync audioAsync = null;		//异步录音处理
	
	/**
	 * 录音初始化
	 * @param channelConfig 设置录音的声道,单声道
	 * @param sampleRateInHz 设置录音的采样率，每秒钟能够采样的次数,8000,16000,44100
	 * @param audioFormat 设置录音的数据格式,经过PCM编码后输出的
	 * @param filePath 设置录音文件存储的路径
	 */
	public void init(int channelConfig, int sampleRateInHz, int audioFormat, String filePath){
		file = new File(filePath);
		//让录音初始化的时候去获取最小的bufferSize的大小
		bufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
		Log.e("result", "1;"+sampleRateInHz+";"+channelConfig+";"+audioFormat+";"+bufferSize);
		//再继续创建对象
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 
					    sampleRateInHz, channelConfig,
					    audioFormat, bufferSize);
	}
	
	/**
	 * 开始录音
	 */
	public void start(SAudioCallBack callback){
		Log.e("result", "startRecord");
		audioRecord.startRecording();
		//异步线程，录音处理（读取录音的音频数据、生成文件）
		audioAsync = new IAudioAsync(callback);
		//记录开始时间
		startTime = System.currentTimeMillis();
		//开异步线程
		audioAsync.execute(bufferSize);
	}

	/**
	 * 结束录音
	 */
	public void stop(){
		Log.e("result", "stopRecord");
		// Only records the stop time and clears the loop flag; the file closes and the callback
		// fires later, after the loop sees the flag.
		if(audioRecord!=null && audioAsync!=null){
			audioAsync.stop();
		}
	}
	
	/**
	 * 释放资源
	 */
	private void releaseAudioRecord(){
		if(audioRecord!=null){
			//停止录音，设置为null
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
		}
	}
	
	/**
	 * 获取录音
	 * @return
	 */
	public AudioRecord getAudioRecord(){
		return audioRecord;
	}
	
	/**
	 * 异步录音管理
	 */
	private class IAudioAsync extends AsyncTask<Integer, Double, String>{
		
		private SAudioCallBack callback = null;
		private volatile boolean isRecord = true;//判断是否还在录音
		
		public IAudioAsync(SAudioCallBack callback){
			this.callback = callback;
		}
		
		/**
		 * 后台录音
		 */
		@Override
		protected String doInBackground(Integer... params) {
			//写入数据
			return writeDataToFile(params[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			//释放实例，切记否则下次录音没办法实例化AudioRecord对象
			releaseAudioRecord();
			//返回路径，用于上传
			if(result==null){
				callback.onCompleted(-1050, "the SDK internal error", 0, result);
			}else{
				// Measured from start to when stop was called, by the caller or by checkTime, not
				// to when the loop exited.
				int time = (int) (stopTime - startTime);
				Log.e("result", "time="+time);
				if(time<CACHE_MIN){
					Log.e("result", "录音时间"+(stopTime-startTime)+"ms不超过1秒，不要"+result);
					//录音少于1秒则删除录音文件
					File temp = new File(result);
					if(temp.exists()){
						temp.delete();
					}
					callback.onCompleted(-1021, "the recording time is too short", 0, null);
				}else{
					// Partial seconds round up: 2300 ms leaves remainder 300, so 2+1=3 s, while
					// 3000 ms gives 3. A stop forced by checkTime lands just past 60000 ms, rounds
					// to 61 and is clamped to 60.
					if(time%1000!=0){
						time = time/1000+1;//多余的一丢丢时间也算1秒
					}else{
						time = time/1000;
					}
					//录音时间超过了60秒的时候，时间只能给60秒
					if(time>60){
						time=60;
					}
					callback.onCompleted(1, "", time, result);
				}
			}
		}
		
		@Override
		protected void onProgressUpdate(Double... values) {
			super.onProgressUpdate(values);
			callback.onLoading(values[0]);
		}
		
		/**
		 * 停止录音
		 */
		public void stop(){
			stopTime = System.currentTimeMillis();
			isRecord=false;
		}
		
        /**  
         * 这里将数据写入文件，但是并不能播放，因为AudioRecord获得的音频是原始的裸音频，  
         * 如果需要播放就必须加入一些格式或者编码的头信息。但是这样的好处就是你可以对音频的 裸数据进行处理，比如你要做一个爱说话的TOM  
         * 猫在这里就进行音频的处理，然后重新封装 所以说这样得到的音频比较容易做一些音频的处理。  
         */  
        private String writeDataToFile(int bufferSize){
        	Log.e("result", "writeDataToFile");
        	byte[] audiodata = new byte[bufferSize];//存放读取的音频数据
        	String filePath = null;
    		// Opening the stream truncates any earlier file at this path; if opening or writing
    		// throws, filePath stays null and onPostExecute reports -1050.
    		try (FileOutputStream fos = new FileOutputStream(file)) {// 建立一个可存取字节的文件 
    			Log.e("result", "开始读取数据");
    			while (isRecord && audioRecord!=null) {
					// A read can return zero or a negative error code; only positive lengths are
					// written, though loadVolume still receives them.
					int len = audioRecord.read(audiodata, 0, bufferSize);
					//设置音频显示的声音数据
					loadVolume(audiodata, len);
					//判断时间是否超过最大限制
					checkTime();
					if(len > 0){
						fos.write(audiodata, 0, len);
					}
				}
    			Log.e("result", "读取数据完毕");
				fos.flush();
				fos.close();// 关闭写入流  
				filePath = file.getAbsolutePath();
			} catch (IOException e) {
				e.printStackTrace();
			}
        	return filePath;
        }
        
        /**
         * 获取音频的分贝值
         */
        private void loadVolume(byte[] audiodata, int len){
			//分贝 = 10 * Math.log10(平方和 / 数据长度)
			long v = 0;
			// 将 buffer 内容取出，进行平方和运算  
			for (int i = 0; i < len; i++) {
			   // Each signed byte is squared on its own: bytes 3 and -4 give v=25, mean 12.5,
			   // volume 10*log10(12.5)≈10.97. With len 0 the mean is NaN, and a negative len gives
			   // negative infinity.
			   v += audiodata[i] * audiodata[i];
			}
			// 平方和除以数据总长度，得到音量大小。  
			double mean = v / (double) len;
			double volume = 10 * Math.log10(mean);
			//将分贝值显示到UI界面中
			publishProgress(volume);
        }
        
        /**
         * 检查时间是否超限了
         */
        private void checkTime(){
        	long time = System.currentTimeMillis() - startTime;
        	if(time > CACHE_MAX){
        		stop();
        	}
        }
	}
}
