/*
 * Holds request parameter names, role column keys and the backend base URLs, which initBaseUrl
 * chooses at runtime from a region code. initBaseUrl must run before any getUrl getter, because
 * each getter appends its path to the static base fields at call time. Until then the bases are
 * null, and string concatenation yields text starting with "null".
 */
package com.elvano.gserver.utils;

public class Constant {
	// 服务器的返回相关
	private final static String URL_TYPE_DEBUG = "0";
	private final static String URL_TYPE_CHINA = "1";// 大陆地区
	private final static String URL_TYPE_FOREIGN = "2";// 海外地区
	private final static String URL_TYPE_FOREIGN_TW = "3";// 港台地区
	/**
	 * Region code from the last initBaseUrl call; getAppIdUrl reads it.
	 */
	private static String URL_TYPE;
	
	private static String BASE_ROLE_URL;
	private static String BASE_SERVER_URL;

	// 类加载时计算，此时基础地址尚未初始化
	public static final String URL_QUERY_ROLES = BASE_ROLE_URL + "/queryGameRoleList";
	public static final String URL_UPDATE_ROLES = BASE_ROLE_URL + "/batchUpdateGameRoles";
	public static final String URL_DELETE_ROLE = BASE_ROLE_URL + "/deleteGameRole";
	public static final String URL_UPDATE_TIME = BASE_ROLE_URL + "/updateLoginTime";
	public static final String URL_QUERY_SERVERS = BASE_SERVER_URL + "/queryServerList";
	public static final String URL_QUERY_RECO_SERVERS = BASE_SERVER_URL + "/queryRecoServerList";
	public static final String URL_QUERY_POINT_SERVERS = BASE_SERVER_URL + "/queryAppointServer";

	//getAppIdUrl
	public static String getAppIdUrl() {
		// Only code "2" selects the international suffix; "1", "0", "3", null and any other value
		// all return the mainland suffix.
		if(URL_TYPE_CHINA.equals(URL_TYPE)){
			return ".vendor-cn.example";
		}else if(URL_TYPE_FOREIGN.equals(URL_TYPE)){
			return ".vendor-intl.example";
		}else {
			return ".vendor-cn.example";
		}
	}
	
	

	/**
	 * Sets both base URLs together. Code "0" picks the plain-HTTP test hosts, "2" and "3" the same
	 * international hosts, and anything else, including "1" and null, the mainland production
	 * hosts. The code is also kept for getAppIdUrl, whose mapping differs: "3" gives international
	 * URLs here but the mainland suffix there.
	 */
	public static void initBaseUrl(String urlType) {
		Constant.URL_TYPE = urlType;
		if (URL_TYPE_DEBUG.equals(urlType)) {
			BASE_ROLE_URL = "http://grmc-test.vendor-cn.example/gameRole";//test
			BASE_SERVER_URL = "http://gssf-test.vendor-cn.example/server";
		} else if (URL_TYPE_FOREIGN.equals(urlType)) {
			BASE_ROLE_URL = "https://grmc.vendor-intl.example/gameRole";
			BASE_SERVER_URL = "https://gssf.vendor-intl.example/server";
		} else if (URL_TYPE_FOREIGN_TW.equals(urlType)) {
			BASE_ROLE_URL = "https://grmc.vendor-intl.example/gameRole";
			BASE_SERVER_URL = "https://gssf.vendor-intl.example/server";
		} else {
			BASE_ROLE_URL = "https://grmc.vendor-cn.example/gameRole";
			BASE_SERVER_URL = "https://gssf.vendor-cn.example/server";
		}
	}
	
	// 查询角色的URL
	public static String getUrlQueryRoles() {
		// Reads BASE_ROLE_URL at each call, so the result follows the most recent initBaseUrl.
		return BASE_ROLE_URL + "/queryGameRoleList";
	}

	// 上传角色信息的URL
	public static String getUrlUpdateRoles() {
		return BASE_ROLE_URL + "/batchUpdateGameRoles";
	}

	// 删除角色的URL
	public static String getUrlDeleteRole() {
		return BASE_ROLE_URL + "/deleteGameRole";
	}

	// 删除角色的URL
	public static String getUrlDeleteRoleNew() {
		// Same role base as getUrlDeleteRole, with a v2 segment inserted before the endpoint name.
		return BASE_ROLE_URL + "/v2/deleteGameRole";
	}

	// 更新登录时间的URL
	public static String getUrlUpdateTime() {
		return BASE_ROLE_URL + "/updateLoginTime";
	}

	// 查询所有服务器的URL
	public static String getUrlQueryServers() {
		// The server getters build on BASE_SERVER_URL, which initBaseUrl always sets together with
		// the role base.
		return BASE_SERVER_URL + "/queryServerList";
	}

	// 推荐服务器的URL
	public static String getUrlQueryRecoServers() {
		return BASE_SERVER_URL + "/queryRecoServerList";
	}

	// 查询指定服务器的URL
	public static String getUrlQueryPointServers() {
		return BASE_SERVER_URL + "/queryAppointServer";
	}

	// SDK相关参数
	public static final String DEVICE_ID = "deviceId";
	public static final String GAME_ID = "gameId";
	public static final String IS_MIX = "isMix";
	public static final String APP_ID = "appId";

	public static final String OPGAME_ID = "opgameId";
	public static final String OP_ID = "opId";
	public static final String PACKAGE_ID = "packageId";

	public static final String USER_ID = "userId";

	// 查询相关的
	public static final String PAGE_NO = "pageNo";
	public static final String PAGE_SIZE = "pageSize";

	// 查询角色相关
	public static final String SERVER_IDS = "serverIds";
	public static final String COLUMNS = "columns";

	// 角色的相关参数
	public static final String ROLE_ID = "roleId";
	public static final String SERVER_ID = "serverId";

	public static final String ROLE_NAME = "roleName";
	public static final String GRADE = "grade";
	public static final String VIP_GRADE = "vipGrade";
	public static final String DATA = "data";
	public static final String EXTEND = "extend";
	public static final String CREATE_TIME = "createTime";
	public static final String MODIFY_TIME = "modifyTime";
	public static final String LOGIN_TIME = "loginTime";

	// 数据库需要的字段
	public static final String DB_NAME = "gsdkv2_d";// DB_NAME
	public static final String PRE_NAME = "gsdkv2_t";
}
