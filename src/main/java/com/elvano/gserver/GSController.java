/*
 * Coordinates game server lists and per-user game role records between a remote service
 * (GSHttpsUtil), a local database (GSDBUtil) and a server-list cache (CacheUtils), and delivers
 * results through asynchronous callbacks. Server queries try the cache first, then fetch from the
 * network, save successful responses and fall back to the cache when the transport fails. The
 * recommended variant also merges a second response into the list. Role queries answer from
 * locally legal roles, refresh them from the service, rewrite the local rows, mark roles on the
 * servers the service lists and upload pending local changes. Role create, update, delete and
 * login-time calls write locally and then sync with the service, sharing a per-key timestamp map
 * and a static upload interval on the singleton.
 */
package com.elvano.gserver;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elvano.android.framework.util.LogUtils;
import com.elvano.gserver.entity.GSDBRole;
import com.elvano.gserver.entity.GSGameRole;
import com.elvano.gserver.entity.GSRespRoleResult;
import com.elvano.gserver.entity.GSRespServerAppointResult;
import com.elvano.gserver.entity.GSRespServerItem;
import com.elvano.gserver.entity.GSRespServerRecoResult;
import com.elvano.gserver.entity.GSRespServerResult;
import com.elvano.gserver.entity.GSResqRole;
import com.elvano.gserver.utils.CacheUtils;
import com.elvano.gserver.utils.GSConvert;
import com.elvano.gserver.utils.GSDBUtil;
import com.elvano.gserver.utils.GSHttpsUtil;
import com.elvano.gserver.utils.GSTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper for game server data operation.<br>
 * There is three things:<br>
 * <ol>
 * <li>query servers</li>
 * <li>query game roles</li>
 * <li>update game roles</li>
 * </ol>
 * 
 */
public class GSController {

	/**
	 * Created lazily by the first getInstance call; because the constructor is private,
	 * getInstance is the only way to obtain a GSController.
	 */
	private static GSController instance;
	/**
	 * Wall-clock milliseconds of the last network role query, keyed by the caller's md5 string.
	 * queryGameRoles and queryLastLogin both read and write this map, so a request through one
	 * method also throttles the other for the same key. The window is 10 s in queryGameRoles and
	 * TAKT_TIME seconds in queryLastLogin.
	 */
	private Map<String, Long> timeStampCache;

	private GSController() {
		super();
		timeStampCache = new HashMap<String, Long>();
	}

	/**
	 * 获取管理器,单例模式
	 * 
	 * @return 单例.
	 */
	public static synchronized GSController getInstance() {
		// getInstance is synchronized, so two threads calling it at once cannot create two
		// instances, which would each hold their own timestamp map.
		if (instance == null) {
			instance = new GSController();
		}
		return instance;
	}

	/**
	 * Query game server list.
	 * 
	 * @param gameId
	 *            Game ID.
	 * @param opId
	 *            Operator ID.
	 * @param opGameId
	 *            Current game ID.
	 * @param pageSize
	 *            Item count.
	 * @param pageNo
	 *            Page number.
	 * @param packageId
	 *            Package ID.
	 * @param callback
	 *            Json in callback.
	 * 
	 */

	public void queryGameServers(final Context context, final String gameId, final String opId, final String opGameId, final int pageSize, final int pageNo, String packageId, final GServerCallBack callback, final String backGroundColumn) {

		// Serves from the server-list cache before touching the network. When isCallBackData
		// reports true it has already answered the callback, and returning here avoids a second
		// answer. The same helper is called with true on the transport-failure path below.
		if (CacheUtils.isCallBackData(context, gameId, opId, opGameId, pageSize, pageNo, backGroundColumn, callback, false)) {
			LogUtils.d("queryGameServers,发起请求前使用缓存返回了数据");
			return;
		}

		GSHttpsUtil.getInstance().queryServers(gameId, opId, opGameId, pageSize, pageNo, packageId, backGroundColumn, new GSHttpsUtil.HServerBack() {

			@Override
			public void onSuccess(GSRespServerResult resp) {
				// Results are translated for the callback as follows. A null response, or success
				// without data, gives -611. Service codes map as 401→0, 402→-616, 300→-611,
				// 200→-610, 900→-613 and 901→-614, with any other code giving -602. A transport
				// failure gives -601 with the transport message.
				if (resp == null) {
					callback.onFailure(-611, "访问服务器出错");
				} else if (resp.getRetCode() == 0) {
					if (resp.getData() == null) {
						Log.e("onSuccess", "resp.getData()==null");
						callback.onFailure(-611, "访问服务器出错");
					} else {
						List<String> list = resp.getData().getList();
						// Only a successful response with data is cached, and it is cached before
						// the callback runs, so the cache already holds this page when the caller
						// is notified.
						CacheUtils.saveGSRespServerResult(context, gameId, opId, opGameId, pageSize, pageNo, backGroundColumn, resp);
						callback.onSuccess(resp.getData().getTotalCount(), list);
					}
				} else {
					if (401 == resp.getRetCode()) {
						callback.onFailure(0, "无数据");
					} else if (402 == resp.getRetCode()) {
						callback.onFailure(-616, "风控拒绝");
					} else if (300 == resp.getRetCode()) {
						callback.onFailure(-611, "内部服务错误");
					} else if (200 == resp.getRetCode()) {
						callback.onFailure(-610, "请求参数错误");
					} else if (900 == resp.getRetCode()) {
						callback.onFailure(-613, "签名错误");
					} else if (901 == resp.getRetCode()) {
						callback.onFailure(-614, "签名超时");
					} else {
						callback.onFailure(-602, "请求返回错误");
					}
				}
			}

			@Override
			public void onFailure(Exception error, String msg) {
				// On a transport failure, cached data is preferred over an error; the caller gets
				// -601 only when the cache cannot answer.
				if (CacheUtils.isCallBackData(context, gameId, opId, opGameId, pageSize, pageNo, backGroundColumn, callback, true)) {
					LogUtils.d("queryGameServers,请求异常网络问题？使用缓存返回了数据");
				} else {
					LogUtils.w("queryGameServers failed: " + msg + "\n" + Log.getStackTraceString(error));
					callback.onFailure(-601, msg);
				}
			}
		});
	}


	/**
	 * Works like queryGameServers, except that a successful server list is not returned directly.
	 * It is passed to queryReco, which merges recommendation styles into it before answering. The
	 * isCache flag only affects the pre-request cache check; the failure path below still falls
	 * back to the cache.
	 */
	public void queryRecoServers(final Context context, final String gameId, final String opId, final String opGameId, final int pageSize, final int pageNo, final String isCache, String packageId, final GServerCallBack callback, final String backGroundColumn) {
		// "0" skips the cached data and always requests
		if (!"0".equals(isCache)) {
			if (CacheUtils.isCallBackData(context, gameId, opId, opGameId, pageSize, pageNo, backGroundColumn, callback, false)) {
				LogUtils.d("queryGameServers,发起请求前使用缓存返回了数据");
				return;
			}
		}
		GSHttpsUtil.getInstance().queryServers(gameId, opId, opGameId, pageSize, pageNo, packageId, backGroundColumn, new GSHttpsUtil.HServerBack() {
			@Override
			public void onSuccess(GSRespServerResult resp) {
				if (resp == null) {
					callback.onFailure(-611, "访问服务器出错");
				} else if (resp.getRetCode() == 0) {
					if (resp.getData() == null) {
						Log.e("onSuccess", "resp.getData()==null");
						callback.onFailure(-611, "访问服务器出错");
					} else {
						Log.e("onSuccess", "queryReco");
						// The unmerged list is cached first, so the cache holds a usable page even
						// if the recommendation request fails. queryReco overwrites it with the
						// merged version on success.
						CacheUtils.saveGSRespServerResult(context, gameId, opId, opGameId, pageSize, pageNo, backGroundColumn, resp);
						queryReco(context, gameId, opId, opGameId, pageSize, pageNo, resp, callback, backGroundColumn);
					}
				} else {
					if (401 == resp.getRetCode()) {
						callback.onFailure(0, "无数据");
					} else if (402 == resp.getRetCode()) {
						callback.onFailure(-616, "风控拒绝");
					} else if (300 == resp.getRetCode()) {
						callback.onFailure(-611, "内部服务错误");
					} else if (200 == resp.getRetCode()) {
						callback.onFailure(-610, "请求参数错误");
					} else if (900 == resp.getRetCode()) {
						callback.onFailure(-613, "签名错误");
					} else if (901 == resp.getRetCode()) {
						callback.onFailure(-614, "签名超时");
					} else {
						callback.onFailure(-602, "请求返回错误");
					}
				}
			}

			@Override
			public void onFailure(Exception error, String msg) {
				if (CacheUtils.isCallBackData(context, gameId, opId, opGameId, pageSize, pageNo, backGroundColumn, callback, true)) {
					LogUtils.d("queryGameServers,请求异常网络问题？使用缓存返回了数据");
				} else {
					LogUtils.w("queryGameServers failed: " + msg + "\n" + Log.getStackTraceString(error));
					callback.onFailure(-601, msg);
				}
			}
		});
	}

	/**
	 * Always answers the callback with onSuccess, using the server list in serverResp. The list is
	 * merged when the recommendation request returns code 0 with a non-empty list. It is left
	 * unchanged when that request returns null, an empty list or another code, or when it fails.
	 * serverResp must already hold non-null data, which queryRecoServers checks before calling
	 * this method.
	 */
	public void queryReco(final Context context, final String gameId, final String opId, final String opGameId, final int pageSize, final int pageNo, final GSRespServerResult serverResp, final GServerCallBack callback, final String backGroundColumn) {
		GSHttpsUtil.getInstance().queryRecoServers(gameId, opGameId, new GSHttpsUtil.HServerRecoBack() {
			@Override
			public void onSuccess(GSRespServerRecoResult resp) {
				List<String> serverList = serverResp.getData().getList();
				if (resp == null) {
					callback.onSuccess(serverResp.getData().getTotalCount(), serverList);
				} else if (resp.getRetCode() == 0) {
					if (resp.getData() == null||resp.getData().size()<=0) {
						Log.e("queryReco onSuccess", "resp.getData()==null");
						callback.onSuccess(serverResp.getData().getTotalCount(), serverList);
					} else {
						List<String> recoList = resp.getData();
						// Every server entry is compared with every recommendation, so the cost is
						// servers × recommendations JSON parses. The server string is re-parsed
						// from serverList on each inner pass, and serverList already holds any
						// earlier change. Example: server {"server_id":"7","cover_style":"1"} and
						// recommendation {"serverId":"7","new_style":"2"} become
						// {"server_id":"7","cover_style":"1","new_style":"2"}. With cover_style
						// "0" the entry is left as it is.
						for (int i = 0; i < serverList.size(); i++) {
							for (int j = 0; j < recoList.size(); j++) {
								try {
									JSONObject serverObj = new JSONObject(serverList.get(i));
									JSONObject recoObj = new JSONObject(recoList.get(j));
									String cover_style = serverObj.optString("cover_style");
									String server_id = serverObj.optString("server_id");
									String reco_id = recoObj.optString("serverId");
									String reco_new_style = recoObj.optString("new_style");
									if (cover_style.equals("1") && server_id.equals(reco_id)) {
										serverObj.put("new_style", reco_new_style);
										serverList.set(i, serverObj.toString());
									}
								} catch (JSONException e) {
									// A malformed server or recommendation string only skips that
									// pair; the loop continues and the entry keeps its previous
									// text.
									e.printStackTrace();
								}
							}
						}
						// The merged list is written back into serverResp and cached, replacing
						// the unmerged copy that queryRecoServers saved for the same parameters.
						GSRespServerItem item = serverResp.getData();
						item.setList(serverList);
						serverResp.setData(item);
						CacheUtils.saveGSRespServerResult(context, gameId, opId, opGameId, pageSize, pageNo, backGroundColumn, serverResp);
						callback.onSuccess(serverResp.getData().getTotalCount(), serverList);
					}
				} else {
					callback.onSuccess(serverResp.getData().getTotalCount(), serverList);
				}
			}
			@Override
			public void onFailure(Exception error, String msg) {
				LogUtils.w("queryRecoServers failed: " + msg + "\n" + Log.getStackTraceString(error));
				List<String> serverList = serverResp.getData().getList();
				callback.onSuccess(serverResp.getData().getTotalCount(), serverList);
			}
		});
	}




	/**
	 * Get game role list.
	 * 
	 * @param context
	 *            Context.
	 * @param gameId
	 *            Game ID.
	 * @param opId
	 *            Operator ID.
	 * @param userId
	 *            User ID.
	 * @param opGameId
	 *            Current game ID.
	 * @param isMix
	 *            Mix flag.
	 * @param md5
	 *            Key for throttling repeated requests.
	 * @param callback
	 *            See <code>onSuccess(List<GSGameRole> roles)</code>.
	 */

	public void queryGameRoles(final Context context, final String gameId, final String opId, final String userId, final String opGameId, final boolean isMix, final String md5, final String packageId, final String backColumns,
			final GSRolesCallBack callback) {
		// Locally stored legal roles are answered at once, before any network call. After that,
		// the network reply refreshes the database but reaches the callback in most branches only
		// when this local list was empty, which is why the failure branches below test list again.
		List<GSDBRole> list = GSDBUtil.getInstance(context).queryLegalData(gameId, opId, userId, isMix);
		if (list != null && list.size() > 0) {
			int count = list.size();
			List<GSGameRole> roles = new ArrayList<GSGameRole>();
			for (int i = 0; i < count; i++) {
				roles.add(GSConvert.data2GameRole(list.get(i)));
			}
			callback.onSuccess(roles);
			
			// The network refresh is skipped only when local roles were returned and the same md5
			// was used for a network request within the last 10000 ms. Example: the previous
			// request was at 1,000,000 ms and now is 1,008,000 ms; the difference of 8000 is ≤
			// 10000, so the method returns. At 1,012,000 ms it queries again. With no local roles
			// this check is never reached, and every call goes to the network.
			if (!TextUtils.isEmpty(md5) && timeStampCache.containsKey(md5)) {
				Long lastReqTimeStamp = timeStampCache.get(md5);
				long nowTimestamp = System.currentTimeMillis();
				if (nowTimestamp - lastReqTimeStamp <= 10000) {
					LogUtils.d("queryGameServers,10s内的再次点击不发起网络请求");
					return;
				}
			}
		}
		// The timestamp is recorded when the request starts, not when it succeeds, so a failed
		// request still opens a new 10 s window for the same key.
		timeStampCache.put(md5, System.currentTimeMillis());
		GSHttpsUtil.getInstance().queryRolesForUid(gameId, userId, opId, isMix, new GSHttpsUtil.HRoleBack() {

			@Override
			public void onSuccess(GSRespRoleResult resp) {

				// Code 0 with roles rebuilds the local copy: the service's roles are converted,
				// existing rows are cleared with the fresh list passed in, and the fresh rows are
				// saved. Two requests then run side by side: one asks which of the role servers
				// are listed, and the other uploads locally pending role changes.
				if (resp != null && resp.getRetCode() == 0) {

					LogUtils.d("queryGameRoles|获取数据成功");
					List<GSResqRole> respList = resp.getData();
					if (respList != null && respList.size() > 0) {
						int count = respList.size();
						List<GSDBRole> datas = new ArrayList<GSDBRole>();
						JSONArray serverIds = new JSONArray();
						for (int i = 0; i < count; i++) {
							// Each server ID is collected into a JSON array in the same order as
							// the roles; the array's string form is the server-ID parameter of
							// queryAppointServers.
							datas.add(GSConvert.reqRole2Data(gameId, opId, userId, GSTools.getDeviceId(context), isMix, respList.get(i), true));
							serverIds.put(respList.get(i).getServerId());
						}
						// clearRoles runs before saveOrUpdate, so the fresh rows are written after
						// the clear rather than being removed by it.
						GSDBUtil.getInstance(context).clearRoles(gameId, opId, userId, isMix, datas);
						GSDBUtil.getInstance(context).saveOrUpdate(datas);

						GSHttpsUtil.getInstance().queryAppointServers(gameId, opId, serverIds.toString(), opGameId, packageId, backColumns, new GSHttpsUtil.HServerAppointBack() {

							@Override
							public void onSuccess(GSRespServerAppointResult resp) {
								if (resp != null && resp.getRetCode() == 0) {
									List<String> respList = resp.getData();
									if (respList == null || respList.isEmpty()) {
										if (list == null || list.size() <= 0) {
											callback.onFailure(-602, "请求返回错误");
										}
									} else {
										List<GSDBRole> backRoles = new ArrayList<GSDBRole>();
										// For each server string returned, updateLegal updates the
										// matching local roles of this user and returns them. The
										// roles gathered over all servers form the answer when no
										// local roles were shown earlier.
										for (String server : respList) {
											Log.d("ddd", "server:" + server);
											List<GSDBRole> roles = GSDBUtil.getInstance(context).updateLegal(gameId, opId, userId, server);
											if (roles != null && !roles.isEmpty()) {
												backRoles.addAll(roles);
											}
										}
										if (backRoles.size() > 0) {
											if (list == null || list.size() <= 0) {
												List<GSGameRole> gRoles = new ArrayList<GSGameRole>();
												for (GSDBRole role : backRoles) {
													gRoles.add(GSConvert.data2GameRole(role));
												}
												callback.onSuccess(gRoles);
											}
										} else {
											callback.onFailure(-602, "请求返回错误");
											LogUtils.d("backRoles" + resp.toString());
										}
									}

								} else {
									// Error codes from the appoint-server query map as they do for
									// the roles query, with 402→-616 and 401→0 added here. A null
									// response or code 300 gives -611.
									if (list == null || list.size() <= 0) {
										if (resp != null && 300 != resp.getRetCode()) {
											if (200 == resp.getRetCode()) {
												callback.onFailure(-610, "请求参数错误");
											} else if (900 == resp.getRetCode()) {
												callback.onFailure(-613, "签名错误");
											} else if (901 == resp.getRetCode()) {
												callback.onFailure(-614, "签名超时");
											} else if (402 == resp.getRetCode()) {
												callback.onFailure(-616, "风控拒绝");
											} else if (401 == resp.getRetCode()) {
												callback.onFailure(0, "角色数据为空");
											} else {
												callback.onFailure(-602, "请求返回错误");
											}

										} else {
											callback.onFailure(-611, "内部服务错误");
										}
									}
								}
							}

							@Override
							public void onFailure(Exception error, String msg) {
								if (list == null || list.size() <= 0) {
									callback.onFailure(-601, "网络出错啦");
								}
							}
						});
						// Pending local role changes for this game and operator are uploaded
						// regardless of the appoint-server outcome. On code 0 they are passed to
						// saveUpdated with true, the same step createRole and updateRole take
						// after a successful upload.
						List<GSDBRole> updateDatas = GSDBUtil.getInstance(context).queryUpdateData(gameId, opId);
						if (updateDatas != null && updateDatas.size() > 0) {
							GSHttpsUtil.getInstance().updateRoles(gameId, opId, isMix, updateDatas, new GSHttpsUtil.HRoleBack() {

								@Override
								public void onSuccess(GSRespRoleResult resp) {
									if (resp == null) {
										if (list == null || list.size() <= 0) {
											callback.onFailure(-611, "更新失败，返回的对象为空");
										}
									} else if (resp.getRetCode() == 0) {
										GSDBUtil.getInstance(context).saveUpdated(updateDatas, true);
									} else {
										LogUtils.e("更新失败:" + resp.getRetCode() + "," + resp.getRetMsg());
									}
								}

								@Override
								public void onFailure(Exception error, String msg) {
									LogUtils.e("访问失败:" + msg);
								}
							});
						} else {
							LogUtils.e("没有需要上传的数据");
						}
					} else {
						if (list == null || list.size() <= 0) {
							callback.onFailure(-602, "后端返回成功，但是没数据，异常");
						}
					}
				} else {
					// On code 401 the local rows are cleared with a null list instead of a
					// replacement list. Local roles already shown to the caller are not withdrawn,
					// and the failure is reported only when there were none.
					if (resp != null && 401 == resp.getRetCode()) {
						GSDBUtil.getInstance(context).clearRoles(gameId, opId, userId, isMix, null);
						if (list == null || list.size() <= 0) {
							callback.onFailure(0, "角色数据为空");
						}
					} else {
						// For the roles query, a null response or code 300 gives -611. Codes 200,
						// 900 and 901 give -610, -613 and -614, and any other code gives -602;
						// unlike the appoint-server branch, 402 falls into -602 here.
						if (list == null || list.size() <= 0) {
							if (resp != null && 300 != resp.getRetCode()) {
								if (200 == resp.getRetCode()) {
									callback.onFailure(-610, "请求参数错误");
								} else if (900 == resp.getRetCode()) {
									callback.onFailure(-613, "签名错误");
								} else if (901 == resp.getRetCode()) {
									callback.onFailure(-614, "签名超时");
								} else {
									callback.onFailure(-602, "请求返回错误");
								}
							} else {
								callback.onFailure(-611, "内部服务错误");
							}
						}
					}
				}
			}

			@Override
			public void onFailure(Exception error, String msg) {
				LogUtils.d("queryGameRoles|query roles failure:" + msg);
				// A transport failure is reported as -601 only when nothing was answered from the
				// local database.
				if (list == null || list.size() <= 0) {
					callback.onFailure(-601, "网络出错啦");
				}
			}
		});
	}

	/**
	 * Create game role. It happens when a new role been created.
	 * 
	 * @param context
	 *            Context.
	 * @param role
	 *            GSGameRole instance, include game ID, operator ID and other
	 *            required info. See <code>onSuccess(List<GSGameRole> roles)</code>.
	 * @param createTime
	 *            Second time stamp when the role created.
	 * @param isMix
	 *            Mix flag.
	 */

	public void createRole(final Context context, GSGameRole role, long createTime, boolean isMix) {
		// The new role is converted with the caller's createTime, flagged as created and saved
		// locally before any upload, so it is stored even if the upload fails.
		GSDBRole data = GSConvert.gameRole2Data(role, createTime, GSTools.getDeviceId(context), isMix, false);
		data.setCreated(true);
		GSDBUtil.getInstance(context).saveOrUpdate(data, true);

		// Every pending row for this game and operator is uploaded in one request, not just the
		// new role. Only code 0 passes the batch to saveUpdated with true. A null response, other
		// codes and transport failures are only logged, and their rows are not passed to
		// saveUpdated.
		final List<GSDBRole> datas = GSDBUtil.getInstance(context).queryUpdateData(role.getGameId(), role.getOpId());
		if (datas != null && datas.size() > 0) {
			GSHttpsUtil.getInstance().updateRoles(role.getGameId(), role.getOpId(), isMix, datas, new GSHttpsUtil.HRoleBack() {

				@Override
				public void onSuccess(GSRespRoleResult resp) {
					if (resp == null) {
						LogUtils.e("更新失败，返回的对象为空");
					} else if (resp.getRetCode() == 0) {
						GSDBUtil.getInstance(context).saveUpdated(datas, true);
					} else {
						LogUtils.e("更新失败:" + resp.getRetCode() + "," + resp.getRetMsg());
					}
				}

				@Override
				public void onFailure(Exception error, String msg) {
					LogUtils.e("访问失败:" + msg);
				}
			});
		} else {
			// An empty pending set is logged as an error, since the role was saved just above.
			LogUtils.e("出错了，肯定至少有一条数据的");
		}

	}

	/**
	 * If you want modify the time gap of updating the game role, please call
	 * this method.<br>
	 * Default is 60s.
	 * 
	 * @param seconds
	 *            Seconds.
	 */
	private static int TAKT_TIME = 60;

	/**
	 * Sets TAKT_TIME, which is static and so shared by all callers, clamped to 0…600 seconds.
	 * Example: -5 becomes 0, 900 becomes 600 and 120 stays 120. It gates uploads in updateRole and
	 * is also the throttle window, in seconds, of queryLastLogin.
	 */
	public void setUpdateInterval(int seconds) {
		if (seconds < 0) {
			LogUtils.d("传入上报时间间隔太小： " + seconds);
			seconds = 0;
		}
		if (seconds > 10 * 60) {
			LogUtils.d("传入上报时间间隔太大： " + seconds);
			seconds = 10 * 60;
		}

		TAKT_TIME = seconds;

	}

	/**
	 * Update game role information. Uploads are throttled by the update
	 * interval.
	 * 
	 * @param context
	 *            Context.
	 * @param role
	 *            Game role instance, include game ID, server ID, role ID and
	 *            level, etc. info. See <code>onSuccess(List<GSGameRole> roles)</code>.
	 * @param isMix
	 *            Mix flag.
	 */

	public void updateRole(final Context context, GSGameRole role, boolean isMix) {
		// upTime is the time in seconds of the last successful upload, stored by
		// GSTools.saveUpdateTime below; it is compared with the current time, also in seconds.
		final long upTime = GSTools.getUpdateTime(context);
		final long curTime = System.currentTimeMillis() / 1000;

		// The role is always saved locally first and then passed to saveUpdated with false, the
		// opposite of the true used after an upload succeeds. This way the local row reflects the
		// change whether or not this call uploads.
		GSDBRole data = GSConvert.gameRole2Data(role, curTime, GSTools.getDeviceId(context), isMix, false);
		GSDBUtil.getInstance(context).saveOrUpdate(data, true);
		GSDBUtil.getInstance(context).saveUpdated(data, false);

		// An upload is attempted only when TAKT_TIME seconds have passed since the last successful
		// one. Example: with the last upload at 1000 s, the time now 1045 s and TAKT_TIME 60, 45 <
		// 60 and nothing is sent; at 1060 s the difference reaches 60 and the pending batch is
		// sent. With TAKT_TIME 0, every call uploads.
		if ((curTime - upTime) < TAKT_TIME) {
			LogUtils.e("暂时不上传");
		} else {

			final List<GSDBRole> datas = GSDBUtil.getInstance(context).queryUpdateData(role.getGameId(), role.getOpId());
			if (datas != null && datas.size() > 0) {
				GSHttpsUtil.getInstance().updateRoles(role.getGameId(), role.getOpId(), isMix, datas, new GSHttpsUtil.HRoleBack() {

					@Override
					public void onSuccess(GSRespRoleResult resp) {
						if (resp == null) {
							LogUtils.e("更新失败，返回的对象为空");
						} else if (resp.getRetCode() == 0) {
							GSDBUtil.getInstance(context).saveUpdated(datas, true);
							// The upload time is stored only after code 0, so after a failure the
							// next updateRole call uploads again instead of waiting a full
							// interval.
							GSTools.saveUpdateTime(context, curTime);
							LogUtils.e("updateRoles 更新成功");
						} else {
							LogUtils.e("更新失败:" + resp.getRetCode() + "," + resp.getRetMsg());
						}
					}

					@Override
					public void onFailure(Exception error, String msg) {
						LogUtils.e("访问失败:" + msg);
					}
				});
			} else {
				LogUtils.e("出错了，肯定至少有一条数据的");
			}
		}

	}

	/**
	 * Delete one game role.<br>
	 * Local data will not been deleted, but disabled.
	 * 
	 * @param context
	 *            Context.
	 * @param role
	 *            Game role instance, include game ID, server ID, role ID and
	 *            level, etc. info. See <code>onSuccess(List<GSGameRole> roles)</code>.
	 * @param isMix
	 *            Mix flag.
	 * @param callback
	 *            Callback. See <code>onComplete(boolean result, int code, String msg)</code>
	 */

	public void deleteRole(final Context context, final GSGameRole role, final boolean isMix, final GSDeleteCallBack callback) {
		// The service is asked to delete first, and local data changes only after its reply. A
		// transport failure therefore leaves the local role untouched and reports -601.
		GSHttpsUtil.getInstance().deleteRole(role, isMix, new GSHttpsUtil.HRoleBack() {

			@Override
			public void onSuccess(GSRespRoleResult resp) {
				if (resp != null && resp.getRetCode() == 0) {
					// On code 0 the local role is deleted, the role list returned by the service
					// is saved back locally, and success is reported before the appoint-server
					// query. That query's outcome only updates local legality and never reaches
					// the callback, and its failure is ignored.
					GSDBUtil.getInstance(context).deleteRole(GSConvert.gameRole2Data(role, System.currentTimeMillis() / 1000, GSTools.getDeviceId(context), isMix, true));

					List<GSResqRole> respRoles = resp.getData();
					JSONArray serverIds = new JSONArray();
					if (respRoles != null && respRoles.size() > 0) {
						int count = respRoles.size();
						List<GSDBRole> datas = new ArrayList<GSDBRole>();
						for (int i = 0; i < count; i++) {
							datas.add(GSConvert.reqRole2Data(role.getGameId(), role.getOpId(), role.getUserId(), GSTools.getDeviceId(context), isMix, respRoles.get(i), true));
							serverIds.put(respRoles.get(i).getServerId());
						}
						GSDBUtil.getInstance(context).saveOrUpdate(datas);
					}

					if (callback != null) {
						callback.onComplete(true, 1, "success");
					}
					// This call uses the shorter queryAppointServers form, without opGameId,
					// packageId or column arguments. When the service returned no roles, the
					// server-ID array is empty and is sent as "[]".
					GSHttpsUtil.getInstance().queryAppointServers(role.getGameId(), role.getOpId(), serverIds.toString(), new GSHttpsUtil.HServerAppointBack() {

						@Override
						public void onSuccess(GSRespServerAppointResult resp) {
							if (resp != null && resp.getRetCode() == 0) {
								List<String> respList = resp.getData();
								if (respList != null && !respList.isEmpty()) {
									for (String server : respList) {
										GSDBUtil.getInstance(context).updateLegal(role.getGameId(), role.getOpId(), role.getUserId(), server);
									}
								}
							}
						}

						@Override
						public void onFailure(Exception error, String msg) {

						}
					});

				} else {
					// A 401 reply counts as a completed delete: the local row is removed and
					// onComplete reports true with code 1.
					if (resp != null && 401 == resp.getRetCode()) {
						GSDBUtil.getInstance(context).deleteRole(GSConvert.gameRole2Data(role, System.currentTimeMillis() / 1000, GSTools.getDeviceId(context), isMix, true));

						if (callback != null) {
							callback.onComplete(true, 1, "无数据");
						}
					} else {
						if (callback != null) {
							// A null response is logged as code -1 and falls through to -602,
							// while 300, 200, 900 and 901 map to -611, -610, -613 and -614. Every
							// callback use is guarded because callback may be null.
							int code = -1;
							if (resp != null) {
								code = resp.getRetCode();
							}
							LogUtils.e("删除失败" + code + "," + (resp != null ? resp.getRetMsg() : null));

							if (300 == code) {
								callback.onComplete(false, -611, "内部服务错误");
							} else if (200 == code) {
								callback.onComplete(false, -610, "请求参数错误");
							} else if (900 == code) {
								callback.onComplete(false, -613, "签名错误");
							} else if (901 == code) {
								callback.onComplete(false, -614, "签名超时");
							} else {
								callback.onComplete(false, -602, "请求返回错误");
							}
						}
					}
				}
			}

			@Override
			public void onFailure(Exception error, String msg) {
				LogUtils.e("删除失败" + msg);
				if (callback != null) {
					callback.onComplete(false, -601, msg);
				}
			}
		});
	}

	/**
	 * Call this method when delete game role.<br>
	 * Local data will not been deleted, but disabled.
	 * 
	 */
	public void deleteRoleNew(final Context context, final GSGameRole role, final boolean isMix, final GSDeleteCallBack callback) {
		// Differs from deleteRole in how the remaining roles are learned. After a successful
		// delete it re-queries the user's full role list with queryRolesForUid instead of reading
		// roles from the delete reply, then saves them and refreshes legality from
		// queryAppointServers.
		GSHttpsUtil.getInstance().deleteRoleNew(role, isMix, new GSHttpsUtil.HRoleBack() {

			@Override
			public void onSuccess(GSRespRoleResult resp) {
				if (resp != null && resp.getRetCode() == 0) {
					GSDBUtil.getInstance(context).deleteRole(GSConvert.gameRole2Data(role, System.currentTimeMillis() / 1000, GSTools.getDeviceId(context), isMix, true));
					// In the nested reply, code 0 reports success even when the role list is
					// empty, and 401 deletes the local role again and reports true. Other codes
					// map as in the outer branch, with a null response or code 300 giving -611.
					GSHttpsUtil.getInstance().queryRolesForUid(role.getGameId(), role.getUserId(), role.getOpId(), isMix, new GSHttpsUtil.HRoleBack() {

						@Override
						public void onSuccess(GSRespRoleResult resp) {

							if (resp != null && resp.getRetCode() == 0) {

								LogUtils.d("queryGameRoles|获取数据成功");
								List<GSResqRole> respList = resp.getData();
								JSONArray serverIds = new JSONArray();
								if (respList != null && respList.size() > 0) {
									int count = respList.size();
									List<GSDBRole> datas = new ArrayList<GSDBRole>();

									for (int i = 0; i < count; i++) {
										datas.add(GSConvert.reqRole2Data(role.getGameId(), role.getOpId(), role.getUserId(), GSTools.getDeviceId(context), isMix, respList.get(i), true));
										serverIds.put(respList.get(i).getServerId());
									}

									GSDBUtil.getInstance(context).saveOrUpdate(datas);
								}

								if (callback != null) {
									callback.onComplete(true, 1, "success");
									LogUtils.d("deleteRoleNew 成功");
								}
								
								//查询可登录服
								GSHttpsUtil.getInstance().queryAppointServers(role.getGameId(), role.getOpId(), serverIds.toString(), new GSHttpsUtil.HServerAppointBack() {

									@Override
									public void onSuccess(GSRespServerAppointResult resp) {
										// Legality is refreshed for each server the service lists;
										// this success path does not call the callback.
										if (resp != null && resp.getRetCode() == 0) {
											List<String> respList = resp.getData();
											if (respList != null && !respList.isEmpty()) {
												for (String server : respList) {
													GSDBUtil.getInstance(context).updateLegal(role.getGameId(), role.getOpId(), role.getUserId(), server);
												}
												LogUtils.d("deleteRoleNew queryAppointServers 成功");
											}
										}
									}

									@Override
									public void onFailure(Exception error, String msg) {

										LogUtils.d("queryAppointServers| failure:" + msg);
										if (callback != null) {
											callback.onComplete(false, -601, msg);
										}
									}
								});
								
								

							} else {
								if (resp != null && 401 == resp.getRetCode()) {
									GSDBUtil.getInstance(context).deleteRole(GSConvert.gameRole2Data(role, System.currentTimeMillis() / 1000, GSTools.getDeviceId(context), isMix, true));

									if (callback != null) {
										callback.onComplete(true, 1, "无数据");
									}
								} else if (callback != null) {
									if (resp != null && 300 != resp.getRetCode()) {
										if (200 == resp.getRetCode()) {
											callback.onComplete(false, -610, "请求参数错误");
										} else if (900 == resp.getRetCode()) {
											callback.onComplete(false, -613, "签名错误");
										} else if (901 == resp.getRetCode()) {
											callback.onComplete(false, -614, "签名超时");
										} else {
											callback.onComplete(false, -602, "请求返回错误");
										}
									} else {
										callback.onComplete(false, -611, "内部服务错误");
									}
								}
							}
						}

						@Override
						public void onFailure(Exception error, String msg) {
							LogUtils.d("queryGameRoles|query roles failure:" + msg);
							LogUtils.e("删除失败" + msg);
							if (callback != null) {
								callback.onComplete(false, -601, msg);
							}
						}
					});

				} else {
					// Outer reply handling matches deleteRole: 401 counts as a completed delete,
					// while other codes and a null response map to failure codes.
					if (resp != null && 401 == resp.getRetCode()) {
						GSDBUtil.getInstance(context).deleteRole(GSConvert.gameRole2Data(role, System.currentTimeMillis() / 1000, GSTools.getDeviceId(context), isMix, true));

						if (callback != null) {
							callback.onComplete(true, 1, "无数据");
						}
					} else {
						if (callback != null) {
							int code = -1;
							if (resp != null) {
								code = resp.getRetCode();
							}
							LogUtils.e("删除失败" + code + "," + (resp != null ? resp.getRetMsg() : null));

							if (300 == code) {
								callback.onComplete(false, -611, "内部服务错误");
							} else if (200 == code) {
								callback.onComplete(false, -610, "请求参数错误");
							} else if (900 == code) {
								callback.onComplete(false, -613, "签名错误");
							} else if (901 == code) {
								callback.onComplete(false, -614, "签名超时");
							} else {
								callback.onComplete(false, -602, "请求返回错误");
							}
						}
					}
				}
			}

			@Override
			public void onFailure(Exception error, String msg) {
				LogUtils.e("删除失败" + msg);
				if (callback != null) {
					callback.onComplete(false, -601, msg);
				}
			}
		});

	}

	/**
	 * Call this method when user enter the game.
	 * 
	 * @param context
	 *            Context.
	 * @param role
	 *            Game role instance, include game ID, server ID, role ID and
	 *            level, etc. info. See <code>onSuccess(List<GSGameRole> roles)</code>.
	 * @param isMix
	 *            Mix flag.
	 */

	public void enterGame(final Context context, final GSGameRole role, final boolean isMix) {
		// The login time is taken once, in seconds, and used for both the local record and the
		// upload, so both hold the same value. The local write happens before the request and does
		// not depend on its result, which is only logged.
		final long time = System.currentTimeMillis() / 1000;
		GSDBUtil.getInstance(context).saveLoginTime(role.getGameId(), role.getOpId(), role.getUserId(), role.getServerId(), role.getRoleId(), time);

		GSHttpsUtil.getInstance().updateLoginTime(role, isMix, time, new GSHttpsUtil.HRoleBack() {

			@Override
			public void onSuccess(GSRespRoleResult response) {
				if (response == null) {
					LogUtils.e("进入游戏返回的对象为空");
				} else {
					LogUtils.e("enterGame success" + response.getRetCode());
				}

			}

			@Override
			public void onFailure(Exception error, String msg) {
				LogUtils.e("enterGame failed" + msg);
			}
		});

	}

	/**
	 * Get last time login info.<br>
	 * 
	 * 
	 * @param context
	 *            Context.
	 * @param gameId
	 *            Game ID.
	 * @param opId
	 *            Operator ID.
	 * @param userId
	 *            User ID.
	 * @param opGameId
	 *            Current game ID.
	 * @param isMix
	 *            Mix flag.
	 * @param md5
	 *            Key for throttling repeated requests.
	 * @param callback
	 *            See <code>onSuccess(List<GSGameRole> roles)</code>.
	 */

	public void queryLastLogin(final Context context, final String gameId, final String opId, final String userId, final String opGameId, final boolean isMix, final String md5, final String packageId, final String backColumns,
			final GSRolesCallBack callback) {
		// Unlike queryGameRoles, local roles are answered only inside the throttle window, and
		// then only the first of them. Outside the window, or with no local roles, the method goes
		// to the network and answers with the most recently logged-in role among those on listed
		// servers.
		List<GSDBRole> list = GSDBUtil.getInstance(context).queryLegalData(gameId, opId, userId, isMix);

		if (!TextUtils.isEmpty(md5) && timeStampCache.containsKey(md5)) {
			Long lastReqTimeStamp = timeStampCache.get(md5);
			long nowTimestamp = System.currentTimeMillis();
			// The window is TAKT_TIME seconds converted to milliseconds: with the default of 60, a
			// request at 1,000,000 ms throttles calls until 1,060,000 ms. With no local roles the
			// early return is skipped, and the network is queried even inside the window.
			if (nowTimestamp - lastReqTimeStamp <= TAKT_TIME * 1000) {
				LogUtils.d("queryLastLogin,60s内的再次点击不发起网络请求");
				if (list != null && list.size() > 0) {
					List<GSGameRole> roles = new ArrayList<GSGameRole>();
					roles.add(GSConvert.data2GameRole(list.get(0)));
					LogUtils.d("本地缓存的数据");
					callback.onSuccess(roles);
					return;
				}

			}
		}
		LogUtils.d("queryLastLogin:本地缓存时间");
		// The timestamp is refreshed before every network request, including requests made inside
		// the window because no local roles existed.
		timeStampCache.put(md5, System.currentTimeMillis());
		GSHttpsUtil.getInstance().queryRolesForUid(gameId, userId, opId, isMix, new GSHttpsUtil.HRoleBack() {

			@Override
			public void onSuccess(GSRespRoleResult resp) {

				if (resp != null && resp.getRetCode() == 0) {

					LogUtils.d("queryGameRoles|获取数据成功");
					List<GSResqRole> respList = resp.getData();
					if (respList != null && respList.size() > 0) {
						int count = respList.size();
						List<GSDBRole> datas = new ArrayList<GSDBRole>();
						JSONArray serverIds = new JSONArray();
						for (int i = 0; i < count; i++) {
							datas.add(GSConvert.reqRole2Data(gameId, opId, userId, GSTools.getDeviceId(context), isMix, respList.get(i), true));
							serverIds.put(respList.get(i).getServerId());
						}

						// The local rows are rebuilt as in queryGameRoles before the
						// appoint-server and upload requests start.
						GSDBUtil.getInstance(context).clearRoles(gameId, opId, userId, isMix, datas);
						GSDBUtil.getInstance(context).saveOrUpdate(datas);

						GSHttpsUtil.getInstance().queryAppointServers(gameId, opId, serverIds.toString(), opGameId, packageId, backColumns, new GSHttpsUtil.HServerAppointBack() {

							@Override
							public void onSuccess(GSRespServerAppointResult resp) {
								if (resp != null && resp.getRetCode() == 0) {
									List<String> respList = resp.getData();
									// Every branch of this success handler reaches the callback,
									// since no local data was answered on this path. An empty
									// server list, or no matching roles, gives -602.
									if (respList == null || respList.isEmpty()) {
										callback.onFailure(-602, "请求返回错误");
									} else {
										List<GSDBRole> backRoles = new ArrayList<GSDBRole>();
										for (String server : respList) {
											List<GSDBRole> roles = GSDBUtil.getInstance(context).updateLegal(gameId, opId, userId, server);
											if (roles == null || roles.isEmpty()) {
												LogUtils.d("queryLastLogin updateLegal backRoles可能为空");
											} else {
												backRoles.addAll(roles);
											}
										}
										if (backRoles.size() > 0) {
											// newest login first
											Collections.sort(backRoles, new Comparator<GSDBRole>() {

												@Override
												public int compare(GSDBRole o1, GSDBRole o2) {

													// Sorts by login time, largest first: times 200 and
													// 100 compare as -1, so the role with 200 comes
													// first and is the one returned. Equal times compare
													// as 0, and Collections.sort keeps their existing
													// order.
													return o1.getLoginTime() > o2.getLoginTime() ? -1 : o1.getLoginTime() == o2.getLoginTime() ? 0 : 1;
												}
											});
											List<GSGameRole> gRoles = new ArrayList<GSGameRole>();
											gRoles.add(GSConvert.data2GameRole(backRoles.get(0)));
											callback.onSuccess(gRoles);
										} else {
											callback.onFailure(-602, "请求返回错误");
											LogUtils.d("backRoles == null " + resp.toString());
										}

									}
								} else {
									// 402 and 401 map here as in the appoint-server branch of
									// queryGameRoles, and a null response or code 300 gives -611.
									if (resp != null && 300 != resp.getRetCode()) {
										if (200 == resp.getRetCode()) {
											callback.onFailure(-610, "请求参数错误");
										} else if (900 == resp.getRetCode()) {
											callback.onFailure(-613, "签名错误");
										} else if (901 == resp.getRetCode()) {
											callback.onFailure(-614, "签名超时");
										} else if (402 == resp.getRetCode()) {
											callback.onFailure(-616, "风控拒绝");
										} else if (401 == resp.getRetCode()) {
											callback.onFailure(0, "角色数据为空");
										} else {
											callback.onFailure(-602, "请求返回错误");
										}

									} else {
										callback.onFailure(-611, "内部服务错误");
									}
								}
							}

							@Override
							public void onFailure(Exception error, String msg) {
								if (list == null || list.size() <= 0) {
									LogUtils.d("queryGameRoles|query roles failure:queryAppointServers" + msg);
									callback.onFailure(-601, "网络出错啦");
								}
							}
						});
						// Pending local changes are uploaded alongside the appoint-server query;
						// only code 0 passes them to saveUpdated with true.
						List<GSDBRole> updateDatas = GSDBUtil.getInstance(context).queryUpdateData(gameId, opId);
						if (updateDatas != null && updateDatas.size() > 0) {
							GSHttpsUtil.getInstance().updateRoles(gameId, opId, isMix, updateDatas, new GSHttpsUtil.HRoleBack() {

								@Override
								public void onSuccess(GSRespRoleResult resp) {
									if (resp == null) {
										LogUtils.e("更新失败，返回的对象为空");
									} else if (resp.getRetCode() == 0) {
										GSDBUtil.getInstance(context).saveUpdated(updateDatas, true);
									} else {
										LogUtils.e("更新失败:" + resp.getRetCode() + "," + resp.getRetMsg());
									}
								}

								@Override
								public void onFailure(Exception error, String msg) {
									LogUtils.e("访问失败:" + msg);
								}
							});
						} else {
							LogUtils.e("没有需要上传的数据");
						}
					} else {
						if (list == null || list.size() <= 0) {
							callback.onFailure(-602, "后端返回成功，但是没数据，异常");
						}
					}
				} else {
					// On 401 the local roles are cleared with a null list; the failure is reported
					// only when there were no local roles.
					if (resp != null && 401 == resp.getRetCode()) {
						GSDBUtil.getInstance(context).clearRoles(gameId, opId, userId, isMix, null);
						if (list == null || list.size() <= 0) {
							callback.onFailure(0, "角色数据为空");
						}

					} else {
						if (list == null || list.size() <= 0) {
							if (resp != null && 300 != resp.getRetCode()) {
								if (200 == resp.getRetCode()) {
									callback.onFailure(-610, "请求参数错误");
								} else if (900 == resp.getRetCode()) {
									callback.onFailure(-613, "签名错误");
								} else if (901 == resp.getRetCode()) {
									callback.onFailure(-614, "签名超时");
								} else {
									callback.onFailure(-602, "请求返回错误");
								}
							} else {
								callback.onFailure(-611, "内部服务错误");
							}
						}
					}
				}

			}

			@Override
			public void onFailure(Exception error, String msg) {
				LogUtils.d("queryGameRoles|query roles failure:" + msg);
				if (list == null || list.size() <= 0) {
					callback.onFailure(-601, "网络出错啦");
				}
			}
		});

	}

}
