/*
 * Runs the speech features the way Lua reaches them, through SpeechSdkForJava's static calls, and
 * checks the JSON each Lua global receives. Every answer lands in Cocos2dxLuaJavaBridge.CALLS as a
 * name and a JSON string; count idles the main looper before counting so answers posted to the
 * main thread are included, and lua waits for a name and returns its latest JSON. Audio comes
 * either from a Microphone set as the AudioRecord source or from tone files that writePcm lays
 * down in the PCM folder. Recognition, upload and download go to the server started in setUp.
 */
package com.elvano.imsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.elvano.imsdk.speech.FileManager;
import com.elvano.imsdk.speech.SpeechSdk;
import com.elvano.imsdk.speech.callback.SAudioCallBack;
import com.iflytek.cloud.SpeechRecognizer;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.SpeechSdkForJava;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;
import testutil.Microphone;
import testutil.Wait;

/** The speech jobs as Lua calls them through SpeechSdkForJava, reading what the Lua globals get. */
@RunWith(RobolectricTestRunner.class)
public class SpeechSdkTest {
	private AppActivity activity;
	private String pcmDir;
	private String amrDir;

	@Before
	public void setUp() throws Exception {
		// CALLS is static and keeps answers across tests, so it is emptied first.
		Cocos2dxLuaJavaBridge.CALLS.clear();
		StandInServer.start();
		activity = Robolectric.buildActivity(AppActivity.class).create().get();
		// Folder paths are read only after the activity has been created.
		pcmDir = FileManager.getInstance().getPcmDirectory();
		amrDir = FileManager.getInstance().getAmrDirectory();
	}

	@After
	public void tearDown() {
		StandInServer.stop();
		// The audio source is static too; clearing it keeps a tone from reaching the next test.
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void recordsFromTheMicrophone() throws Exception {
		ShadowAudioRecord.setSource(new Microphone(440));
		SpeechSdkForJava.startRecord();
		// A volume report arrives during recording and is positive for a tone.
		JSONObject volume = lua("recordVolumeChange");
		assertTrue(volume.getDouble("volume") > 0);
		Thread.sleep(1200);
		SpeechSdkForJava.stopRecord();
		JSONObject done = lua("recordCompleted");
		assertEquals(1, done.getInt("code"));
		// After the wait for the volume report and a 1.2 s sleep, the reported time is expected to
		// be at least 2.
		assertTrue(done.getInt("time") >= 2);
		File pcm = new File(done.getString("filePath"));
		assertEquals(pcmDir, pcm.getParent());
		// The file ends in .pcm, sits in the PCM folder and holds at least 16000 bytes, one second
		// in the 8000 Hz 16-bit mono format writePcm uses.
		assertTrue(pcm.getName().endsWith(".pcm") && pcm.length() >= 16000);

		// under a second: -1021 and the file is dropped
		Cocos2dxLuaJavaBridge.CALLS.clear();
		// Stopping right after starting gives a recording under a second.
		SpeechSdkForJava.startRecord();
		SpeechSdkForJava.stopRecord();
		done = lua("recordCompleted");
		assertEquals(-1021, done.getInt("code"));
		assertFalse(done.has("filePath"));
		// Only the first recording remains in the folder.
		assertEquals(1, new File(pcmDir).list().length);
	}

	@Test
	public void volumeReachesTheRecordCallbackOnTheMainThread() throws Exception {
		ShadowAudioRecord.setSource(new Microphone(440));
		// Keeps the thread of the first onLoading call only; later calls leave it unchanged.
		AtomicReference<Thread> loading = new AtomicReference<>();
		SpeechSdk.getInstance().startRecord(new SAudioCallBack() {
			@Override
			public void onCompleted(int code, String msg, int time, String filePath) {
			}

			@Override
			public void onLoading(Double volume) {
				loading.compareAndSet(null, Thread.currentThread());
			}
		});
		Wait.until(() -> loading.get() != null);
		SpeechSdk.getInstance().stopRecord();
		// The volume callback must have run on the main looper's thread.
		assertEquals(Looper.getMainLooper().getThread(), loading.get());
	}

	@Test
	public void transRecordAsksTheServer() throws Exception {
		// 440 Hz for 600 ms, 200 ms of silence, then 660 Hz for 600 ms.
		String pcm = writePcm("1000", 440, 600, 0, 200, 660, 600);
		// Destroying the SDK first means any recognizer present after the call would have been
		// made by transRecord.
		SpeechSdk.getInstance().destroy();
		SpeechSdkForJava.transRecord(pcm);
		JSONObject done = lua("transRecordCompleted");
		assertEquals(1, done.getInt("code"));
		// The server names the two tones in the order they play.
		assertEquals("440Hz 660Hz", done.getString("content"));
		String url = done.getString("fileUrl");
		assertTrue(url, url.startsWith("http://speech.vendor.example/file/download?fileId=voice/"));
		// the amr sent is kept under the server's name
		String id = url.substring(url.lastIndexOf('/') + 1);
		assertTrue(new File(amrDir, "1000_I_I_" + id).exists());
		// the local engine was not needed
		assertNull(SpeechRecognizer.getRecognizer());

		// again: the kept amr is sent and renamed to the new id
		Cocos2dxLuaJavaBridge.CALLS.clear();
		SpeechSdkForJava.transRecord(pcm);
		url = lua("transRecordCompleted").getString("fileUrl");
		assertFalse(new File(amrDir, "1000_I_I_" + id).exists());
		assertTrue(new File(amrDir, "1000_I_I_" + url.substring(url.lastIndexOf('/') + 1)).exists());
	}

	@Test
	public void transRecordFallsBackToTheLocalEngine() throws Exception {
		// Tones of 400 ms on either side of 100 ms of silence.
		String pcm = writePcm("2000", 440, 400, 0, 100, 660, 400);
		// an amr without frames: the server stores it but can't recognise it (code "10")
		Files.write(new File(amrDir, "2000.amr").toPath(), "#!AMR\n".getBytes("ISO-8859-1"));
		// With the frameless amr in place, the content is still expected from recognition and the
		// upload still yields a file id.
		SpeechSdkForJava.transRecord(pcm);
		JSONObject done = lua("transRecordCompleted");
		assertEquals(1, done.getInt("code"));
		assertEquals("440Hz 660Hz", done.getString("content"));
		String url = done.getString("fileUrl");
		assertTrue(url, url.contains("?fileId=voice/"));
		assertTrue(new File(amrDir, "2000_I_I_" + url.substring(url.lastIndexOf('/') + 1)).exists());
	}

	@Test
	public void downloadRecordFetchesOnceThenReadsTheLocalFile() throws Exception {
		// A 523 Hz tone for 400 ms is uploaded only to obtain a download URL.
		SpeechSdkForJava.transRecord(writePcm("3000", 523, 400));
		String url = lua("transRecordCompleted").getString("fileUrl");
		String id = url.substring(url.lastIndexOf('/') + 1);
		File sent = new File(amrDir, "3000_I_I_" + id);
		byte[] uploaded = Files.readAllBytes(sent.toPath());
		// The local copy is deleted so the first download has to fetch from the server.
		sent.delete();

		SpeechSdkForJava.downloadRecord(url);
		JSONObject done = lua("downloadRecordCompleted");
		assertEquals(1, done.getInt("code"));
		String path = done.getString("filePath");
		// The download is saved in the AMR folder under the bare id and matches the uploaded
		// bytes.
		assertEquals(new File(amrDir, id).getAbsolutePath(), path);
		assertArrayEquals(uploaded, Files.readAllBytes(new File(path).toPath()));

		// With the server stopped, the second download can only succeed from the file saved by the
		// first.
		StandInServer.stop();
		Cocos2dxLuaJavaBridge.CALLS.clear();
		SpeechSdkForJava.downloadRecord(url);
		done = lua("downloadRecordCompleted");
		assertEquals(1, done.getInt("code"));
		assertEquals(path, done.getString("filePath"));
	}

	@Test
	public void startPlayConvertsAndPlaysUntilTheEndAndStopPlayStops() throws Exception {
		String pcm = writePcm("4000", 440, 500);
		String amr = amrDir + "/4000.amr";
		// The player is told the file lasts 500 ms with no preparation delay, so completion falls
		// due 500 ms in.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(amr), new ShadowMediaPlayer.MediaInfo(500, 0));
		SpeechSdkForJava.startPlay(pcm);
		byte[] encoded = Files.readAllBytes(new File(amr).toPath());
		assertEquals("#!AMR\n", new String(encoded, 0, 6, "ISO-8859-1"));
		// The AMR file is the 6-byte header plus 25 frames of 13 bytes: 500 ms at 20 ms per frame.
		assertEquals(6 + 25 * 13, encoded.length);
		// No completion at 400 ms; one by 600 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(0, count("playOnCompleted"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(1, count("playOnCompleted"));

		// Stopping straight after a new start means no second completion, even a full second
		// later.
		SpeechSdkForJava.startPlay(pcm);
		SpeechSdkForJava.stopPlay();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(1, count("playOnCompleted"));
	}

	@Test
	public void getDeviceInfo() {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000001");
		// Fields are split on the pipe: device id with _0_0 appended, OS release, two positive
		// numbers joined by * for the screen, then the model.
		String[] info = SpeechSdk.getInstance().getDeviceInfo().split("\\|");
		assertEquals("860000000000001_0_0", info[0]);
		assertEquals(Build.VERSION.RELEASE, info[1]);
		assertTrue(info[2], info[2].matches("[1-9]\\d*\\*[1-9]\\d*"));
		assertEquals(Build.MODEL, info[3]);
	}

	@Test
	public void initKeepsTheNewestFiles() throws Exception {
		long now = System.currentTimeMillis();
		// 52 timestamps a second apart, oldest first: numbers 100 to 111 get both a .pcm and an
		// .amr, and 100 to 151 get an .amr.
		for (int i = 0; i < 52; i++) {
			for (String kind : i < 12 ? new String[] {"pcm", "amr"} : new String[] {"amr"}) {
				File f = new File(kind.equals("pcm") ? pcmDir : amrDir, (100 + i) + "." + kind);
				Files.write(f.toPath(), new byte[] {1});
				f.setLastModified(now - 100000 + i * 1000L);
			}
		}
		// the game's next start trims the folders
		Robolectric.buildActivity(AppActivity.class).create();
		// Trimming keeps the newest 10 of 12 PCM files, dropping 100 and 101, and 50 of 52 AMR
		// files, again dropping 100 and 101.
		assertEquals(10, new File(pcmDir).list().length);
		assertFalse(new File(pcmDir, "101.pcm").exists());
		assertTrue(new File(pcmDir, "102.pcm").exists());
		assertEquals(50, new File(amrDir).list().length);
		assertFalse(new File(amrDir, "101.amr").exists());
	}

	@Test
	public void errorPaths() throws Exception {
		// A null path answers -1051 for both calls.
		SpeechSdkForJava.transRecord(null);
		assertEquals(-1051, lua("transRecordCompleted").getInt("code"));
		SpeechSdkForJava.downloadRecord(null);
		assertEquals(-1051, lua("downloadRecordCompleted").getInt("code"));
		// A missing file answers -1052; this is the second transRecordCompleted, so the wait is
		// for two.
		SpeechSdkForJava.transRecord(pcmDir + "/404.pcm");
		Wait.until(() -> count("transRecordCompleted") == 2);
		assertEquals(-1052, lua("transRecordCompleted").getInt("code"));

		// a fresh process where SpeechSdk.init has not run
		Field instance = SpeechSdk.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the singleton leaves the SDK uninitialised, so both calls below answer -1010.
		instance.set(null, null);
		Cocos2dxLuaJavaBridge.CALLS.clear();
		SpeechSdkForJava.startRecord();
		assertEquals(-1010, lua("recordCompleted").getInt("code"));
		SpeechSdkForJava.transRecord(writePcm("5000", 440, 100));
		assertEquals(-1010, lua("transRecordCompleted").getInt("code"));
	}

	/** The last JSON the Lua global got, once it got one. */
	private static JSONObject lua(String name) throws Exception {
		Wait.until(() -> count(name) > 0);
		String value = null;
		// Each match overwrites value, so the latest matching call wins.
		for (String[] call : Cocos2dxLuaJavaBridge.CALLS) {
			value = call[0].equals(name) ? call[1] : value;
		}
		return new JSONObject(value);
	}

	private static int count(String name) {
		// Running the main looper's queued tasks first lets answers posted to the main thread
		// reach CALLS before counting.
		shadowOf(Looper.getMainLooper()).idle();
		int n = 0;
		for (String[] call : Cocos2dxLuaJavaBridge.CALLS) {
			n += call[0].equals(name) ? 1 : 0;
		}
		return n;
	}

	/** 8000 Hz 16-bit mono tones: pairs of (Hz, ms), 0 Hz for silence. */
	private String writePcm(String name, int... tones) throws Exception {
		// Little-endian 16-bit samples at 8000 per second take 16 bytes per millisecond, so the
		// 200000-byte buffer holds 12.5 s in all; for example 440 Hz for 600 ms writes 4800
		// samples, 9600 bytes.
		ByteBuffer pcm = ByteBuffer.allocate(200000).order(ByteOrder.LITTLE_ENDIAN);
		for (int t = 0; t < tones.length; t += 2) {
			for (int i = 0; i < tones[t + 1] * 8; i++) {
				// Amplitude 8000 keeps each sample well inside the short range; 0 Hz gives sin 0,
				// silence.
				pcm.putShort((short) (8000 * Math.sin(2 * Math.PI * tones[t] * i / 8000)));
			}
		}
		File file = new File(pcmDir, name + ".pcm");
		// Only the bytes written, up to the buffer's position, go into the file.
		Files.write(file.toPath(), java.util.Arrays.copyOf(pcm.array(), pcm.position()));
		return file.getAbsolutePath();
	}
}
