/*
 * Maps the platform's PlatformTmp hooks onto QuickSDK calls and turns SDK events back into
 * PlatformCallback results with numeric codes. A lazily created singleton reads its channel config
 * once in the constructor. init must run first: it stores the Activity that every later SDK call
 * uses and registers the notifiers before starting the SDK. Login and account switch send the uid
 * and token to PluginTools.loginVerify instead of reporting success directly. Payment first
 * fetches an order id asynchronously and only then builds role and order info for the SDK, and
 * role events push the current GameData the same way.
 */
package com.mellerel.forhuancheng;

import android.app.Activity;
import android.content.Intent;

import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.mellerel.bcore.platform.PlatformCallback;
import com.mellerel.bcore.platform.PlatformHandler;
import com.mellerel.bcore.platform.PlatformTmp;
import com.mellerel.bcore.platform.internal.PlatformData;
import com.mellerel.framework.constant.PreferenceTools;
import com.mellerel.framework.data.GameData;
import com.mellerel.framework.data.SdkConfig;
import com.elvano.bcore.base.BCoreLog;
import com.elvano.su.platform.utils.BaseTools;
import com.elvano.su.platform.utils.PluginTools;

import java.util.Map;

import org.json.JSONObject;

public class PluginImpl extends PlatformTmp {
	private static PluginImpl instance = null;
	/**
	 * Key for this plugin's entry in SdkConfig, also passed to getOrderId. It equals this class's
	 * fully qualified name.
	 */
	private final static String JAR_NAME = "com.mellerel.forhuancheng.PluginImpl";
	private Map<String, String> mSdkConfig = null;
	/**
	 * Set only in init; until then every SDK call below receives null.
	 */
	private Activity mActivity = null;

	public static PluginImpl getInstance() {
		// Locking on the class makes concurrent first calls create a single instance.
		synchronized (PluginImpl.class) {
			if (null == instance) {
				instance = new PluginImpl();
			}
		}
		return instance;
	}

	private PluginImpl() {
		mSdkConfig = SdkConfig.getInstance().getMapByName(JAR_NAME);
	}

	@Override
	public void init(Activity activity) {
		mActivity = activity;
		BCoreLog.d("init start");
		// Notifiers are registered after Sdk.onCreate and before Sdk.init, so they are in place
		// for any result init reports.
		Sdk.getInstance().onCreate(mActivity);
		initCallback();
		// productcode and productkey come from the config map read in the constructor.
		Sdk.getInstance().init(mActivity, mSdkConfig.get("productcode"), mSdkConfig.get("productkey"));
	}

	public void initCallback() {
		QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
			@Override
			public void onSuccess() {
				BCoreLog.d("init success");
				// On success, the isRead preference is stored and PA status is checked before the
				// platform gets code 1.
				PreferenceTools.saveBoolean(mActivity, "isRead", true);
				PlatformHandler.getInstance().checkPAStatus(null);
				PlatformCallback.getInstance().initResult("init success", 1);
			}

			@Override
			public void onFailed(String statusCode, String message) {
				BCoreLog.d("init failed");
				// Failure message has the form init failed|statusCode|message and is reported with
				// code -10014.
				PlatformCallback.getInstance().initResult("init failed|" + statusCode + "|" + message, -10014);
			}
		});

		QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
			@Override
			public void onSuccess(UserInfo info) {
				BCoreLog.d("login success");
				BCoreLog.d("userInfo:" + info.getUID());
				// Login success is not reported here; the uid and token are packed as userid and
				// access_token and sent for verification.
				JSONObject paramObj = PluginBase.assembleLoginPlatformParam(info.getUID(), info.getToken());
				PluginTools.loginVerify(info.getUID(), paramObj);
			}

			@Override
			public void onCancel() {
				BCoreLog.d("login cancel");
				// Cancel reports -10105, while a login failure reports -10104 with the SDK status
				// code and message.
				PlatformCallback.getInstance().loginResult("login cancel", -10105);
			}

			@Override
			public void onFailed(String statusCode, String message) {
				BCoreLog.d("login failde |" + statusCode + "|" + message);
				PlatformCallback.getInstance().loginResult("login failde|" + statusCode + "|" + message, -10104);
			}

		});
		QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {

			@Override
			public void onSuccess() {
				BCoreLog.d("logout success|");
				// A plain logout reports type 109, whereas a successful account switch reports
				// 110.
				PlatformCallback.getInstance().logoutResult("logout success", 1, 109);
			}

			@Override
			public void onFailed(String error, String message) {
				BCoreLog.d("logout failed|" + error + "|" + message);
				PlatformCallback.getInstance().logoutResult("logout failed|" + error + "|" + message, -10304, 109);
			}
		});
		QuickSDK.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier() {

			public void onSuccess(UserInfo info) {
				BCoreLog.d("Switch success");
				// A switch is reported as a logout first, and then the new account is verified
				// exactly like a normal login.
				PlatformCallback.getInstance().logoutResult("logout success", 1, 110);
				BCoreLog.d("userInfo:" + info.getUID());
				JSONObject paramObj = PluginBase.assembleLoginPlatformParam(info.getUID(), info.getToken());
				PluginTools.loginVerify(info.getUID(), paramObj);
			}

			// Switch failure and cancel are only logged, so the platform receives no callback for
			// them.
			public void onFailed(String error, String message) {
				BCoreLog.d("Switch onFailed|" + error + "|" + message);
			}

			public void onCancel() {
				BCoreLog.d("Switch onCancel");
			}
		});

		QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {

			public void onSuccess() {
				BCoreLog.d("exit success");
				// Code 103 means the SDK showed its own exit page, and -10404 marks an exit
				// failure.
				PlatformCallback.getInstance().exitResult("has exit page", 103);
			}

			public void onFailed(String error, String message) {
				BCoreLog.d("exit failde|" + error + "|" + message);
				PlatformCallback.getInstance().exitResult("exit failed|" + error + "|" + message, -10404);
			}

		});

		QuickSDK.getInstance().setPayNotifier(new PayNotifier() {

			public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
				// All three pay outcomes send the same message text; only the code differs: 1 for
				// success, -10204 for failure, -10206 for cancel.
				PlatformCallback.getInstance().payResult("onPaySuccess", 1);
			}

			public void onFailed(String cpOrderID, String message, String trace) {
				PlatformCallback.getInstance().payResult("onPaySuccess", -10204);
			}

			public void onCancel(String cpOrderID) {
				PlatformCallback.getInstance().payResult("onPaySuccess", -10206);
			}
		});
	}


	@Override
	public void login() {
		super.login();
		User.getInstance().login(mActivity);
	}

	@Override
	public void logout() {
		super.logout();
		User.getInstance().logout(mActivity);
	}


	@Override
	public void pay(float payParam, String productCode, String productName, String productDes, String productPrice, String mainPoint, String extraParam1, String extraParam2,
			int rmbParam) {
		super.pay(payParam, productCode, productName, productDes, productPrice, mainPoint, extraParam1, extraParam2, rmbParam);
		final GameData data = PlatformData.getInstance().getGameData().convert();
		// payParam is truncated to int. localPay runs only inside the order-id success callback,
		// so no SDK payment starts without a server order id.
		PluginTools.getOrderId(JAR_NAME, (int) payParam, rmbParam, productCode, productName, extraParam2, data, new BaseTools.IOrderIdSuccessCallBack() {
			public void onSuccess(String channel, String orderid) {
				// The opSid game value is preferred, with the plain server id as the fallback.
				String serverId = data.getData("opSid", data.getServerId());
				localPay(serverId, orderid, (int) payParam, productCode, productName, productDes, productPrice, mainPoint, data);
			}
		});
	}

	@Override
	public void exit() {
		// If the SDK offers its own exit dialog, the result comes later through the ExitNotifier;
		// otherwise 105 is reported at once.
		if (QuickSDK.getInstance().isShowExitDialog()) {
			Sdk.getInstance().exit(mActivity);
		} else {
			PlatformCallback.getInstance().exitResult("exit page", 105);
		}
	}


	@Override
	public void onStart() {
		super.onStart();
		// Each lifecycle hook calls the base first and then forwards to the Sdk with the Activity
		// stored in init.
		Sdk.getInstance().onStart(mActivity);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		Sdk.getInstance().onRestart(mActivity);
	}

	@Override
	public void onPause() {
		super.onPause();
		Sdk.getInstance().onPause(mActivity);
	}

	@Override
	public void onResume() {
		super.onResume();
		Sdk.getInstance().onResume(mActivity);
	}

	@Override
	public void onStop() {
		super.onStop();
		Sdk.getInstance().onStop(mActivity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Sdk.getInstance().onDestroy(mActivity);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Sdk.getInstance().onNewIntent(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Sdk.getInstance().onActivityResult(mActivity, requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		BCoreLog.d("onRequestPermissionsResult requestCode==" + requestCode);
		Sdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}


	@Override
	public void onLevelUp() {
		super.onLevelUp();
		// Only onCreateRole passes true; level-up and enter-game upload the same role data as
		// updates.
		uploadRole(false);
	}

	@Override
	public void onCreateRole() {
		super.onCreateRole();
		uploadRole(true);
	}

	@Override
	public void onEnterGame() {
		super.onEnterGame();
		uploadRole(false);
	}

	@Override
	public int getLogoutType() {
		// Fixed logout type this plugin reports to the platform.
		return 114;
	}


	/**
	 * Copies the current GameData into a GameRoleInfo and hands it to the SDK. Missing text fields
	 * default to 无, balance and create time default to 0, and VIP level defaults to 1.
	 */
	private void uploadRole(boolean isCreate) {
		GameData data = PlatformData.getInstance().getGameData().convert();
		String serverId = data.getData("opSid", data.getServerId());
		GameRoleInfo info = new GameRoleInfo();
		// A null server id becomes an empty string here, unlike localPay, which passes it
		// unchanged.
		info.setServerID(serverId != null ? serverId : "");
		info.setServerName(data.getServerName());
		info.setGameRoleName(data.getRoleName());
		info.setGameRoleID(data.getRoleId());
		info.setGameBalance(data.getData("balance", "0"));
		info.setVipLevel(data.getData("vip", "1"));
		info.setGameUserLevel(data.getRoleLevel());
		info.setPartyName(data.getData("partyname", "无"));
		info.setRoleCreateTime(data.getData("roleCreateTime", "0"));
		//extend
		info.setPartyId(data.getData("partyid", "无"));
		info.setGameRoleGender(data.getData("gender", "无"));
		info.setGameRolePower(data.getData("power", "无"));
		info.setPartyRoleId(data.getData("partyroleid", "无"));
		info.setPartyRoleName(data.getData("partyrolename", "无"));
		info.setProfessionId(data.getData("professionid", "无"));
		info.setProfession(data.getData("profession", "无"));
		info.setFriendlist(data.getData("friendlist", "无"));
		User.getInstance().setGameRoleInfo(mActivity, info, isCreate);
	}

	private void localPay(String serverId, String orderid, int payParam, String productCode, String productName, String productDes, String productPrice, String mainPoint, GameData data) {
		GameRoleInfo info = new GameRoleInfo();
		info.setServerID(serverId);
		info.setServerName(data.getServerName());
		info.setGameRoleName(data.getRoleName());
		info.setGameRoleID(data.getRoleId());
		// Defaults here differ from uploadRole: balance falls back to 无 and create time to 1.
		info.setGameBalance(data.getData("balance", "无"));
		info.setVipLevel(data.getData("vip", "1"));
		info.setGameUserLevel(data.getRoleLevel());
		info.setPartyName(data.getData("partyname", "无"));
		info.setRoleCreateTime(data.getData("roleCreateTime", "1"));
		info.setVipLevel(data.getData("vip", "1"));
		OrderInfo orderInfo = new OrderInfo();
		//设置cp透传字段
		orderInfo.setCpOrderID(orderid);
		orderInfo.setGoodsName(productName);
		// Count is the integer value of productPrice times payParam: a price of 10 with payParam 6
		// gives 60. A non-numeric price throws NumberFormatException inside the order-id callback.
		orderInfo.setCount(Integer.parseInt(productPrice) * payParam);
		orderInfo.setAmount(payParam);
		orderInfo.setGoodsID(productCode);
		orderInfo.setExtrasParams(orderid);
		orderInfo.setGoodsDesc(productDes);
		Payment.getInstance().pay(mActivity, orderInfo, info);
	}
}
