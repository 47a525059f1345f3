/*
 * Singleton front end for recording, playing, downloading and recognising speech. init stores the
 * application context and sets up FileManager, the recorder and the recogniser; startRecord and
 * transRecord report -1010 until that has happened. transRecord runs local or remote recognition
 * first and wraps the caller's callback in mResultCallBack. On a first failure that wrapper runs
 * the other kind once, passing along the failure code and any file id the server returned. Callers
 * receive integer codes: 1 for success, negative numbers for errors.
 */
package com.elvano.imsdk.speech;

import android.content.Context;
import android.media.AudioFormat;
import android.os.Build;
import android.util.Log;

import com.elvano.android.framework.exception.HttpException;
import com.elvano.android.framework.http.callback.RequestCallBack;
import com.elvano.imsdk.speech.audio.SAudioHandler;
import com.elvano.imsdk.speech.audio.SPlayManager;
import com.elvano.imsdk.speech.callback.ResultCallBack;
import com.elvano.imsdk.speech.callback.SAudioCallBack;
import com.elvano.imsdk.speech.callback.SHttpCallBack;
import com.elvano.imsdk.speech.callback.SPlayCallBack;
import com.elvano.imsdk.speech.callback.STranslateCallBack;
import com.elvano.imsdk.speech.http.SHttpManager;
import com.elvano.imsdk.speech.http.SHttpResponse;
import com.elvano.imsdk.speech.recognizer.OnInitListener;
import com.elvano.imsdk.speech.recognizer.OnRecognizeListener;
import com.elvano.imsdk.speech.recognizer.VoiceRecognizer;
import com.elvano.imsdk.speech.util.DeviceUtil;

import java.io.File;

public class SpeechSdk {

	private static SpeechSdk instance = null;
	private SAudioHandler audio = null;
	/** 上下文 */
	private Context context = null;
	private VoiceRecognizer mRecognizer = null;

	private SpeechSdk() {
	}

	/**
	 * 获取单例
	 */
	public synchronized static SpeechSdk getInstance() {
		// The method is synchronized, so concurrent first calls create only one instance.
		if (instance == null)
			instance = new SpeechSdk();
		return instance;
	}

	/**
	 * 初始化（需要在使用其他方法前调用）
	 */
	public void init(Context context) {
		// A null context leaves everything unset, so later calls still see the SDK as
		// uninitialised.
		if (context != null) {
			this.context = context.getApplicationContext();
			// 文件服务初始化
			FileManager.getInstance().init(context);
			// 录音服务初始化
			audio = new SAudioHandler();
			// 语音识别服务初始化
			mRecognizer = new VoiceRecognizer();
		}
	}

	/**
	 * 开始录音
	 */
	public void startRecord(SAudioCallBack callBack) {
		if (callBack == null) {
			throw new IllegalArgumentException("callback may not be null");
		}
		if (context == null) {
			callBack.onCompleted(-1010, "it is not init", 0,
					null);
		} else {
			if (audio == null) {
				callBack.onCompleted(-1022,
						"audio is null,please init", 0, null);
			} else {
				// A non-null AudioRecord counts as a recording in progress, so a second start is
				// refused with -1022.
				if (audio.getAudioRecord() != null) {
					callBack.onCompleted(-1022,
							"in recording,please don't repeat", 0, null);
				} else {
					// Records mono 16-bit pcm at 8000 Hz to <pcm dir>/<millis>.pcm, the layout
					// pcmToAmr reads in 160-sample frames; any failure while setting up or
					// starting becomes -1050.
					try {
						// 生成文件保存路径
						String filePath = FileManager.getInstance()
								.getPcmDirectory()
								+ "/"
								+ FileManager.getInstance().getFileName()
								+ ".pcm";
						// 初始化录音的配置
						audio.init(
								AudioFormat.CHANNEL_IN_MONO,
								8000,
								AudioFormat.ENCODING_PCM_16BIT,
								filePath);
						// 开启录音
						audio.start(callBack);
					} catch (Exception e) {
						callBack.onCompleted(-1050,
								"the SDK internal error", 0, null);
					}
				}
			}
		}
	}

	/**
	 * 停止录音
	 */
	public void stopRecord() {
		// Does nothing before init.
		if (audio != null) {
			audio.stop();
		}
	}

	/**
	 * 获取设备信息。<br>
	 * 格式（deviceId|osVersion|screen|deviceModel）
	 */
	public String getDeviceInfo() {
		// Stays null before init.
		String resultStr = null;
		if (context != null) {
			StringBuffer msg = new StringBuffer();
			msg.append(DeviceUtil.getDeviceID(context.getApplicationContext())
					+ "|");
			msg.append(Build.VERSION.RELEASE + "|");
			msg.append(DeviceUtil.getDisplayMetrics(context) + "|");
			msg.append(DeviceUtil.getMODEL());
			resultStr = msg.toString();
		}
		return resultStr;
	}

	/**
	 * 根据录音得到的路径(pcm格式或者amr格式)，进行翻译
	 * @param types  LOCAL:本地  REMOTE:远程
	 * @param filePath 录音文件路径
	 * @param callBack 结果返回
	 */
	public void transRecord(final TransTypes types, String filePath, final STranslateCallBack callBack) {
		if (callBack == null) {
			throw new IllegalArgumentException("callback may not be null");
		}
		if (context == null) {
			callBack.onCompleted(-1010, "it is not init", null,
					null);
		} else {
			if (filePath == null) {
				callBack.onCompleted(-1051,
						"filePath is null", null, null);
			} else {
				// A missing path may be a pcm removed by FileManager's trimming while its amr
				// remains. foundAmrPath then supplies the amr, e.g. .../pcm/123.pcm resolves to
				// .../amr/123_I_I_xyz once that file has been renamed after upload.
				if (!new File(filePath).exists()) {
					Log.e("result", "文件不存在,正在深入查找。。");
					// 如果文件不存在，但是又不为null的话，证明传入的文件路径可能为pcm来的
					String aTempPath = FileManager.getInstance().foundAmrPath(filePath);
					if (aTempPath == null) {
						callBack.onCompleted(-1052,
								"file does not exist", null, null);
						return;
					}else{
						Log.e("result", "实际需要翻译的文件路径为："+aTempPath);
						filePath = aTempPath;
					}
				}
				// The first attempt passes isAgain true, so one fallback is allowed. An amr path
				// with LOCAL fails at once with -1032, because localTrans takes only pcm, and the
				// wrapper then retries remotely.
				if (TransTypes.LOCAL == types) {
					Log.e("result", "先进行本地翻译");
					localTrans(true, -1032, filePath, null, new mResultCallBack(callBack));
				} else if (TransTypes.REMOTE == types) {
					Log.e("result", "先进行远程翻译");
					remoteTrans(true, -1032, filePath, null, new mResultCallBack(callBack));
				} else {
					Log.e("result", "输入的type有误");
					callBack.onCompleted(-1051,
							"type is failed", null, null);
				}
			}
		}
	}

	/**
	 * 释放语音识别资源
	 */
	public void destroy() {
		if (mRecognizer != null) {
			try {
				// Exceptions from recogniser teardown are swallowed, and the recogniser reference
				// is kept.
				mRecognizer.onDestroy();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * 下载远程语音文件
	 */
	public void download(String url, final SHttpCallBack callBack) {
		if (callBack == null) {
			throw new IllegalArgumentException("callback may not be null");
		}
		if (url == null) {
			callBack.onCompleted(-1051, null, null);
		} else {
			// The local name is the url's last segment including its slash, so .../files/abc.amr
			// is saved as <amr dir>/abc.amr; a url without a slash makes substring throw, which is
			// reported as -1050.
			try {
				// 生成保存文件名称
				String filePath = FileManager.getInstance().getAmrDirectory()
						+ url.substring(url.lastIndexOf("/"), url.length());
				Log.e("result", "需要下载的文件本地路径=" + filePath);
				// 如果下载的文件已经存在则不进行下载
				String tempPath = FileManager.getInstance().foundAmrPath(
						filePath);
				Log.e("result", "tempPath=" + tempPath);
				// foundAmrPath also accepts a file whose name merely contains the stem, so a
				// renamed copy counts as already present.
				if (tempPath != null) {
					Log.e("result", "下载的文件已经存在本地了");
					callBack.onCompleted(1,
							"success", tempPath);
				} else {
					Log.e("result", "本地没有，需要下载");
					// 保存文件
					new SHttpManager().download(url, filePath,
							new RequestCallBack<File>() {

								@Override
								public void onSuccess(File response) {
									super.onSuccess(response);
									Log.e("result", "onSuccess");
									callBack.onCompleted(1,
											"success", response
													.getAbsolutePath());
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									super.onFailure(error, msg);
									Log.e("result", "onFailure");
									// Download failures report -1040 with the library's message.
									callBack.onCompleted(-1040, msg, null);
								}

								@Override
								public void onLoading(long total,
										long current, boolean isUploading) {
									super.onLoading(total, current, isUploading);
									Log.e("result", "onLoading");
								}
							});
				}
			} catch (Exception e) {
				callBack.onCompleted(-1050,
						"the SDK internal error", null);
			}
		}
	}

	/**
	 * 播放语音文件
	 */
	public void startPlay(String filePath, SPlayCallBack callBack) {
		if (callBack == null) {
			throw new IllegalArgumentException("callback may not be null");
		}
		if (filePath == null) {
			callBack.onCompleted(-1051, null);
		} else {
			try {
				// Only exceptions thrown while starting playback are caught here.
				SPlayManager.getInstance().startPlay(filePath,callBack);
			} catch (Exception e) {
				callBack.onCompleted(-1050,
						"the SDK internal error");
			}
		}
	}

	/**
	 * 停止播放语音
	 */
	public void stopPlay() {
		SPlayManager.getInstance().stopPlay();
	}
	/**
	 * 语音本地识别，会自动进行上传
	 * @param codes 为-1031时表示远程已上传过该文件，不再上传，直接返回；否则执行上传操作，上传成功，就返回命令词【上传的文件名仍然重命名】
	 * @param filePath 必须为pcm格式
	 * @param callBack 结果返回
	 */
	private void localTrans(final boolean isAgain, final int codes, final String filePath, final String command, final ResultCallBack callBack){
		Log.e("result", "本地翻译"+filePath);
		// Only pcm input can be recognised locally; anything else fails at once with -1032 so the
		// wrapper can try remote recognition.
		if(filePath.endsWith(".pcm")){
			// The recogniser is initialised on every local attempt; code 0 means it is ready.
			mRecognizer.init(context, new OnInitListener() {
				@Override
				public void onFinished(int code) {
					if (code == 0) {
						// Results arrive in pieces and are appended until isLast, so the callback
						// receives the whole text.
						final StringBuffer sb = new StringBuffer();
						mRecognizer.startLocalTrans(new OnRecognizeListener() {
							@Override
							public void onVolumeChanged(int volume) {
							}
							@Override
							public void onResult(String results,
									boolean isLast, String audioPath) {
								sb.append(results);
								if (isLast) {
									// -1031 means the remote attempt already uploaded the file and
									// command carries its file id, so the upload is skipped and
									// the amr is renamed with that id.
									if (-1031 != codes) {
										// 将pcm文件转换成amr文件。并调用上传的接口
										Log.e("result", "本地翻译完成"+filePath);
										// Otherwise the pcm is encoded to amr, or an existing amr
										// is reused, and uploaded; the returned file id renames
										// the amr and later forms the download address.
										new SHttpManager().upload(FileManager
												.getInstance().pcmToAmr(
														filePath),
												"http://speech.vendor.example/file/upload.json",
												new RequestCallBack<SHttpResponse>() {
													@Override
													public void onSuccess(
															SHttpResponse response) {
														super.onSuccess(response);
														Log.e("result","上传完成，回调成功");
														FileManager.getInstance().renameAmrFile(filePath, response.getFileId());
														callBack.onCompleted(TransTypes.LOCAL,isAgain,1,sb.toString(),response.getFileId());
													}
													@Override
													public void onFailure(HttpException error,String msg) {
														// 上传失败，本地语音识别的结果直接返回
														Log.e("result","上传失败");
														// isAgain is forced false, so an upload failure is
														// not retried remotely; the wrapper then hands the
														// caller -1030 with the recognised text in the
														// message slot.
														callBack.onCompleted(TransTypes.LOCAL,false,-1030,sb.toString(),null);
													}
												});
									}else{
										Log.e("result","远程翻译上传过了，不用上传，直接成功");
										FileManager.getInstance().renameAmrFile(filePath, command);
										callBack.onCompleted(TransTypes.LOCAL,isAgain,1,sb.toString(),command);
									}
								}
							}
							@Override
							public void onError(String error) {
								Log.e("result", "讯飞翻译失败");
								// Recognition and init failures return the pcm path with -1032, so
								// a retry can use it.
								callBack.onCompleted(TransTypes.LOCAL,isAgain,-1032,filePath,null);
							}
						}, filePath);
					} else {
						Log.e("result", "讯飞初始化失败");
						callBack.onCompleted(TransTypes.LOCAL,isAgain,-1032,filePath,null);
					}
				}
			});
		}else{
			Log.e("result","非pcm文件，不能本地翻译");
			callBack.onCompleted(TransTypes.LOCAL,isAgain,-1032,filePath,null);
		}
	}
	/**
	 * 远程语音识别，会自动上传
	 * @param filePath  不管是pcm还是amr格式都OK
	 */
	private void remoteTrans(final boolean isAgain, final int codes,  final String filePath, final String fId,final ResultCallBack callBack){
		 // pcmToAmr returns an existing amr unchanged, so pcm and amr inputs both upload an amr
		 // file.
		 new SHttpManager().upload(FileManager.getInstance().pcmToAmr(filePath),
			"http://speech.vendor.example/file/uploadAndTrans.json",
			new RequestCallBack<SHttpResponse>() {
				 @Override
				public void onSuccess(SHttpResponse response) {
					super.onSuccess(response);
					Log.e("result", "远程翻译返回结果:" + response.toString());
					String returnCode = response.getCode();
					switch (returnCode) {
					case "00":
						
						// Only the amr produced from a pcm input is renamed with the file id; an
						// amr input keeps its name.
						if(!filePath.contains(".amr")){
							FileManager.getInstance().renameAmrFile(filePath, response.getFileId());
						}
						
						callBack.onCompleted(TransTypes.REMOTE,isAgain,1,response.getContent(),response.getFileId());
						break;
					case "10":
						// 文件已上传到服务器但远程识别失败，带上fileId交给本地识别，不再重复上传
						callBack.onCompleted(TransTypes.REMOTE,isAgain,-1031,filePath,response.getFileId());
						break;
					default:
						// Any other server code is a plain failure with no file id, so a local
						// fallback will upload again.
						callBack.onCompleted(TransTypes.REMOTE,isAgain,-1032,filePath,null);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					super.onFailure(error, msg);
					Log.e("result", "远程翻译失败" + msg);
					callBack.onCompleted(TransTypes.REMOTE,isAgain,-1032,filePath,null);
				}
			});
	}
	
	private class mResultCallBack implements ResultCallBack{
		private STranslateCallBack callBack = null;
		
		public mResultCallBack(STranslateCallBack callBack){
			this.callBack = callBack;
		}
		/**
		 * 返回结果
		 */
		@Override
		public void onCompleted(TransTypes types,boolean isAgain,int code, String filePath,
				String command) {
			// On success, filePath holds the recognised text and command the file id, which
			// becomes the fileId query parameter of the service's download address.
			if(1 == code){
				Log.e("result", "翻译成功了");
				callBack.onCompleted(1,"success",filePath, "http://speech.vendor.example/file/download"
						+ "?fileId=" + command);
			}else{
				if(isAgain){//可以再试一次
					Log.e("result", "翻译失败，还能再试一次="+code);
					// The fallback gets isAgain false and a fresh wrapper, so at most two attempts
					// run. LOCAL failures go remote and REMOTE failures go local, carrying the
					// code and file id over.
					if(TransTypes.LOCAL == types){
						Log.e("result", "远程翻译");
						remoteTrans(false, code, filePath, command, new mResultCallBack(callBack));
					}
					if(TransTypes.REMOTE == types){
						Log.e("result", "本地翻译");
						localTrans(false, code, filePath, command, new mResultCallBack(callBack));
					}
				}else{
					Log.e("result", "二次翻译都失败了，回调失败");
					// The caller gets the last code with filePath in the message slot; that holds
					// the path or, after a failed upload, the recognised text.
					callBack.onCompleted(code,filePath,null,command);
				}
			}
		}
	}
}
