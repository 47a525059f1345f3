/*
 * Builds form-encoded POST requests for game server lists (named servers, paged servers,
 * recommended servers) and for player role records (query, bulk update, delete, login-time
 * update), sends them through the framework's HTTP clients, and passes each typed response to a
 * caller-supplied callback. The instance holds no fields, and every call creates its own
 * RequestParams and client object, so calls do not share state and need no particular order.
 * Server-list calls go through ServerHttpUtils with a gzip Accept-Encoding header. Role calls go
 * through HttpUtils after GSTools.completeRequest adds to the parameters.
 */
package com.elvano.gserver.utils;

import android.text.TextUtils;

import com.elvano.android.framework.HttpUtils;
import com.elvano.android.framework.exception.HttpException;
import com.elvano.android.framework.http.RequestParams;
import com.elvano.android.framework.http.callback.RequestCallBack;
import com.elvano.android.framework.http.client.HttpRequest;
import com.elvano.android.framework.util.LogUtils;
import com.elvano.gserver.entity.GSDBRole;
import com.elvano.gserver.entity.GSGameRole;
import com.elvano.gserver.entity.GSRespRoleResult;
import com.elvano.gserver.entity.GSRespServerAppointResult;
import com.elvano.gserver.entity.GSRespServerRecoResult;
import com.elvano.gserver.entity.GSRespServerResult;

import java.util.List;

/**
 * 网络请求的入口类
 */
public class GSHttpsUtil {
	/**
	 * Private so that the only instance comes from getInstance.
	 */
	private GSHttpsUtil() {

	}

	/**
	 * Returns the same object every time. The holder class is loaded only on first access, and the
	 * JVM's class initialisation makes that creation happen once even when several threads call at
	 * once.
	 */
	public static GSHttpsUtil getInstance() {
		return InstanceImpl.mInstance;
	}

	private static class InstanceImpl {
		private static final GSHttpsUtil mInstance = new GSHttpsUtil();
	}

	/**
	 * 指定服列表请求返回接口
	 * 
	 */
	public interface HServerAppointBack {
		public void onSuccess(GSRespServerAppointResult result);

		public void onFailure(Exception error, String msg);
	}

	/**
	 * 服列表请求返回接口
	 * 
	 */
	public interface HServerBack {
		public void onSuccess(GSRespServerResult result);

		public void onFailure(Exception error, String msg);
	}

	/**
	 * 推荐服列表请求返回接口
	 * 
	 */
	public interface HServerRecoBack {
		public void onSuccess(GSRespServerRecoResult result);

		public void onFailure(Exception error, String msg);
	}

	/**
	 * 查询角色列表请求返回接口
	 * 
	 */
	public interface HRoleBack {
		public void onSuccess(GSRespRoleResult result);

		public void onFailure(Exception error, String msg);
	}

	/**
	 * 查询指定服列表
	 * 
	 * @param gameId
	 * @param opId
	 * @param serverIds
	 * @param back
	 */
	public void queryAppointServers(String gameId, String opId,
			String serverIds, final HServerAppointBack back) {
		// Passes "" as targetGameId and null columns. "" is not null, so the null check further
		// down still sends opgameId with an empty value, while columns is left out.
		queryAppointServers(gameId, opId, serverIds, "", null, back);
	}

	/**
	 * 查询指定服列表
	 * 
	 * @param gameId
	 * @param opId
	 * @param serverIds
	 * @param targetGameId
	 * @param columns
	 * @param back
	 */
	public void queryAppointServers(String gameId, String opId,
			String serverIds, String targetGameId, String columns,
			final HServerAppointBack back) {
		// Passes "" as packageName, which the isEmpty check skips, so no packageId is sent.
		queryAppointServers(gameId, opId, serverIds, targetGameId, "", columns, back);
	}

	/**
	 * 查询指定服列表
	 * 
	 * @param gameId
	 * @param opId
	 * @param serverIds
	 * @param targetGameId
	 * @param packageName
	 * @param columns
	 * @param back
	 */
	public void queryAppointServers(String gameId, String opId,
			String serverIds, String targetGameId, String packageName,
			String columns, final HServerAppointBack back) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("gameId", gameId);
		// appId is gameId with the string from Constant.getAppIdUrl appended, not a separate
		// input.
		requestParams.addBodyParameter("appId", gameId + Constant.getAppIdUrl());
		requestParams.addBodyParameter("opId", opId);
		requestParams.addBodyParameter("serverIds", serverIds);
		// Only null is filtered here, unlike columns and packageName, which also drop empty
		// strings.
		if (targetGameId != null) {
			requestParams.addBodyParameter("opgameId", targetGameId);
		}
		if (!TextUtils.isEmpty(columns)) {
			requestParams.addBodyParameter("columns", columns);
		}
		if (!TextUtils.isEmpty(packageName)) {
			requestParams.addBodyParameter("packageId", packageName);
		}

		requestParams.addHeader("Accept-Encoding", "gzip");
		// Logs the endpoint URL joined with the params' string form before sending.
		LogUtils.d(Constant.getUrlQueryPointServers() + requestParams);
		ServerHttpUtils http = new ServerHttpUtils();
		// Unlike queryServers and queryRecoServers, no retry count is configured for this request.
		http.send(HttpRequest.HttpMethod.POST, Constant.getUrlQueryPointServers(),
				requestParams, new RequestCallBack<GSRespServerAppointResult>() {
					@Override
					public void onSuccess(GSRespServerAppointResult response) {
						LogUtils.e("queryAppointServers: 回调success");
						// The framework's base handler runs before the caller's callback on both
						// the success and the failure path.
						super.onSuccess(response);
						back.onSuccess(response);
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						LogUtils.e("queryAppointServers: 回调failure" + msg);
						// Only this endpoint prints the failure stack trace in addition to logging
						// the message.
						exception.printStackTrace();
						super.onFailure(exception, msg);
						back.onFailure(exception, msg);
					}
				});
	}

	/**
	 * 查询服列表
	 * 
	 * @param gameId
	 * @param opId
	 * @param targetGameId
	 * @param size
	 * @param page
	 * @param packageName
	 * @param columns
	 * @param back
	 */
	public void queryServers(String gameId, String opId, String targetGameId,
			int size, int page, String packageName, String columns,
			final HServerBack back) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("gameId", gameId);
		requestParams.addBodyParameter("appId", gameId + Constant.getAppIdUrl());
		requestParams.addBodyParameter("opId", opId);
		if (targetGameId != null) {
			requestParams.addBodyParameter("opgameId", targetGameId);
		}
		// Paging is sent only when both values are positive; for example, size 20 with page 0
		// sends neither pageSize nor pageNo, so the request goes out without paging.
		if (size > 0 && page > 0) {
			requestParams.addBodyParameter("pageSize", "" + size);
			requestParams.addBodyParameter("pageNo", "" + page);
		}
		if (!TextUtils.isEmpty(columns)) {
			requestParams.addBodyParameter("columns", columns);
		}
		if (!TextUtils.isEmpty(packageName)) {
			requestParams.addBodyParameter("packageId", packageName);
		}
		requestParams.addHeader("Accept-Encoding", "gzip");
		LogUtils.d(Constant.getUrlQueryServers() + requestParams);
		ServerHttpUtils http = new ServerHttpUtils();
		// Sets the retry count to 2 on this client before sending. The client is created per call,
		// so the setting applies only to this request.
		http.configRequestRetryCount(2);
		http.send(HttpRequest.HttpMethod.POST, Constant.getUrlQueryServers(), requestParams,
				new RequestCallBack<GSRespServerResult>() {
					@Override
					public void onSuccess(GSRespServerResult response) {
						LogUtils.e("list:回调success");
						super.onSuccess(response);
						back.onSuccess(response);
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						LogUtils.e("list:回调failure");
						super.onFailure(exception, msg);
						back.onFailure(exception, msg);
					}
				});
	}

	/**
	 * 查询推荐服列表
	 * 
	 * @param gameId
	 * @param targetGameId
	 * @param back
	 */
	public void queryRecoServers(String gameId, String targetGameId,
			final HServerRecoBack back) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("gameId", gameId);
		requestParams.addBodyParameter("appId", gameId + Constant.getAppIdUrl());
		// Here an empty targetGameId is also dropped, whereas the other server queries drop only
		// null.
		if (!TextUtils.isEmpty(targetGameId)) {
			requestParams.addBodyParameter("opgameId", targetGameId);
		}
		requestParams.addHeader("Accept-Encoding", "gzip");
		// Unlike the other server queries, this request carries no opId, columns or packageId.
		LogUtils.d(Constant.getUrlQueryRecoServers() + requestParams);
		ServerHttpUtils http = new ServerHttpUtils();
		http.configRequestRetryCount(2);
		http.send(HttpRequest.HttpMethod.POST, Constant.getUrlQueryRecoServers(),
				requestParams, new RequestCallBack<GSRespServerRecoResult>() {
					@Override
					public void onSuccess(GSRespServerRecoResult response) {
						LogUtils.e("list:回调success");
						super.onSuccess(response);
						back.onSuccess(response);
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						LogUtils.e("list:回调failure");
						super.onFailure(exception, msg);
						back.onFailure(exception, msg);
					}
				});
	}

	/**
	 * 查询角色列表信息
	 * 
	 * @param gameId
	 * @param userId
	 * @param opId
	 * @param isOverall
	 * @param back
	 */
	public void queryRolesForUid(String gameId, String userId, String opId,
			boolean isOverall, final HRoleBack back) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("gameId", gameId);
		requestParams.addBodyParameter("userId", userId);
		requestParams.addBodyParameter("opId", opId);
		// The boolean becomes the string "1" or "0" in the isMix field; the other role methods
		// encode it the same way.
		requestParams.addBodyParameter("isMix", (isOverall ? 1 : 0) + "");
		// Adds to the params after the caller's fields are set. Role endpoints rely on this step
		// instead of the gzip header that the server-list calls set.
		GSTools.completeRequest(requestParams);
		LogUtils.d(Constant.getUrlQueryRoles() + requestParams);
		// Role endpoints use the plain HttpUtils client with no retry count configured.
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Constant.getUrlQueryRoles(),
				requestParams, new RequestCallBack<GSRespRoleResult>() {
					@Override
					public void onSuccess(GSRespRoleResult response) {
						LogUtils.e("list:回调success");
						super.onSuccess(response);
						back.onSuccess(response);
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						LogUtils.e("list:回调failure");
						super.onFailure(exception, msg);
						back.onFailure(exception, msg);
					}
				});
	}

	/**
	 * 更新角色列表信息
	 * 
	 * @param gameId
	 * @param opId
	 * @param isOverall
	 * @param roles
	 * @param back
	 */
	public void updateRoles(String gameId, String opId, boolean isOverall,
			List<GSDBRole> roles, final HRoleBack back) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("gameId", gameId);
		requestParams.addBodyParameter("opId", opId);
		// Unlike queryRolesForUid, no userId is sent here.
		requestParams.addBodyParameter("isMix", (isOverall ? 1 : 0) + "");
		GSTools.completeRequest(requestParams);
		// The roles list is serialised by GSTools.completeRoles into a single data field. It is
		// added after completeRequest, so completeRequest runs before the data field is in the
		// params.
		requestParams.addBodyParameter("data", GSTools.completeRoles(roles));
		LogUtils.d(Constant.getUrlUpdateRoles() + requestParams);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Constant.getUrlUpdateRoles(),
				requestParams, new RequestCallBack<GSRespRoleResult>() {
					@Override
					public void onSuccess(GSRespRoleResult response) {
						LogUtils.e("list:回调success");
						super.onSuccess(response);
						back.onSuccess(response);
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						LogUtils.e("list:回调failure");
						super.onFailure(exception, msg);
						back.onFailure(exception, msg);
					}
				});
	}

	/**
	 * 删除角色
	 * 
	 * @param gameRole
	 * @param isOverall
	 * @param back
	 */
	public void deleteRole(GSGameRole gameRole, boolean isOverall,
			final HRoleBack back) {
		// gameRole is dereferenced immediately and must be non-null. Its five getters supply every
		// field that identifies the role on the server.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("gameId", gameRole.getGameId());
		requestParams.addBodyParameter("userId", gameRole.getUserId());
		requestParams.addBodyParameter("opId", gameRole.getOpId());
		requestParams.addBodyParameter("serverId", gameRole.getServerId());
		requestParams.addBodyParameter("roleId", gameRole.getRoleId());
		requestParams.addBodyParameter("isMix", (isOverall ? 1 : 0) + "");
		GSTools.completeRequest(requestParams);
		LogUtils.d(Constant.getUrlDeleteRole() + requestParams);
		// The response is parsed as GSRespRoleResult, the same type as the role query, so callers
		// share HRoleBack across all role operations.
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Constant.getUrlDeleteRole(),
				requestParams, new RequestCallBack<GSRespRoleResult>() {
					@Override
					public void onSuccess(GSRespRoleResult response) {
						LogUtils.e("list:回调success");
						super.onSuccess(response);
						back.onSuccess(response);
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						LogUtils.e("list:回调failure");
						super.onFailure(exception, msg);
						back.onFailure(exception, msg);
					}
				});
	}

	/**
	 * 删除角色
	 * 
	 * @param gameRole
	 * @param isOverall
	 * @param back
	 */
	public void deleteRoleNew(GSGameRole gameRole, boolean isOverall,
			final HRoleBack back) {
		// Sends exactly the same parameters as deleteRole; the only difference is the endpoint URL
		// taken from Constant.getUrlDeleteRoleNew.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("gameId", gameRole.getGameId());
		requestParams.addBodyParameter("userId", gameRole.getUserId());
		requestParams.addBodyParameter("opId", gameRole.getOpId());
		requestParams.addBodyParameter("serverId", gameRole.getServerId());
		requestParams.addBodyParameter("roleId", gameRole.getRoleId());
		requestParams.addBodyParameter("isMix", (isOverall ? 1 : 0) + "");
		GSTools.completeRequest(requestParams);
		LogUtils.d(Constant.getUrlDeleteRoleNew() + requestParams);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Constant.getUrlDeleteRoleNew(),
				requestParams, new RequestCallBack<GSRespRoleResult>() {
					@Override
					public void onSuccess(GSRespRoleResult response) {
						LogUtils.e("list:回调success");
						super.onSuccess(response);
						back.onSuccess(response);
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						LogUtils.e("list:回调failure");
						super.onFailure(exception, msg);
						back.onFailure(exception, msg);
					}
				});
	}

	/**
	 * 修改角色登陆时间
	 * 
	 * @param gameRole
	 * @param isOverall
	 * @param loginTime
	 * @param back
	 */
	public void updateLoginTime(GSGameRole gameRole, boolean isOverall,
			long loginTime, final HRoleBack back) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("gameId", gameRole.getGameId());
		requestParams.addBodyParameter("userId", gameRole.getUserId());
		requestParams.addBodyParameter("opId", gameRole.getOpId());
		requestParams.addBodyParameter("serverId", gameRole.getServerId());
		requestParams.addBodyParameter("roleId", gameRole.getRoleId());
		requestParams.addBodyParameter("isMix", (isOverall ? 1 : 0) + "");
		// loginTime is sent as its decimal string. For example, 1500 becomes "1500" with no unit
		// conversion, so the caller must supply the unit the server expects.
		requestParams.addBodyParameter("loginTime", loginTime + "");
		// completeRequest runs after loginTime is added, so it runs with the full set of role
		// fields in place, unlike updateRoles, where the data field comes afterwards.
		GSTools.completeRequest(requestParams);
		LogUtils.d(Constant.getUrlUpdateTime() + requestParams);
		HttpUtils httpUtils = new HttpUtils();
		// Like the other role calls, this is a single POST with no retry configured, and the
		// result reaches the caller only through the callback.
		httpUtils.send(HttpRequest.HttpMethod.POST, Constant.getUrlUpdateTime(),
				requestParams, new RequestCallBack<GSRespRoleResult>() {
					@Override
					public void onSuccess(GSRespRoleResult response) {
						LogUtils.e("list:回调success");
						super.onSuccess(response);
						back.onSuccess(response);
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						LogUtils.e("list:回调failure");
						super.onFailure(exception, msg);
						back.onFailure(exception, msg);
					}
				});
	}
}
