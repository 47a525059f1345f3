/*
 * Validates calls from the game and hands each one to GSController on CustomExecutor, acting as
 * the single public entry point of the SDK. init stores the app id and key in GSConfig and sets
 * the base URL through Constant, so it must run first: most calls check GSConfig.checkConfig() and
 * fail with code -615 if it has not. Argument errors are reported with code -604 through the
 * caller's callback, or only logged where a call takes no callback. Validation runs on the calling
 * thread, and only the controller call runs on the executor. The role and last-login queries also
 * send an MD5 computed over a JSON object built from their request parameters.
 */
package com.elvano.gserver;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elvano.android.framework.crypt.Md5;
import com.elvano.android.framework.util.LogUtils;
import com.elvano.gserver.entity.GSGameRole;
import com.elvano.gserver.utils.Constant;
import com.elvano.gserver.utils.CustomExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton holding no request state; each request carries its data into the Runnable it queues.
 */
public class GServerSDK {

	/**
	 * Created lazily by getInstance and never reset.
	 */
	private static GServerSDK instance;
	/**
	 * Always true and sent to the controller by queryGameRoles and queryLastLogin; the other
	 * operations pass a literal true instead.
	 */
	private final boolean is_Mix = true;

	private GServerSDK() {
	}

	/**
	 * Synchronized so two threads that both see null on first use cannot create two instances.
	 */
	public static synchronized GServerSDK getInstance() {
		if (instance == null) {
			instance = new GServerSDK();
		}
		return instance;
	}

	/**
	 * Returns false and stores nothing when appId or appKey is null or empty, e.g. init("a", "",
	 * "x") gives false and leaves Constant untouched; urlType is passed on unchecked.
	 */
	public boolean init(String appId, String appKey, String urlType) {
		boolean isSuccess = false;
		if(!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
			GSConfig.getInstance().setAppId(appId);
			GSConfig.getInstance().setAppKey(appKey);
			
			// Runs only after both credentials are stored, so a failed init never changes the base
			// URL.
			Constant.initBaseUrl(urlType);
			
			isSuccess = true;
		}
		
		return isSuccess;
	}
	/**
	 * ワンタイムキャッシュ時間を設定する(秒)
	 * */
	public void setUpdateInterval(int updateIntervalSecond) {
		// Forwarded as is; the value is in seconds and is not range-checked here.
		GSController.getInstance().setUpdateInterval(updateIntervalSecond);
	}

	public void queryGameRoles(final Context context, final String gameId,
	        final String opId, final String opGameId, final String userId, final GSRolesCallBack callback) {
		// Fills an empty packageId and an empty JSONArray, which the full overload turns into a
		// null backColumns value.
		queryGameRoles(context, gameId, opId, opGameId, userId, "", new JSONArray(), callback);
	}

	/**
	 * ゲームアカウント情報クエリ
	 * 
	 * @param context
	 * @param gameId
	 *            ゲームID
	 * @param opId
	 *            調整者ID
	 * @param opGameId
	 *            調整IDのゲームID
	 * @param userId
	 *            ユーザID
	 * @param backColumn
	 * @param callback
	 *            コールバック
	 */
	public void queryGameRoles(final Context context, final String gameId,
	        final String opId, final String opGameId, final String userId, final String packageId, JSONArray backColumn, final GSRolesCallBack callback) {
		// Without a callback there is no way to report failure, so the call only logs and does
		// nothing.
		if (callback == null) {
			LogUtils.e("callback is null");
			return;
		}
		// Config is checked before the arguments, so an uninitialized SDK reports -615 even when
		// context or ids are also missing.
		if (!GSConfig.getInstance().checkConfig()) {
			LogUtils.e("uninitialized");
			callback.onFailure(-615, "uninitialized");
			return;
		}
		if (context == null) {
			LogUtils.e("context is null");
			callback.onFailure(-604,
			        "context is null");
			return;
		}

		if (TextUtils.isEmpty(gameId)) {
			LogUtils.e("gameId is empty");
			callback.onFailure(-604,
			        "gameId is empty");
			return;
		}
		if (TextUtils.isEmpty(opId)) {
			LogUtils.e("opId is empty");
			callback.onFailure(-604, "opId is empty");
			return;
		}
		if (TextUtils.isEmpty(userId)) {
			LogUtils.e("userId is empty");
			callback.onFailure(-604,
			        "userId is empty");
			return;
		}

		// A null opGameId is only logged; the query still goes ahead with null.
		if (opGameId == null) {
			LogUtils.e("opGameId is empty");
		}
		
		// Stays null for both a null and an empty array, so those two cases produce the same
		// request and the same hash.
		String backJson = null;
		if(backColumn != null && backColumn.length() > 0) {
			backJson = backColumn.toString();
			LogUtils.d("backJson:" + backJson);
		}
		// If building the JSON or hashing throws, md5 stays null and the query is still sent with
		// a null hash.
		String md5 = null;
		try {
			JSONObject root = new JSONObject();
			root.put("gameId", gameId);
			root.put("opId", opId);
			root.put("opGameId", opGameId);
			root.put("userId", userId);
			// The hash input always carries isMix true, matching the is_Mix field sent alongside
			// it.
			root.put("isMix", true);
			root.put("packageId", packageId);
			root.put("backColumns", backJson);
			String content = root.toString();
			md5 = Md5.getMD5(content);
			LogUtils.d("md5:" + md5);
		} catch (Exception e) {
			LogUtils.e("queryGameRoles,md5 is empty");
		}

		// Final copies are needed because the anonymous Runnable can capture only final locals.
		final String finalBackJson = backJson;
		final String finalMd5 = md5;
		CustomExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// The controller takes userId before opGameId, the reverse of this method's
				// parameter order.
				GSController
				        .getInstance()
				        .queryGameRoles(context, gameId, opId, userId, opGameId,
				                is_Mix, finalMd5, packageId, finalBackJson, callback);
			}
		});
	}

	/**
	 * The private overload's is_Mix argument is set to true here, though that overload forwards a
	 * literal true regardless.
	 */
	public void createRole(final Context context, final long createTime,
	        final GSGameRole gameRole) {
		createRole(context, createTime, true, gameRole);
	}

	/**
	 * 建立角色
	 * 
	 * @param context
	 * @param createTime
	 *            建立角色的時間
	 * @param gameRole
	 *            遊戲中角色資訊
	 */
	private void createRole(final Context context, final long createTime,
	        final boolean is_Mix, final GSGameRole gameRole) {
		// On failure checkParams only logs, so the caller gets no signal that nothing was sent.
		if (checkParams(context, gameRole)) {
			// Seconds since the epoch, the unit the value is reduced to below.
			long now = System.currentTimeMillis() / 1000;
			long time = createTime;
			// Zero or a negative createTime means "now", so callers may pass 0 when they have no
			// time.
			if (time <= 0) {
				time = now;
			}
			// Logs the digit count, not the value, under the tag "result".
			Log.e("result", "createTime=" + ("" + time).length());
			// 13 digits means milliseconds; convert to seconds
			if (("" + time).length() == 13) {
				// Example: 1700000000123 has 13 digits and becomes 1700000000; a 10-digit seconds
				// value keeps its length and passes unchanged.
				time = time / 1000;
			}
			// Final copy for the Runnable, since time is reassigned above.
			final long finalCreateTime = time;

			CustomExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					GSController.getInstance().createRole(context, gameRole,
					        finalCreateTime, true);
				}
			});
		}
	}

	public void updateRole(final Context context, final GSGameRole gameRole) {
		updateRole(context, gameRole, true);
	}

	/**
	 * ゲームアカウント情報更新
	 * 
	 * @param context
	 * @param gameRole
	 *            ゲームロール情報
	 */
	private void updateRole(final Context context, final GSGameRole gameRole,
	        final boolean is_Mix) {
		// checkParams also rejects an empty roleId, so a role that passes it already has one.
		if (checkParams(context, gameRole)) {
			if (TextUtils.isEmpty(gameRole.getRoleId())) {
				LogUtils.e("roleId is empty");
				return;
			}

			// No callback exists for updates, so the result of the controller call is not reported
			// back here.
			CustomExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					GSController.getInstance().updateRole(context, gameRole,
					        true);
				}
			});
		}
	}

	public void deleteRole(final Context context, final GSGameRole gameRole,
	        final GSDeleteCallBack callback) {
		deleteRole(context, gameRole, true, callback);
	}

	/**
	 * ゲームロール削除
	 * 
	 * @param context
	 * @param gameRole
	 *            ゲームロール情報
	 * @param callback
	 */
	private void deleteRole(final Context context, final GSGameRole gameRole,
	        final boolean is_Mix, final GSDeleteCallBack callback) {
		// Applies the same checks as checkParams, in the same order, but reports each failure
		// through onComplete(false, code, message).
		if (callback == null) {
			LogUtils.e("callback is null");
			return;
		}
		if (!GSConfig.getInstance().checkConfig()) {
			LogUtils.e("uninitialized");
			callback.onComplete(false, -615,
			        "uninitialized");
			return;
		}
		if (context == null) {
			LogUtils.e("context is null");
			callback.onComplete(false, -604,
			        "context is null");
			return;
		}
		if (TextUtils.isEmpty(gameRole.getGameId())) {
			LogUtils.e("gameId is empty");
			callback.onComplete(false, -604,
			        "gameId is empty");
			return;
		}
		if (TextUtils.isEmpty(gameRole.getOpId())) {
			LogUtils.e("opId is empty");
			callback.onComplete(false, -604,
			        "opId is empty");
			return;
		}
		if (TextUtils.isEmpty(gameRole.getUserId())) {
			LogUtils.e("userId is empty");
			callback.onComplete(false, -604,
			        "userId is empty");
			return;
		}
		if (TextUtils.isEmpty(gameRole.getServerId())) {
			LogUtils.e("serverId is empty");
			callback.onComplete(false, -604,
			        "serverId is empty");
			return;
		}
		if (TextUtils.isEmpty(gameRole.getRoleId())) {
			LogUtils.e("roleId is empty");
			callback.onComplete(false, -604,
			        "roleId is empty");
			return;
		}

		// The callback goes to the controller, which reports the outcome of a request that passed
		// validation.
		CustomExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				GSController.getInstance().deleteRole(context, gameRole,
				        true, callback);
			}
		});
	}

	public void deleteRoleNew(final Context context,
	        final GSGameRole gameRole, final GSDeleteCallBack callback) {
		deleteRoleNew(context, gameRole, true, callback);
	}

	/**
	 * ゲームロール削除
	 */
	private void deleteRoleNew(final Context context,
	        final GSGameRole gameRole, final boolean is_Mix,
	        final GSDeleteCallBack callback) {
		// Validation matches deleteRole step for step; only the controller method called at the
		// end differs.
		if (callback == null) {
			LogUtils.e("callback is null");
			return;
		}
		if (!GSConfig.getInstance().checkConfig()) {
			LogUtils.e("uninitialized");
			callback.onComplete(false, -615,
			        "uninitialized");
			return;
		}
		if (context == null) {
			LogUtils.e("context is null");
			callback.onComplete(false, -604,
			        "context is null");
			return;
		}
		if (TextUtils.isEmpty(gameRole.getGameId())) {
			LogUtils.e("gameId is empty");
			callback.onComplete(false, -604,
			        "gameId is empty");
			return;
		}
		if (TextUtils.isEmpty(gameRole.getOpId())) {
			LogUtils.e("opId is empty");
			callback.onComplete(false, -604,
			        "opId is empty");
			return;
		}
		if (TextUtils.isEmpty(gameRole.getUserId())) {
			LogUtils.e("userId is empty");
			callback.onComplete(false, -604,
			        "userId is empty");
			return;
		}
		if (TextUtils.isEmpty(gameRole.getServerId())) {
			LogUtils.e("serverId is empty");
			callback.onComplete(false, -604,
			        "serverId is empty");
			return;
		}
		if (TextUtils.isEmpty(gameRole.getRoleId())) {
			LogUtils.e("roleId is empty");
			callback.onComplete(false, -604,
			        "roleId is empty");
			return;
		}

		CustomExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				GSController.getInstance().deleteRoleNew(context, gameRole,
				        true, callback);
			}
		});
	}

	public void enterGame(final Context context, final GSGameRole gameRole) {
		enterGame(context, gameRole, true);
	}

	/**
	 * ゲームキャラクタ入場ログ
	 * 
	 * @param context
	 * @param gameRole
	 *            ゲームキャラクタエンティティ類
	 */
	private void enterGame(final Context context, final GSGameRole gameRole,
	        final boolean is_Mix) {
		// Like updateRole, a failed check is only logged and no request is queued.
		if (checkParams(context, gameRole)) {
			CustomExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					GSController.getInstance().enterGame(context, gameRole,
					        true);
				}
			});
		}
	}

	/**
	 * ゾーンデータのクエリ
	 * 
	 * @param context
	 * @param gameId
	 *            ゲームID
	 * @param opId
	 *            調整者ID
	 * @param opGameId
	 *            調整IDのゲームID
	 * @param callback
	 *            コールバック
	 */
	public void queryGameServers(final Context context, final String gameId,
	                             final String opId, final String opGameId,
	                             final GServerCallBack callback) {
	    // Delegates with pageSize and pageNo of 0 and a null backColumns.
	    queryGameServers(context, gameId, opId, opGameId, 0, 0, callback, null);
	}

    public void queryGameServers(final Context context, final String gameId,
                                 final String opId, final String opGameId,
                                 final GServerCallBack callback, JSONArray backColumns) {
        // Passes 0 for both paging values and an empty packageId; backColumns may be null.
        queryGameServers(context, gameId, opId, opGameId, 0, 0, callback, backColumns);
    }

    /**
     * ゾーンデータのクエリ
     * 
     * @param context
     * @param gameId
     *            ゲームID
     * @param opId
     *            調整者ID
     * @param opGameId
     *            調整IDのゲームID
     * @param pageSize
     * @param pageNo
     * @param backColumns
     * @param callback
     *            コールバック
     */
    public void queryGameServers(final Context context, final String gameId,
                                 final String opId, final String opGameId, final int pageSize,
                                 final int pageNo, final GServerCallBack callback, JSONArray backColumns) {
    	// Supplies an empty packageId, so every shorter overload ends in the full version below.
    	queryGameServers(context, gameId, opId, opGameId, pageSize, pageNo, "", callback, backColumns);
    }
	
	/**
	 * ゾーンデータのクエリ
	 * 
	 * @param context
	 * @param gameId
	 *            ゲームID
	 * @param opId
	 *            調整者ID
	 * @param opGameId
	 *            調整IDのゲームID
	 * @param pageSize
	 * @param pageNo
	 * @param packageId
	 * @param backColumns
	 * @param callback
	 *            コールバック
	 */
	public void queryGameServers(final Context context, final String gameId,
	        final String opId, final String opGameId, final int pageSize,
	        final int pageNo, final String packageId, final GServerCallBack callback,
	        JSONArray backColumns) {
		// Unlike the role operations, this does not check GSConfig and does not validate opGameId;
		// only the callback, context, gameId and opId are required.
		if (callback == null) {
			LogUtils.e("callback is null, unable callback");
			return;
		}
		if (context == null) {
			callback.onFailure(-604,
			        "context is null");
			return;
		}
		if (TextUtils.isEmpty(gameId)) {
			callback.onFailure(-604,
			        "gameId is empty");
			return;
		}
		if (TextUtils.isEmpty(opId)) {
			callback.onFailure(-604, "opId is empty");
			return;
		}

		// A null or empty backColumns array becomes null; otherwise it is sent as its JSON text,
		// e.g. ["a","b"].
		String backJson = null;
		if (backColumns != null && backColumns.length() > 0) {
			backJson = backColumns.toString();
		}
		final String finalBackJson = backJson;
		CustomExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				GSController.getInstance().queryGameServers(context, gameId,
				        opId, opGameId, pageSize, pageNo, packageId, callback, finalBackJson);

			}
		});
	}
	
	
	/**
	 * 
	 * @param context
	 * @param gameId
	 *            ゲームID
	 * @param opId
	 *            調整者ID
	 * @param opGameId
	 *            調整IDのゲームID
	 * @param pageSize
	 * @param pageNo
	 * @param callback
	 *            コールバック
	 */
	public void queryRecoServers(final Context context, final String gameId,
	        final String opId, final String opGameId, final int pageSize,
	        final int pageNo, final String isCache, final String packageId, final GServerCallBack callback, JSONArray backColumns) {
		// Checks the same four values as queryGameServers; isCache and packageId are passed
		// through unchecked.
		if (callback == null) {
			LogUtils.e("callback is null, unable callback");
			return;
		}
		if (context == null) {
			callback.onFailure(-604,
			        "context is null");
			return;
		}
		if (TextUtils.isEmpty(gameId)) {
			callback.onFailure(-604,
			        "gameId is empty");
			return;
		}
		if (TextUtils.isEmpty(opId)) {
			callback.onFailure(-604, "opId is empty");
			return;
		}

		String backJson = null;
		if (backColumns != null && backColumns.length() > 0) {
			backJson = backColumns.toString();
		}
		final String finalBackJson = backJson;
		// The Runnable carries the same arguments as queryGameServers plus isCache, in the
		// controller's parameter order.
		CustomExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				GSController.getInstance().queryRecoServers(context, gameId,
				        opId, opGameId, pageSize, pageNo, isCache, packageId, callback, finalBackJson);

			}
		});
	}
	
	/**
	 * ゲームアカウント情報クエリ
	 * 
	 * @param context
	 * @param gameId
	 *            ゲームID
	 * @param opId
	 *            調整者ID
	 * @param opGameId
	 *            調整IDのゲームID
	 * @param userId
	 *            ユーザID
	 * @param packageId
	 *            游戏包ID
	 * @param backColumn
	 * @param callback
	 *            コールバック
	 */
	public void queryLastLogin(final Context context, final String gameId,
	        final String opId, final String opGameId, final String userId, final String packageId, 
	        JSONArray backColumn, final GSRolesCallBack callback) {
		// Follows queryGameRoles step by step, so both queries build their hashes the same way for
		// the same arguments.
		if (callback == null) {
			LogUtils.e("queryLastLogin：callback is null");
			return;
		}
		if (!GSConfig.getInstance().checkConfig()) {
			LogUtils.e("uninitialized");
			callback.onFailure(-615, "uninitialized");
			return;
		}
		if (context == null) {
			LogUtils.e("context is null");
			callback.onFailure(-604,
			        "context is null");
			return;
		}

		if (TextUtils.isEmpty(gameId)) {
			LogUtils.e("gameId is empty");
			callback.onFailure(-604,
			        "gameId is empty");
			return;
		}
		if (TextUtils.isEmpty(opId)) {
			LogUtils.e("opId is empty");
			callback.onFailure(-604, "opId is empty");
			return;
		}
		if (TextUtils.isEmpty(userId)) {
			LogUtils.e("userId is empty");
			callback.onFailure(-604,
			        "userId is empty");
			return;
		}

		// As in queryGameRoles, a null opGameId is logged but does not stop the request.
		if (opGameId == null) {
			LogUtils.e("opGameId is empty");
		}

		String backJson = null;
		if (backColumn != null && backColumn.length() > 0) {
			backJson = backColumn.toString();
		}
		// Left null if building or hashing throws; the request is still queued with that null.
		String md5 = null;
		try {
			JSONObject root = new JSONObject();
			root.put("gameId", gameId);
			root.put("opId", opId);
			root.put("opGameId", opGameId);
			root.put("userId", userId);
			root.put("isMix", true);
			root.put("packageId", packageId);
			root.put("backColumns", backJson);
			String content = root.toString();
			md5 = Md5.getMD5(content);
		} catch (Exception e) {
			LogUtils.e("queryLastLogin,md5 is empty");
		}

		final String finalBackJson = backJson;
		final String finalMd5 = md5;
		CustomExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Sends userId before opGameId, matching the controller's order rather than this
				// method's.
				GSController.getInstance().queryLastLogin(context, gameId,
				        opId, userId, opGameId, is_Mix, finalMd5, packageId, finalBackJson, callback);
			}
		});
	}

	public String getVersion() {
		// The version string is fixed in code and unaffected by init.
		return "2.3.1";
	}

	// ============================== 以下是内部相关方法
	private boolean checkParams(final Context context, final GSGameRole gameRole) {
		if (!GSConfig.getInstance().checkConfig()) {
			LogUtils.e("uninitialized");
			return false;
		}
		if (context == null) {
			LogUtils.e("context is null");
			return false;
		}
		if (TextUtils.isEmpty(gameRole.getGameId())) {
			LogUtils.e("gameId is empty");
			return false;
		}
		if (TextUtils.isEmpty(gameRole.getOpId())) {
			LogUtils.e("opId is empty");
			return false;
		}
		if (TextUtils.isEmpty(gameRole.getUserId())) {
			LogUtils.e("userId is empty");
			return false;
		}
		if (TextUtils.isEmpty(gameRole.getServerId())) {
			LogUtils.e("serverId is empty");
			return false;
		}
		if (TextUtils.isEmpty(gameRole.getRoleId())) {
			LogUtils.e("roleId is empty");
			return false;
		}
		return true;
	}

}
