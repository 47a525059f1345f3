/*
 * Drives the game's Android code once under Robolectric against the local StandInServer and prints
 * what each step returns. It registers an app and a server with GameServer, builds AppActivity,
 * then runs the Lua-facing bridges (local notifications, share, speech) and then the game-side
 * SDKs (channel plug-in login and pay, XSDK role and server calls, the H5 page, device info and
 * device id). Background results reach the test in two ways. The main looper is paused, so queued
 * work only runs when the test idles it. Lua callbacks are recorded in
 * Cocos2dxLuaJavaBridge.CALLS, which waitLua polls. The speech steps must run in order, because
 * each one's answer supplies the next one's argument.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.elvano.analysis.AnalysisSDK;
import com.elvano.analysis.internal.DeviceInfo;
import com.elvano.bcore.module.xsdk.XSDKHandler;
import com.elvano.bcore.module.xsdk.XSDKModule;
import com.elvano.h5sdklib.WebActivity.H5SDK;
import com.elvano.h5sdklib.utils.Config;
import com.elvano.imsdk.speech.SpeechSdk;
import com.elvano.openid.base.OpenIdSDK;
import com.mellerel.bcore.platform.PlatformCallback;
import com.mellerel.bcore.platform.internal.PlatformData;
import com.mellerel.forhuancheng.PluginImpl;
import com.obsatix.king.bgservice.NotificationService;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import standin.GameServer;
import standin.StandInServer;
import testutil.Microphone;
import testutil.Wait;

/**
 * The program's start (mvn -B -Pstart test): builds the game's activity with the stand-in server on this
 * machine, then plays Lua's and the game's part once for each job and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

	@Test
	public void start() throws Exception {
		// The server must be up, and the app key and server record registered, before any SDK
		// call. XSDKHandler.init and queryServers below use the same app1/key1 and g1.
		StandInServer.start();
		GameServer.addApp("app1", "key1");
		GameServer.addServer("g1", "{\"server_id\":\"1\",\"server_name\":\"East\",\"is_active\":\"1\"}");
		// The listener is set before login and pay, so every platform result they report is
		// printed.
		PlatformCallback.getInstance().setListener((action, code, msg, type) ->
				System.out.println("Platform " + action + " " + code + " type " + type + ": " + msg));
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		// setup() runs the activity through create, start and resume. getNextStartedActivity gives
		// the first intent the activity started, or null if it started none, which would make this
		// line throw.
		System.out.println("Splash started: " + shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Lua: notifications, share, speech
		NotificationSdkForJava.addLocalNotification("[{\"nId\":\"1\",\"delayTime\":1}]");
		// Robolectric only records startService, so the service is taken from the recorded intent
		// and its onCreate and onStartCommand are run here by hand.
		Intent started = shadowOf(activity.getApplication()).getNextStartedService();
		Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
		// Advances the main looper's clock by two seconds, so delayed work the service posted has
		// run before the notifications are counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		System.out.println("Notifications posted: " + shadowOf(notifications).size());
		ShareSdkForJava.shareBy("3", "weChat", "title", "text", "", "", "king", "", "", "http://page.example/", "remoteImg");
		// the player's voice: a 440 Hz tone
		ShadowAudioRecord.setSource(new Microphone(440));
		SpeechSdkForJava.startRecord();
		// Real time passes here, so the recording thread has 1.5 seconds of audio before it is
		// stopped.
		Thread.sleep(1500);
		SpeechSdkForJava.stopRecord();
		// Blocks until Lua gets recordCompleted. Its filePath is the recording that transRecord
		// uploads, and the fileUrl that upload reports is then downloaded.
		String pcm = new JSONObject(waitLua("recordCompleted")).optString("filePath");
		SpeechSdkForJava.transRecord(pcm);
		SpeechSdkForJava.downloadRecord(new JSONObject(waitLua("transRecordCompleted")).optString("fileUrl"));
		waitLua("downloadRecordCompleted");
		System.out.println("Speech device info: " + SpeechSdk.getInstance().getDeviceInfo());

		// the game: channel plug-in, role and server-list SDK, web page, device info
		PluginImpl.getInstance().login();
		// Pumps the main looper for 1.5 s of real time, so login's posted callbacks run before the
		// role data and the payment.
		idle(1500);
		PlatformData.getInstance().setGameData("{\"serverId\":\"1\",\"serverName\":\"East\",\"roleId\":\"r1\",\"roleName\":\"Ann\",\"roleLevel\":\"3\"}");
		PluginImpl.getInstance().pay(6f, "p1", "Gems", "60 gems", "6", "60", "", "", 6);
		XSDKModule.getInstance().init(activity, (module, func, json) -> System.out.println("Module " + module + "." + func + ": " + json));
		XSDKHandler.getInstance().init("app1", "key1");
		Map<String, Object> role = new HashMap<String, Object>();
		role.put("yz_game_id", "g1");
		role.put("opid", "op1");
		role.put("opgameid", "0");
		role.put("osdk_user_id", "u1");
		role.put("server_id", "1");
		role.put("role_id", "r1");
		role.put("role_name", "Ann");
		role.put("level", "3");
		role.put("vip_grade", "1");
		// The role's creation time in epoch milliseconds, as text.
		role.put("roleCreateTime", String.valueOf(System.currentTimeMillis()));
		XSDKHandler.getInstance().queryServers(role);
		XSDKHandler.getInstance().createRole(role);
		// Gives createRole's work two seconds of pumping before queryRoles asks for the roles.
		idle(2000);
		XSDKHandler.getInstance().queryRoles(role);
		Map<String, String> user = new HashMap<String, String>();
		user.put("gameId", "g1");
		user.put("roleId", "r1");
		H5SDK.getInstance().open(user, "http://page.example/h5", activity);
		System.out.println("Web page showing: " + Config.isMainViewShowing);
		// Consent is set before DeviceInfo.toJson, so the printed report includes the fields that
		// need it.
		AnalysisSDK.getInstance().isHttpReport = true;
		System.out.println("Device: " + DeviceInfo.getInstance().toJson(activity));
		// The id SDK is initialised before the id is read on the next line.
		OpenIdSDK.getInstance().initElvanoId(activity, false);
		System.out.println("Device id: " + OpenIdSDK.getInstance().getElvanoId(activity));
		// Final pumping, on both the fake clock and real time, so late callbacks print before the
		// server stops.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		idle(2000);
		StandInServer.stop();
	}

	/**
	 * Runs every task due on the paused main looper, then sleeps 50 ms, until millis of real time
	 * have passed. For example, 1500 ms gives about 30 rounds. Posted callbacks run here on the
	 * test thread.
	 */
	private static void idle(long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Returns the argument of the first recorded Lua call named name. Each entry of CALLS holds
	 * the name at index 0 and the argument at index 1. Wait.until repeats the scan until it finds
	 * one. The one-element array carries the answer out of the lambda. If the name was recorded
	 * more than once, the earliest entry wins.
	 */
	private static String waitLua(String name) throws Exception {
		String[] answer = new String[1];
		Wait.until(() -> {
			for (String[] call : Cocos2dxLuaJavaBridge.CALLS) {
				if (call[0].equals(name)) {
					answer[0] = call[1];
					return true;
				}
			}
			return false;
		});
		return answer[0];
	}
}
