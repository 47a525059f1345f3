/*
 * Keeps recorded speech on disk under the external storage root when it is mounted, else under the
 * app's files directory. It creates pcm and amr subdirectories there and trims them to the newest
 * 10 pcm and 50 amr files. Raw 16-bit little-endian pcm recordings are encoded into AMR files in
 * the parallel amr directory. After an upload, an amr file can be renamed to carry a server file
 * id, and foundAmrPath still finds it by its numeric stem. init must run first, because the
 * directory getters read the stored context when no external storage is mounted.
 */
package com.elvano.imsdk.speech;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.elvano.imsdk.speech.amr.AmrEncoder;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class FileManager {
	// pcm文件默认只保留10个
	private static final int COUNT_PCM = 10;
	// amr文件默认只保留50个
	private static final int COUNT_AMR = 50;
	/**
	 * Lazily created single instance; its context is whatever the last init call stored.
	 */
	private static FileManager instance = null;
	// 上下文
	private Context context = null;

	private FileManager() {
	}

	public static FileManager getInstance() {
		if (instance == null)
			instance = new FileManager();
		return instance;
	}

	/**
	 * @param context
	 *            上下文
	 */
	public void init(Context context) {
		// Stored for getPcmDirectory and getAmrDirectory, which build internal-storage paths from
		// it, so init must precede those getters when external storage is not mounted.
		this.context = context;
		// 如果存在SD卡则放在SD卡里
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// 创建pcm文件目录
			initDirect(Environment.getExternalStorageDirectory() + "/im/speech/pcm");
			// 创建amr文件目录
			initDirect(Environment.getExternalStorageDirectory() + "/im/speech/amr");
			// 检查语音文件的数量
			initFiles(Environment.getExternalStorageDirectory() + "/im/speech/pcm", COUNT_PCM);
			// Directories are created before trimming, so on a first run the listing is empty and
			// nothing is deleted.
			initFiles(Environment.getExternalStorageDirectory() + "/im/speech/amr", COUNT_AMR);
		}
		// 否则放在机身内部存储
		else {
			// 创建pcm文件目录
			initDirect(context.getFilesDir().getAbsolutePath() + "/speech/pcm");
			// 创建amr文件目录
			initDirect(context.getFilesDir().getAbsolutePath() + "/speech/amr");
			// 检查语音文件的数量
			initFiles(context.getFilesDir().getAbsolutePath() + "/speech/pcm", COUNT_PCM);
			initFiles(context.getFilesDir().getAbsolutePath() + "/speech/amr", COUNT_AMR);
		}
	}

	/**
	 * 创建文件目录
	 */
	private void initDirect(String fileDirect) {
		File file = new File(fileDirect);
		// mkdirs also creates missing parents such as im and speech under the storage root.
		if (!file.exists())
			file.mkdirs();
	}

	/**
	 * 清除多余的文件，只保留最新的count个
	 */
	private void initFiles(String fileDirect, int count) {
		// A missing path, or a plain file at that path, leaves nothing to trim.
		if (!new File(fileDirect).isDirectory()) {
			return;
		}
		File[] files = new File(fileDirect).listFiles();
		Log.e("result", "检查目录" + fileDirect);
		// Sorting and deleting only happen when the limit is exceeded; at exactly count files
		// nothing is touched.
		if (files.length > count) {
			// 存放排完序的data
			List<File> list = new ArrayList<File>();
			// 当前选中的文件
			File file = null;
			// 循环所有的文件
			for (int i = 0; i < files.length; i++) {
				// 找到第一个不重复的file
				for (int j = 0; j < files.length; j++) {
					// Each outer pass is one selection step: start from the first file not yet in
					// list, then let the next loop swap in any unlisted file modified later. After
					// files.length passes, list holds every file newest first, and ties keep the
					// earlier array entry because the comparison is strictly greater.
					if (!list.contains(files[j])) {
						file = files[j];
						break;
					}
				}
				// 找到一个时间最新的file
				for (int j = 0; j < files.length; j++) {
					if (files[j].lastModified() - file.lastModified() > 0
							&& !list.contains(files[j])) {
						file = files[j];
					}
				}
				// 添加到指定的list中
				list.add(file);
			}
			// 删除多余的文件
			for (int i = count; i < list.size(); i++) {
				// Entries from index count onward are the oldest, e.g. 12 pcm files with count 10
				// lose the two least recently modified.
				Log.e("result", "删除：time=" + list.get(i).getName());
				list.get(i).delete();
			}
		} else {
			Log.e("result", "数量在正常范围" + fileDirect);
		}
	}

	/**
	 * @return 返回pcm文件存放的路径
	 */
	public String getPcmDirectory() {
		File fileDir = null;
		// The mount state is checked again on every call rather than reusing init's choice, so the
		// returned path follows the current storage state; getAmrDirectory does the same.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			fileDir = new File(Environment.getExternalStorageDirectory()
					+ "/im/speech/pcm");
		} else {
			fileDir = new File(context.getFilesDir().getAbsolutePath()
					+ "/speech/pcm");
		}
		return fileDir.getAbsolutePath();
	}

	/**
	 * @return 返回amr文件存放的路径
	 */
	public String getAmrDirectory() {
		File fileDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			fileDir = new File(Environment.getExternalStorageDirectory()
					+ "/im/speech/amr");
		} else {
			fileDir = new File(context.getFilesDir().getAbsolutePath()
					+ "/speech/amr");
		}
		return fileDir.getAbsolutePath();
	}

	/**
	 * @return 以当前时间为文件名
	 */
	public String getFileName() {
		// Milliseconds since the epoch as a decimal string; startRecord appends .pcm, so the pcm
		// and amr files of one recording share this numeric stem.
		return new Date().getTime() + "";
	}

	/**
	 * 将pcm格式文件转成amr格式文件
	 * 
	 * @param filePath
	 *            当前操作的pcm文件路径
	 * @return amr文件路径，失败时返回null
	 */
	public String pcmToAmr(String filePath) {
		Log.e("result", "格式转换前路径：" + filePath);
		// An amr that already exists, including one renamed with a file id, is returned instead of
		// being encoded again.
		String amrPath = foundAmrPath(filePath);
		Log.e("result","检查文件结果："+amrPath);
		if (amrPath != null){
			return amrPath;
		}else {
			File pcmFile = new File(filePath);
			if (!pcmFile.exists()) {
				return null;
			} else {
				Log.e("result", "还没有amr文件");
				// 读取流
				FileInputStream fis = null;
				// 写入流
				FileOutputStream fos = null;
				// Replacing every "pcm" maps both directory and extension, e.g.
				// .../speech/pcm/123.pcm becomes .../speech/amr/123.amr. The output starts with
				// the six-byte AMR storage-format magic, then one encoded frame per read.
				try {
					// 读取pcm数据
					fis = new FileInputStream(filePath);
					// 写入amr数据
					fos = new FileOutputStream(filePath.replace("pcm", "amr"));
					// 输出头部信息
					fos.write('#');
					fos.write('!');
					fos.write('A');
					fos.write('M');
					fos.write('R');
					fos.write('\n');
					// 320 bytes hold the 160 16-bit samples of one AMR frame, which is 20 ms at
					// the 8000 Hz rate startRecord records with.
					byte[] pcmbuf = new byte[320];
					short[] shorts = new short[160];
					int dataLen = 0;
					// 初始化编码资源
					AmrEncoder.init(0);
					while ((dataLen = fis.read(pcmbuf)) != -1) {
						ByteBuffer.wrap(pcmbuf, 0, dataLen)
								.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
								.get(shorts, 0, dataLen / 2);
						// A short final read would leave samples from the previous frame in the
						// array; zeroing from dataLen/2 onward pads the last frame with silence,
						// and an odd trailing byte is dropped by the integer division.
						Arrays.fill(shorts, dataLen / 2, shorts.length, (short) 0);
						// 编码结果写回同一个缓冲区
						int encodedSize = AmrEncoder.encode(
								AmrEncoder.Mode.MR475.ordinal(), shorts, pcmbuf);
						// pcmbuf doubles as the output buffer, so only the first encodedSize bytes
						// are written; MR475 is the 4.75 kbit/s mode.
						fos.write(pcmbuf, 0, encodedSize);
					}
					AmrEncoder.exit();
					fos.flush();
					amrPath = filePath.replace("pcm", "amr");
				} catch (IOException e) {
					e.printStackTrace();
					// Null tells callers that no amr path is available; the partial amr is removed.
					amrPath = null;
					new File(filePath.replace("pcm", "amr")).delete();
				} finally {
					// Both streams are closed on success and on failure; closeStream skips a
					// stream that never opened.
					closeStream(fis);
					closeStream(fos);
				}
				return amrPath;
			}
		}
	}

	/**
	 * 关闭流
	 */
	private void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Renames the amr found for localPath to stem + "_I_I_" + id, where id is fileId after its
	 * last slash. With .../amr/123.amr and fileId a/b/xyz the result is .../amr/123_I_I_xyz, with
	 * no extension. Returns the new absolute path, or null when no amr is found, the rename fails
	 * or an exception is caught.
	 */
	public String renameAmrFile(String localPath,String fileId){
		Log.e("result", "传入重命名文件："+localPath);
		String otherName = "_I_I_";
		String amrPath = foundAmrPath(localPath);
		String fileName = null;
		// 要重命名文件存在
		if (amrPath != null) {
			Log.e("result", "需要重命名文件："+amrPath);
			File file2rename = new File(amrPath);
			try {
				if (fileId.contains("/")) {
					fileName = fileId.substring(fileId.lastIndexOf("/") + 1,
							fileId.length());
				}else{
					fileName = fileId;
				}
				StringBuffer sb = new StringBuffer(amrPath.substring(0,
						amrPath.lastIndexOf("/"))
						+ "/");
				
				// 已经重命名过了,改名之前拿原始名称
				if(amrPath.contains(otherName)){
					// A name that already carries the marker keeps only the part before it, so a
					// second rename swaps the id instead of stacking ids: 123_I_I_xyz becomes
					// 123_I_I_new.
					sb.append(file2rename.getName().substring(0,
							file2rename.getName().indexOf(otherName)));
				}else{
					// Otherwise the last four characters, the .amr extension, are cut off.
					sb.append(file2rename.getName().substring(0,
							file2rename.getName().length() - 4));
				}
				sb.append(otherName + fileName);
				File tempFile = new File(sb.toString());
				if (!file2rename.renameTo(tempFile)) {
					return null;
				}
				Log.e("result", "命名后文件："+tempFile.getAbsolutePath());
				return tempFile.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 依据传入的路径，检查本地是否存在该文件。pcm路径会自动转换为amr路径查找
	 */
	public String foundAmrPath(String filePath) {
		Log.e("result", "检查是否有这个文件"+filePath);
		// A pcm path is first mapped to its amr counterpart; a path without .pcm is checked as
		// given.
		if(filePath.contains(".pcm")){
			filePath = filePath.replace("pcm", "amr");
		}
		if(!new File(filePath).exists()){
			try {
				// When the exact file is absent, the last four characters are cut as an extension,
				// and the first directory entry whose name contains the remaining stem matches:
				// .../pcm/123.pcm gives stem 123, which finds 123_I_I_xyz.
				String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length()-4);
				String fileDirect = filePath.substring(0, filePath.lastIndexOf("/"));
				File[] files = new File(fileDirect).listFiles();
				for (File file : files) {// 遍历文件路径
					if (file.getName().contains(fileName)) {
						return fileDirect + "/" + file.getName();
					}
				}
				filePath = null;
			} catch (Exception e) {
				e.printStackTrace();
				filePath = null;
			}
		}
		return filePath;
	}
}
