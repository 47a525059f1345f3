/*
 * Runs DeviceInfo under Robolectric against shadowed system services and a local test server,
 * checking each report it builds: the full device report, the behaviour report, the monitor
 * report, the network report and the funnel ids. setUp stores a known ANDROID_ID, turns reporting
 * consent off and clears the singleton's cached fields through reset. That gives every test the
 * same starting state, and each test switches consent on itself when it wants full reports.
 * Several tests wait with Wait.until because the network and advertising-id readings arrive on
 * other threads.
 */
package com.elvano.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import com.elvano.analysis.internal.DeviceInfo;
import com.elvano.openid.base.OpenIdSDK;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;
import testutil.Wait;

/** The device reports DeviceInfo builds for the analysis SDK, as its callers ask for them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
	/**
	 * device_id is expected as "0_" + this id + "_0", and new_device_id as the bare id.
	 */
	private static final String ANDROID_ID = "a1b2c3d4e5f60718";
	private static final String HOST = "analysis.vendor.example";
	private Application app;
	private DeviceInfo info;
	private TelephonyManager tm;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		app = RuntimeEnvironment.getApplication();
		tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
		// false means no consent; reports then carry only their unconsented fields, as
		// withoutConsentOnlyUnconsentedFieldsAreSent checks.
		AnalysisSDK.getInstance().isHttpReport = false;
		info = DeviceInfo.getInstance();
		reset();
	}

	@After
	public void tearDown() {
		StandInServer.stop();
	}

	/** The instance lives for the whole process and keeps what it read: give each test a fresh one's state. */
	private void reset() throws Exception {
		// Only instance String and Context fields are touched, so the cached readings and the
		// context are cleared while static state and fields of other types are kept.
		for (Field f : DeviceInfo.class.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && (f.getType() == String.class || f.getType() == Context.class)) {
				f.setAccessible(true);
				// netDbm and mIsSimulator get "0" and "" instead of null;
				// isSimulatorIsDecidedOnceThereIsAContext expects "" before any context, which
				// relies on this.
				f.set(info, f.getName().equals("netDbm") ? "0" : f.getName().equals("mIsSimulator") ? "" : null);
			}
		}
	}

	@Test
	public void toJsonAndToJson2WithConsentReadTheDevice() throws Exception {
		AnalysisSDK.getInstance().isHttpReport = true;
		Settings.Global.putString(app.getContentResolver(), "device_name", "Mia's phone");
		// Registers 1000 total, 300 free and 250 available blocks. The report uses the available
		// count, so with 4096-byte blocks the expected sizes are 4,096,000 and 1,024,000 bytes,
		// each passed through Formatter.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 250);
		ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
		// 4L << 30 is 4,294,967,296 bytes (4 GiB), and 1L << 30 below is 1 GiB available.
		mem.totalMem = 4L << 30;
		mem.availMem = 1L << 30;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mem);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		shadowOf(tm).setNetworkOperatorName("Carrier");
		shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57);

		JSONObject j = new JSONObject(info.toJson(app));
		assertEquals("0_" + ANDROID_ID + "_0", j.getString("device_id"));
		assertEquals(ANDROID_ID, j.getString("new_device_id"));
		assertEquals("Mia's phone", j.getString("device_name"));
		// The cookie is 32 lowercase hex digits, the same shape md5Decode32 gives.
		assertTrue(j.getString("device_cookie").matches("[0-9a-f]{32}"));
		assertEquals(Build.VERSION.RELEASE, j.getString("os"));
		assertEquals("com.obsatix.king", j.getString("package_name"));
		assertEquals("1.0", j.getString("version"));
		assertEquals(Build.MODEL, j.getString("model"));
		assertEquals(Build.MANUFACTURER, j.getString("factory"));
		assertTrue(j.getString("resolution").matches("\\d+\\*\\d+"));
		assertEquals(Formatter.formatFileSize(app, 1000L * 4096), j.getString("total_disk_size"));
		assertEquals(Formatter.formatFileSize(app, 250L * 4096), j.getString("available_disk_size"));
		assertEquals(Formatter.formatFileSize(app, 4L << 30), j.getString("total_mem_size"));
		assertEquals(Formatter.formatFileSize(app, 1L << 30), j.getString("available_mem_size"));
		assertEquals("WIFI", j.getString("net_type"));
		assertEquals("Carrier", j.getString("net_operator"));
		assertEquals("57", j.getString("battery_remain"));
		assertEquals("1", j.getString("is_notify"));
		assertEquals("0", j.getString("jailbreak"));
		assertFalse(j.getString("idfv").isEmpty());

		// toJson2 must reuse the device id and idfv from toJson, so both reports name one device.
		JSONObject j2 = new JSONObject(info.toJson2(app));
		assertEquals("0_" + ANDROID_ID + "_0", j2.getString("device_id"));
		assertEquals("collect_sdk_behavior_data", j2.getString("tag"));
		assertEquals("1.0", j2.getString("game_version"));
		assertEquals(j.getString("idfv"), j2.getString("idfv"));
	}

	@Test
	public void withoutConsentOnlyUnconsentedFieldsAreSent() throws Exception {
		JSONObject j = new JSONObject(info.toJson(app));
		// Without consent, toJson holds idfv alone and toJson2 holds the twelve fields listed,
		// none of them a device id.
		assertEquals(new HashSet<>(Arrays.asList("idfv")), keys(j));
		JSONObject j2 = new JSONObject(info.toJson2(app));
		assertEquals(new HashSet<>(Arrays.asList("idfv", "timestamp", "country", "city", "language_device", "game_version",
				"language_sys", "client_ip", "ad_id", "ad_agent", "ad_source", "tag")), keys(j2));
		JSONObject net = new JSONObject(info.toJsonNetData(app));
		assertEquals("collect_sdk_network_info", net.getString("tag"));
		// The network report keeps its tag but leaves out device_id until consent is given.
		assertFalse(net.has("device_id"));
		assertEquals(new HashSet<>(Arrays.asList("create_time")), keys(new JSONObject(info.toMonitorJson(app))));
	}

	@Test
	public void toMonitorJsonWithConsent() throws Exception {
		AnalysisSDK.getInstance().isHttpReport = true;
		shadowOf(tm).setSimOperator("46001");
		JSONObject j = new JSONObject(info.toMonitorJson(app));
		assertEquals("King", j.getString("app_name"));
		assertEquals("com.obsatix.king", j.getString("app_packet_name"));
		assertEquals("1.0", j.getString("app_ver"));
		assertEquals(Build.MODEL, j.getString("machine"));
		assertEquals(Build.BRAND, j.getString("brand"));
		assertEquals("46001", j.getString("mnc"));
		assertEquals("127.0.0.1:" + System.getProperty("http.proxyPort"), j.getString("proxy_info"));
		assertEquals("0", j.getString("is_simulator"));
		assertEquals(Build.VERSION.RELEASE, j.getString("system_version"));
		// Ten characters means epoch seconds (1,700,000,000 has ten digits); milliseconds would
		// have thirteen.
		assertEquals(10, j.getString("create_time").length());
	}

	@Test
	public void getNetWorkConfigFillsToJsonNetData() throws Exception {
		AnalysisSDK.getInstance().isHttpReport = true;
		AtomicBoolean done = new AtomicBoolean();
		// The callback can fire before ip_out is filled, so the test waits for both.
		info.getNetWorkConfig(app, HOST, () -> done.set(true));
		Wait.until(done::get);
		Wait.until(() -> new JSONObject(info.toJsonNetData(app)).has("ip_out"));

		JSONObject j = new JSONObject(info.toJsonNetData(app));
		assertEquals("0_" + ANDROID_ID + "_0", j.getString("device_id"));
		JSONArray ping = new JSONArray(j.getString("ping_info"));
		assertEquals(HOST, ping.getJSONObject(0).getString("host"));
		assertTrue(ping.getJSONObject(0).getString("data").contains("10 packets transmitted"));
		assertEquals("8.8.8.8", ping.getJSONObject(1).getString("host"));
		JSONObject ip = new JSONObject(j.getString("ip_info"));
		assertEquals("127.0.0.1", ip.getString("ip"));
		assertEquals("loopback", ip.getString("scope"));
		assertEquals("127.0.0.1", j.getString("ip_out"));
		// routings only has to parse as a JSON array, because its entries depend on the machine
		// running the test.
		new JSONArray(j.getString("routings"));
	}

	@Test
	public void getNewNetWorkConfigHandsThePingsToTheCallback() throws Exception {
		AnalysisSDK.getInstance().isHttpReport = true;
		AtomicReference<String> result = new AtomicReference<>();
		// This variant hands the ping results to the callback instead of storing them, so
		// ping_info stays out of the network report while ip_info is still filled.
		info.getNewNetWorkConfig(app, HOST, result::set);
		Wait.until(() -> result.get() != null);

		JSONArray ping = new JSONArray(result.get());
		assertEquals(HOST, ping.getJSONObject(0).getString("host"));
		// The trailing space matches the tenth reply only, not icmp_seq=100 or later.
		assertTrue(ping.getJSONObject(0).getString("data").contains("icmp_seq=10 "));
		JSONObject j = new JSONObject(info.toJsonNetData(app));
		assertFalse(j.has("ping_info"));
		assertTrue(j.has("ip_info"));
	}

	@Test
	public void toJsonFunnelCarriesTheDeviceIds() throws Exception {
		// The project id and the fingerprint-service id are created first, so the funnel has both
		// to copy.
		OpenIdSDK.getInstance().initElvanoId(app, false);
		OpenIdSDK.getInstance().initShumeiId(app, "1001");
		String elvanoId = OpenIdSDK.getInstance().getElvanoId(app);
		String shumeiId = OpenIdSDK.getInstance().getShumeiId(app);
		assertFalse(elvanoId.isEmpty());
		assertFalse(shumeiId.isEmpty());

		JSONObject f = info.toJsonFunnel(app, new JSONObject());
		assertEquals("Android", f.getString("os_type"));
		assertEquals(AnalysisSDK.getInstance().getVersion(), f.getString("client_version"));
		// device_id is a nested JSON object sent as text, and the project id appears in it as both
		// elvano_id and client_id.
		JSONObject ids = new JSONObject(f.getString("device_id"));
		assertEquals(elvanoId, ids.getString("elvano_id"));
		assertEquals(elvanoId, ids.getString("client_id"));
		assertEquals(shumeiId, ids.getString("shumei_id"));
		assertEquals(ANDROID_ID, ids.getString("android_id"));
		assertTrue(ids.getString("fingerprint_id").matches("[0-9a-f]{32}"));
		// the advertising id comes back later from the ad-id service, for the next report
		Wait.until(() -> !new JSONObject(info.toJsonFunnel(app, new JSONObject()).getString("device_id"))
				.optString("google_id").isEmpty());
	}

	@Test
	public void isSimulatorIsDecidedOnceThereIsAContext() throws Exception {
		ShadowBuild.setFingerprint("generic/sdk_gphone64/emu64:14/UE1A/1:userdebug/dev-keys");
		// Before setContext there is nothing to decide with, so the answer is empty even for an
		// emulator fingerprint.
		assertEquals("", info.isSimulator());
		info.setContext(app);
		assertEquals("1", info.isSimulator());

		reset();
		ShadowBuild.setFingerprint("acme/phone/phone:14/UQ1A/7:user/release-keys");
		info.setContext(app);
		assertEquals("0", info.isSimulator());
		// Once decided, the answer stays: an emulator-like model set after the decision still
		// gives "0".
		ShadowBuild.setModel("Android SDK built for x86 Emulator");
		assertEquals("0", info.isSimulator());
	}

	@Test
	public void md5Decode32GivesLowercaseHexAndEmptyForEmpty() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", info.md5Decode32("abc"));
		// Empty input gives an empty string, not the digest of empty text.
		assertEquals("", info.md5Decode32(""));
	}

	@Test
	public void withoutContextReportsAreEmpty() throws Exception {
		AnalysisSDK.getInstance().isHttpReport = true;
		// Even with consent, a null context yields an empty object for each of the four reports.
		assertEquals("{}", info.toJson(null));
		assertEquals("{}", info.toJson2(null));
		assertEquals("{}", info.toMonitorJson(null));
		assertEquals("{}", info.toJsonNetData(null));
	}

	@Test
	public void emptyReadingsAreAskedAgainWhileFilledOnesAreKept() throws Exception {
		AnalysisSDK.getInstance().isHttpReport = true;
		JSONObject first = new JSONObject(info.toJson(app));
		// The shadowed telephony service has no operator name yet, so the first read is empty.
		assertEquals("", first.getString("net_operator"));
		shadowOf(tm).setNetworkOperatorName("Carrier");
		ShadowBuild.setModel("Pixel 9");

		JSONObject second = new JSONObject(info.toJson(app));
		assertEquals("Carrier", second.getString("net_operator"));
		// The model was cached on the first call, so changing Build.MODEL afterwards leaves it
		// unchanged, while the empty operator name is read again.
		assertEquals(first.getString("model"), second.getString("model"));
	}

	private static HashSet<String> keys(JSONObject j) {
		// Keys are collected into a set, so key order in the JSON text does not affect the
		// comparisons.
		HashSet<String> keys = new HashSet<>();
		j.keys().forEachRemaining(keys::add);
		return keys;
	}
}
