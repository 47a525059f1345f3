/*
 * Each test starts StandInServer and registers one listener on the PlatformCallback singleton that
 * appends every (action, code, msg, type) to results. It then builds an AppActivity, which already
 * reports an init result, and takes the PluginImpl singleton. The tests drive the plugin and the
 * QuickSDK singletons (User, Payment, QuickSDK), then read outcomes through last, which waits for
 * a result. tearDown resets the listener, the game data, the exit-dialog flag and the server,
 * since all of them are shared singletons that would otherwise carry over into the next test.
 */
package com.mellerel.forhuancheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.AssetManager;

import com.mellerel.bcore.platform.PlatformCallback;
import com.mellerel.bcore.platform.PlatformHandler;
import com.mellerel.bcore.platform.internal.PlatformData;
import com.mellerel.framework.data.SdkConfig;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer;
import testutil.Wait;

/** The channel plug-in's jobs, run as the game drives PluginImpl, read from what PlatformCallback delivers. */
@RunWith(RobolectricTestRunner.class)
public class PluginImplTest {
	/**
	 * Role data as the game sets it: opSid is expected as the channel ServerID, while serverId and
	 * roleId start the cp order id, and serverId becomes the ServerID when opSid is absent.
	 */
	private static final String ROLE = "{\"serverId\":\"s1\",\"opSid\":\"op7\",\"serverName\":\"East\",\"roleId\":\"r9\","
			+ "\"roleName\":\"Ann\",\"roleLevel\":\"12\",\"vip\":\"3\"}";

	/**
	 * Being a record, Result compares all four fields, so assertEquals against a built Result
	 * checks action, code, msg and type together.
	 */
	record Result(String action, int code, String msg, int type) {
	}

	private final List<Result> results = new ArrayList<Result>();
	private AppActivity activity;
	private PluginImpl plugin;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		// Registered before the activity is built, because building it already reports init and
		// that report would otherwise be lost.
		PlatformCallback.getInstance().setListener((action, code, msg, type) -> results.add(new Result(action, code, msg, type)));
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		plugin = PluginImpl.getInstance();
	}

	@After
	public void tearDown() {
		PlatformCallback.getInstance().setListener(null);
		PlatformData.getInstance().setGameData(null);
		QuickSDK.getInstance().setShowExitDialog(false);
		StandInServer.stop();
	}

	/**
	 * Wait.until runs the main looper until a matching result exists, or throws an AssertionError
	 * after 10 s; the loop then keeps the last match, so the newest of several results for one
	 * action wins.
	 */
	private Result last(String action) throws Exception {
		Wait.until(() -> results.stream().anyMatch(r -> r.action.equals(action)));
		Result found = null;
		for (Result r : results) {
			found = r.action.equals(action) ? r : found;
		}
		return found;
	}

	private String login() throws Exception {
		// Cleared first so that last("login") cannot return a login result from earlier in the
		// test.
		results.clear();
		plugin.login();
		Result login = last("login");
		// The msg is the failure message, so a failed login shows the plugin's text; on success
		// msg is JSON carrying the uid.
		assertEquals(login.msg, 1, login.code);
		return new JSONObject(login.msg).getString("uid");
	}

	@Test
	public void initFromAppActivitySavesIsReadAndReportsSuccess() throws Exception {
		// No init call here: setUp's activity build has already reported it.
		assertEquals(1, last("init").code);
		boolean[] read = {false};
		// The flag is asserted straight after the call, so the callback must have run before
		// checkPAStatus returns.
		PlatformHandler.getInstance().checkPAStatus(isRead -> read[0] = isRead);
		assertTrue(read[0]);
	}

	@Test
	public void loginVerifiesTheChannelUserWithThePlatform() throws Exception {
		assertTrue(login().matches("\\d+"));
	}

	@Test
	public void switchAccountLogsOutWithType110ThenVerifiesTheNewUser() throws Exception {
		String before = login();
		results.clear();
		User.getInstance().switchAccount(activity);
		Result login = last("login");
		// The logout with type 110 must be the very first result after the clear, ahead of the new
		// login.
		assertEquals(new Result("logout", 1, "logout success", 110), results.get(0));
		assertEquals(1, login.code);
		assertNotEquals(before, new JSONObject(login.msg).getString("uid"));
	}

	@Test
	public void logoutReportsType109() throws Exception {
		results.clear();
		plugin.logout();
		assertEquals(new Result("logout", 1, "logout success", 109), last("logout"));
	}

	@Test
	public void payFetchesOrderIdAndBuildsTheOrderFromRoleData() throws Exception {
		login();
		PlatformData.getInstance().setGameData(ROLE);
		// Asks for a pay without a prior order; the code the test expects is -10204, and the order
		// and role still reach Payment.
		plugin.pay(6f, "p10", "Gems", "60 gems", "10", "", "", "x2", 6);
		assertEquals(-10204, last("pay").code);
		OrderInfo order = Payment.getInstance().getOrder();
		// The cp order id is serverId-roleId-productId followed by a varying suffix, for example
		// s1-r9-p10-..., and it is also sent as the extras.
		assertTrue(order.getCpOrderID(), order.getCpOrderID().startsWith("s1-r9-p10-"));
		assertEquals(order.getCpOrderID(), order.getExtrasParams());
		assertEquals("p10", order.getGoodsID());
		assertEquals(60, order.getCount());
		assertEquals(6.0, order.getAmount(), 0);
		GameRoleInfo role = Payment.getInstance().getRole();
		assertEquals("op7", role.get("ServerID"));
		assertEquals("Ann", role.get("GameRoleName"));
		assertEquals("3", role.get("VipLevel"));

		results.clear();
		// Payment answers cancelled only for the next order, and the code then expected is -10206.
		Payment.getInstance().setNextAnswer(Payment.CANCELLED);
		plugin.pay(1f, "p1", "Gem", "1 gem", "10", "", "", "", 1);
		assertEquals(-10206, last("pay").code);
		// A new order id on the second pay shows that each pay gets an id of its own.
		assertNotEquals(order.getCpOrderID(), Payment.getInstance().getOrder().getCpOrderID());
	}

	@Test
	public void exitReports105WithoutChannelDialogAnd103ThroughIt() throws Exception {
		plugin.exit();
		assertEquals(105, last("exit").code);

		results.clear();
		// With the channel dialog enabled, exit reports nothing by itself (checked at once); only
		// the dialog's positive button produces the 103 result.
		QuickSDK.getInstance().setShowExitDialog(true);
		plugin.exit();
		assertTrue(results.isEmpty());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(103, last("exit").code);
	}

	@Test
	public void roleReportsSendTheRoleOnCreateEnterAndLevelUp() throws Exception {
		PlatformData.getInstance().setGameData(ROLE);
		plugin.onCreateRole();
		GameRoleInfo created = User.getInstance().getGameRoleInfo();
		assertTrue(User.getInstance().isRoleCreated());
		assertEquals("op7", created.get("ServerID"));
		assertEquals("r9", created.get("GameRoleID"));
		assertEquals("12", created.get("GameUserLevel"));
		// ROLE has no party field, so "无" is the value expected in its place.
		assertEquals("无", created.get("PartyName"));

		plugin.onEnterGame();
		// onEnterGame and onLevelUp send the role with the created flag cleared.
		assertFalse(User.getInstance().isRoleCreated());

		// The level is raised to 13 and opSid removed, so ServerID must fall back to serverId s1.
		PlatformData.getInstance().setGameData(ROLE.replace("\"12\"", "\"13\"").replace("\"opSid\":\"op7\",", ""));
		plugin.onLevelUp();
		assertFalse(User.getInstance().isRoleCreated());
		assertEquals("13", User.getInstance().getGameRoleInfo().get("GameUserLevel"));
		assertEquals("s1", User.getInstance().getGameRoleInfo().get("ServerID"));
	}

	@Test
	public void assetsActivityIsReadFromForhcsdkXml() throws Exception {
		assertEquals(AppActivity.class.getName(), PluginBase.getAssetsActivity(activity));

		// another param before the game activity's entry
		File apk = new File(activity.getCacheDir(), "assets.apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("assets/forhcsdk.xml"));
			zip.write(("<config><param name=\"other\" value=\"x\"></param>"
					+ "<param name=\"gameActName\" value=\"a.Game\" /></config>").getBytes(StandardCharsets.UTF_8));
		}
		// The AssetManager constructor and addAssetPath are not in the public SDK, so reflection
		// builds an asset manager over the zip's assets folder.
		AssetManager assets = AssetManager.class.getConstructor().newInstance();
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
		// The wrapper swaps in only the assets; everything else still comes from the real
		// activity.
		assertEquals("a.Game", PluginBase.getAssetsActivity(new ContextWrapper(activity) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		}));
	}

	@Test
	public void emptyProductKeyFailsInitWithMinus10014() throws Exception {
		Map<String, String> config = SdkConfig.getInstance().getMapByName(PluginImpl.class.getName());
		// put returns the previous key, which the finally block restores; the map is shared, so
		// leaving it empty would break init in later tests.
		String key = config.put("productkey", "");
		try {
			results.clear();
			// A second activity build runs init again, now with the empty key.
			Robolectric.buildActivity(AppActivity.class).setup();
			assertEquals(-10014, last("init").code);
		} finally {
			config.put("productkey", key);
		}
	}

	@Test
	public void cancelledOrFailedLoginIsReportedWithoutVerify() throws Exception {
		results.clear();
		User.getInstance().setNextAnswer(User.CANCEL);
		plugin.login();
		User.getInstance().setNextAnswer(User.FAIL);
		plugin.login();
		// Counted without waiting: the cancel and fail answers must arrive synchronously, and only
		// those two results may appear, with no verify result after them.
		assertEquals(2, results.size());
		assertEquals(-10105, results.get(0).code);
		assertEquals(-10104, results.get(1).code);
	}

	@Test
	public void orderRefusedForUserNotSignedInReachesPayResult() throws Exception {
		PlatformData.getInstance().setGameData(ROLE);
		// No login in this test; the refused pay must leave the very same order object in Payment,
		// so no new order is built.
		OrderInfo before = Payment.getInstance().getOrder();
		results.clear();
		plugin.pay(6f, "p10", "Gems", "60 gems", "10", "", "", "", 6);
		Result pay = last("pay");
		assertEquals(-10204, pay.code);
		assertTrue(pay.msg, pay.msg.contains("not signed in"));
		assertSame(before, Payment.getInstance().getOrder());
	}
}
