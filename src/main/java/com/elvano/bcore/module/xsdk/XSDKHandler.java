/*
 * Forwards calls that arrive as loosely typed parameter maps to the GServerSDK singleton: server
 * lists, recommended servers, a user's last or all roles, and role enter, create, update and
 * delete events. Each entry point reads values from the map as text, rejects missing required
 * ones, fills defaults for optional ones, then calls the matching SDK method. Queries and deletes
 * report back asynchronously as JSON strings through the OnModuleListener taken from XSDKModule,
 * tagged "xsdk" plus the method name. The payload carries code 1 on success, -1 on bad input, or
 * the SDK's own code on failure, and SDK failures are also sent to StatsInternal. The role methods
 * share getGSGameRole to validate and build the GSGameRole they send.
 */
package com.elvano.bcore.module.xsdk;

import android.app.Activity;
import android.text.TextUtils;

import com.mellerel.bcore.platform.internal.PlatformData;
import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.OnModuleListener;
import com.elvano.bcore.module.config.ConfigHandler;
import com.elvano.bcore.module.stat.StatsInternal;
import com.elvano.bcore.utils.StringUtil;
import com.elvano.gserver.GSDeleteCallBack;
import com.elvano.gserver.GSRolesCallBack;
import com.elvano.gserver.GServerCallBack;
import com.elvano.gserver.GServerSDK;
import com.elvano.gserver.entity.GSGameRole;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XSDKHandler {
    /**
     * Lazy holder: the nested class is loaded, and the single handler built, only on the first
     * getInstance call, and JVM class initialization makes that creation happen once even when
     * several threads call at the same time.
     */
    private static class InstanceImpl {
        private static final XSDKHandler mInstance = new XSDKHandler();
    }
    private String urlType;

    private final String ServersCache = "ServersCachePreference";
    private final String DataKey = "DataCache";
    private final String TimeKey = "CacheTime";

    public static final XSDKHandler getInstance() {
        return InstanceImpl.mInstance;
    }

    public void init (String appId, String appKey) {
        // The URL type is read from config key "sp_url_type" with "1" passed as the fallback, and
        // is handed to the SDK as text together with the app id and key.
        String urlType = ConfigHandler.getInstance().getConfigInfo("sp_url_type","1");

        GServerSDK.getInstance().init(appId,appKey,urlType);
    }


    /**
     * 设置从服务器获取数据的间隔时间：表示多长时期间隔内就从服务器获取一次新的数据；
     */
    public void setUpdateInterval (Map<String,Object> map) {
        // A null map only logs a warning; the SDK keeps whatever interval it already had.
        if(map == null){
            BCoreLog.w("XSDKHandler:setUpdateInterval|Map参数为空");
            return;
        }

        // The value may come in under any type, so it is turned into text and parsed, and text and
        // numeric inputs go through the same path.
        Object secondsObj = map.get("seconds");
        String seconds = StringUtil.toString(secondsObj);

        // An absent or empty "seconds" stops here with a warning, before any parse is tried.
        if (TextUtils.isEmpty(seconds)) {
            BCoreLog.w("XSDKHandler:setUpdateInterval|seconds参数为空");
            return;
        }

        // Integer.valueOf turns "300" into 300, which is passed on as is with no range check, so 0
        // or a negative number also reaches the SDK. Text such as "5.5" or "abc" throws
        // NumberFormatException, which is only printed, and the interval stays unchanged.
        try {
            int second = Integer.valueOf(seconds);
            GServerSDK.getInstance().setUpdateInterval(second);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public void queryServers(Map<String,Object> map){
        // Listener and Activity are fetched from XSDKModule on every call rather than kept in this
        // handler, so a query uses whatever the module holds at that moment.
        final OnModuleListener listener = XSDKModule.getInstance().getModuleListener();
        final Activity activity = XSDKModule.getInstance().getActivity();

        // With no listener there is nowhere to send a result, so the call ends silently, without
        // even the error payload.
        if (listener == null) {
            BCoreLog.d("queryServers|查询区服时回调监听为空直接返回");
            return;
        }

        // One error payload {"code":-1,"msg":...} is built up front and reused by every early
        // return below, so each failed check reports the same code and text. Only the log line
        // tells which field was at fault.
        final JSONObject paramErrorResult = new JSONObject();
        try {
            paramErrorResult.put("code",-1);
            paramErrorResult.put("msg","queryServers时参数为空");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A missing Activity is reported to the caller as the same parameter error, since the SDK
        // query needs it.
        if (activity == null) {
            BCoreLog.d("queryServers|查询区服时activity为空直接返回");
            listener.onModule("xsdk","queryServers",paramErrorResult.toString());
            return;
        }


        if(map == null){
            BCoreLog.w("XSDKHandler:queryServers|Map参数为空");
            listener.onModule("xsdk","queryServers",paramErrorResult.toString());
            return;
        }

        // Every incoming key and value is logged at debug level, which helps trace what the caller
        // actually sent when a check below fails.
        Set<String> set = map.keySet();
        for (String key : set) {
            BCoreLog.d("XSDKHandler:queryServers|参数为key:" + key + ",value:" + map.get(key));
        }

        // "yz_game_id" is required; an absent or empty value ends the call with the error payload.
        Object gameIdObj = map.get("yz_game_id");
        String gameId = StringUtil.toString(gameIdObj);
        if (TextUtils.isEmpty(gameId)) {
            BCoreLog.w("XSDKHandler:queryServers|gameId参数为空");
            listener.onModule("xsdk","queryServers",paramErrorResult.toString());
            return;
        }

        // "opid" is required in the same way as the game id.
        Object opIdObj = map.get("opid");
        String opId = StringUtil.toString(opIdObj);
        if (TextUtils.isEmpty(opId)) {
            BCoreLog.w("XSDKHandler:queryServers|opId参数为空");
            listener.onModule("xsdk","queryServers",paramErrorResult.toString());
            return;
        }

        // Only a null result is rejected for "opgameid"; an empty string passes, so the key must
        // be present but may be blank.
        Object opGameIdObj = map.get("opgameid");
        String opGameId = StringUtil.toString(opGameIdObj);
        if (opGameId == null) {
            BCoreLog.w("XSDKHandler:queryServers|opGameId参数为null");
            listener.onModule("xsdk","queryServers",paramErrorResult.toString());
            return;
        }
        // The value "0" is sent to the SDK as an empty string, so "0" and "" give the same query.
        if ("0".equals(opGameId)) {
            opGameId = "";
        }

        // "packageId" is optional; an absent or empty value is logged and sent as "".
        Object packageIdObj = map.get("packageId");
        String packageId = StringUtil.toString(packageIdObj);
        if (TextUtils.isEmpty(packageId)) {
            BCoreLog.w("XSDKHandler:queryServers|packageId参数为空");
            packageId = "";
        }

        // pageSize stays 0 when the key is missing, empty or not an integer: "20" gives 20, while
        // "abc" or "2.5" logs a stack trace and keeps 0. The 0 is passed to the SDK unchanged.
        int pageSize = 0;
        Object pageSizeObj = map.get("pageSize");
        String sizeStr = StringUtil.toString(pageSizeObj);
        if (!TextUtils.isEmpty(sizeStr)) {
            try {
                pageSize = Integer.valueOf(sizeStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // pageNo is parsed the same way as pageSize and also falls back to 0.
        int pageNo = 0;
        Object pageNoObj = map.get("pageNo");
        String pageNoStr = StringUtil.toString(pageNoObj);
        if (!TextUtils.isEmpty(pageNoStr)) {
            try {
                pageNo = Integer.valueOf(pageNoStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // The map key is spelled "backColums" and must stay that way to match callers. A non-empty
        // value other than "[]" is parsed as a JSON array of column names. A missing, empty, "[]"
        // or unparseable value falls back to the four default columns below.
        JSONArray backColumnsArray;
        Object backColumnsObj = map.get("backColums");
        String backColumns = StringUtil.toString(backColumnsObj);
        if (!TextUtils.isEmpty(backColumns) && !"[]".equals(backColumns)) {
            try {
                backColumnsArray = new JSONArray(backColumns);
                // The check runs on the raw text, not the parsed array. For example,
                // ["server_url"] becomes ["server_url","op_sid"], while ["op_sid","server_url"] is
                // left as it is, so op_sid is always among the requested columns.
                if (!backColumns.contains("\"op_sid\"")) {
                    backColumnsArray.put("op_sid");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                backColumnsArray = new JSONArray();
                backColumnsArray.put("op_sid");
                backColumnsArray.put("is_active");
                backColumnsArray.put("is_recommend");
                backColumnsArray.put("server_url");
            }
        } else {
            backColumnsArray = new JSONArray();
            backColumnsArray.put("op_sid");
            backColumnsArray.put("is_active");
            backColumnsArray.put("is_recommend");
            backColumnsArray.put("server_url");
        }

        // Both callback methods use the final listener captured at entry, so results go to the
        // listener that passed the null check even if the module's listener changes later.
        GServerCallBack gServerCallBack = new GServerCallBack() {
            @Override
            public void onSuccess(int totalCount, List<String> servers) {
                JSONObject callBackResult = null;
                try {
                    callBackResult = new JSONObject();
                    callBackResult.put("code",1);
                    callBackResult.put("msg","查询区服成功");

                    JSONArray data = new JSONArray();
                    for (int i = 0; i < servers.size(); i++) {
                        JSONObject jsonObject = new JSONObject(servers.get(i));
                        data.put(i, jsonObject);
                    }
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("totalCount", totalCount);
                    jsonObject.put("list", data);
                    callBackResult.put("data",jsonObject);
                    BCoreLog.d("queryServers|查询区服返回的结果为：" + callBackResult.toString());
                    listener.onModule("xsdk","queryServers",callBackResult.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                JSONObject callBackResult = null;
                try {
                    callBackResult = new JSONObject();
                    callBackResult.put("code",code);
                    callBackResult.put("msg","查询区服失败：" + msg);
                    BCoreLog.d("queryServers|查询区服失败，msg为：" + msg);

                    StatsInternal.getInstance().report("xsdk_queryServers", "查询区服失败", "code=" + code + ",msg=" + msg, PlatformData.getInstance().getStatsData());

                    listener.onModule("xsdk","queryServers",callBackResult.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // Argument order matters: the callback comes before the column array in this SDK call,
        // unlike queryLastLogin and queryGameRoles, which take the columns first.
        GServerSDK.getInstance().queryGameServers(activity, gameId, opId, opGameId, pageSize, pageNo, packageId, gServerCallBack, backColumnsArray);
    }

    //获取推荐服务信息
    public void queryRecoServers(Map<String,Object> map){
        // Same listener and Activity lookup as queryServers, and the same silent return when no
        // listener is set.
        final OnModuleListener listener = XSDKModule.getInstance().getModuleListener();
        final Activity activity = XSDKModule.getInstance().getActivity();

        if (listener == null) {
            BCoreLog.d("queryRecoServers|查询推荐服时回调监听为空直接返回");
            return;
        }

        // Shared error payload for every parameter failure of this query, as in queryServers, but
        // with its own message text.
        final JSONObject paramErrorResult = new JSONObject();
        try {
            paramErrorResult.put("code",-1);
            paramErrorResult.put("msg","queryRecoServers时参数为空");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A missing Activity is reported to the caller as a parameter error rather than dropped.
        if (activity == null) {
            BCoreLog.d("queryRecoServers|查询推荐服时activity为空直接返回");
            listener.onModule("xsdk","queryRecoServers",paramErrorResult.toString());
            return;
        }


        if(map == null){
            BCoreLog.w("XSDKHandler:queryRecoServers|Map参数为空");
            listener.onModule("xsdk","queryRecoServers",paramErrorResult.toString());
            return;
        }

        Set<String> set = map.keySet();
        for (String key : set) {
            BCoreLog.d("XSDKHandler:queryRecoServers|参数为key:" + key + ",value:" + map.get(key));
        }



        // Game id and opid are required here exactly as in queryServers.
        Object gameIdObj = map.get("yz_game_id");
        String gameId = StringUtil.toString(gameIdObj);
        if (TextUtils.isEmpty(gameId)) {
            BCoreLog.w("XSDKHandler:queryRecoServers|gameId参数为空");
            listener.onModule("xsdk","queryRecoServers",paramErrorResult.toString());
            return;
        }

        Object opIdObj = map.get("opid");
        String opId = StringUtil.toString(opIdObj);
        if (TextUtils.isEmpty(opId)) {
            BCoreLog.w("XSDKHandler:queryRecoServers|opId参数为空");
            listener.onModule("xsdk","queryRecoServers",paramErrorResult.toString());
            return;
        }

        //是否利用缓存数据
        Object isCacheObj = map.get("isCache");
        // "isCache" is passed to the SDK as raw text with no parsing, check or default, so an
        // absent key goes through as whatever StringUtil.toString returns for null.
        String isCacheStr = StringUtil.toString(isCacheObj);


        // As in queryServers, opgameid must not be null, and "0" is turned into "".
        Object opGameIdObj = map.get("opgameid");
        String opGameId = StringUtil.toString(opGameIdObj);
        if (opGameId == null) {
            BCoreLog.w("XSDKHandler:queryRecoServers|opGameId参数为null");
            listener.onModule("xsdk","queryRecoServers",paramErrorResult.toString());
            return;
        }
        if ("0".equals(opGameId)) {
            opGameId = "";
        }

        // packageId is optional and defaults to "".
        Object packageIdObj = map.get("packageId");
        String packageId = StringUtil.toString(packageIdObj);
        if (TextUtils.isEmpty(packageId)) {
            BCoreLog.w("XSDKHandler:queryRecoServers|packageId参数为空");
            packageId = "";
        }


        // pageSize and pageNo fall back to 0 when missing or not an integer, the same as in
        // queryServers.
        int pageSize = 0;
        Object pageSizeObj = map.get("pageSize");
        String sizeStr = StringUtil.toString(pageSizeObj);
        if (!TextUtils.isEmpty(sizeStr)) {
            try {
                pageSize = Integer.valueOf(sizeStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        int pageNo = 0;
        Object pageNoObj = map.get("pageNo");
        String pageNoStr = StringUtil.toString(pageNoObj);
        if (!TextUtils.isEmpty(pageNoStr)) {
            try {
                pageNo = Integer.valueOf(pageNoStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }




        // Column handling matches queryServers, including the forced op_sid, except that both
        // default sets add a fifth column, "cover_style".
        JSONArray backColumnsArray;
        Object backColumnsObj = map.get("backColums");
        String backColumns = StringUtil.toString(backColumnsObj);
        if (!TextUtils.isEmpty(backColumns) && !"[]".equals(backColumns)) {
            try {
                backColumnsArray = new JSONArray(backColumns);
                if (!backColumns.contains("\"op_sid\"")) {
                    backColumnsArray.put("op_sid");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                backColumnsArray = new JSONArray();
                backColumnsArray.put("op_sid");
                backColumnsArray.put("is_active");
                backColumnsArray.put("is_recommend");
                backColumnsArray.put("server_url");
                backColumnsArray.put("cover_style");

            }
        } else {
            backColumnsArray = new JSONArray();
            backColumnsArray.put("op_sid");
            backColumnsArray.put("is_active");
            backColumnsArray.put("is_recommend");
            backColumnsArray.put("server_url");
            backColumnsArray.put("cover_style");
        }



        GServerCallBack gServerCallBack = new GServerCallBack() {
            @Override
            public void onSuccess(int totalCount, List<String> servers) {
                JSONObject callBackResult = null;
                try {
                    callBackResult = new JSONObject();
                    callBackResult.put("code", 1);
                    callBackResult.put("msg", "查询推荐服成功");

                    JSONArray data = new JSONArray();
                    for (int i = 0; i < servers.size(); i++) {
                        JSONObject jsonObject = new JSONObject(servers.get(i));
                        data.put(i, jsonObject);
                    }
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("totalCount", totalCount);
                    jsonObject.put("list", data);
                    callBackResult.put("data", jsonObject);
                    BCoreLog.d("queryRecoServers|查询推荐服返回的结果为：" + callBackResult.toString());
                    listener.onModule("xsdk", "queryRecoServers", callBackResult.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                JSONObject callBackResult = null;
                try {
                    callBackResult = new JSONObject();
                    callBackResult.put("code", code);
                    callBackResult.put("msg", "查询推荐服失败：" + msg);
                    BCoreLog.d("queryRecoServers|查询推荐服失败，msg为：" + msg);

                    StatsInternal.getInstance().report("xsdk_queryRecoServers", "查询推荐服失败", "code=" + code + ",msg=" + msg, PlatformData.getInstance().getStatsData());

                    listener.onModule("xsdk", "queryRecoServers", callBackResult.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };


        // isCacheStr sits between pageNo and packageId in this SDK call; the callback again comes
        // before the columns.
        GServerSDK.getInstance().queryRecoServers(activity,gameId, opId, opGameId, pageSize, pageNo, isCacheStr, packageId, gServerCallBack, backColumnsArray);
    }




    /**
     * 查询最新的角色信息接口XI额外的一个参数：userId，用户ID
     * @param map
     */
    public void queryLastRole(Map<String,Object> map){
        OnModuleListener listener = XSDKModule.getInstance().getModuleListener();
        Activity activity = XSDKModule.getInstance().getActivity();

        // Unlike the server queries, a missing listener or a missing Activity both end the call
        // silently, without sending the error payload.
        if (listener == null) {
            BCoreLog.d("queryLastRole|回调监听为空直接返回");
            return;
        }

        if (activity == null) {
            BCoreLog.d("queryLastRole|activity为空直接返回");
            return;
        }

        // Error payload reused by the parameter checks below once listener and Activity are known
        // to exist.
        JSONObject paramErrorResult = new JSONObject();
        try {
            paramErrorResult.put("code",-1);
            paramErrorResult.put("msg","queryLastRole时参数为空");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(map == null){
            BCoreLog.w("XSDKHandler:queryLastRole|Map参数为空");
            listener.onModule("xsdk","queryLastRole",paramErrorResult.toString());
            return;
        }

        Set<String> set = map.keySet();
        for (String key : set) {
            BCoreLog.d("XSDKHandler:queryLastRole|参数为key:" + key + ",value:" + map.get(key));
        }


        Object gameIdObj = map.get("yz_game_id");
        String gameId = StringUtil.toString(gameIdObj);
        if (TextUtils.isEmpty(gameId)) {
            BCoreLog.w("XSDKHandler:queryLastRole|gameId参数为空");
            listener.onModule("xsdk","queryLastRole",paramErrorResult.toString());
            return;
        }

        Object opIdObj = map.get("opid");
        String opId = StringUtil.toString(opIdObj);
        if (TextUtils.isEmpty(opId)) {
            BCoreLog.w("XSDKHandler:queryLastRole|opId参数为空");
            listener.onModule("xsdk","queryLastRole",paramErrorResult.toString());
            return;
        }

        // The user id key is "osdk_user_id" and is required, on top of game id and opid.
        Object userIdObj = map.get("osdk_user_id");
        String userId = StringUtil.toString(userIdObj);
        if (TextUtils.isEmpty(userId)) {
            BCoreLog.w("XSDKHandler:queryLastRole|userId参数为空");
            listener.onModule("xsdk","queryLastRole",paramErrorResult.toString());
            return;
        }


        Object opGameIdObj = map.get("opgameid");
        String opGameId = StringUtil.toString(opGameIdObj);
        // opgameid is optional here: null is turned into "" instead of failing, which is looser
        // than the server queries. "0" also becomes "".
        if (opGameId == null) {
            BCoreLog.d("XSDKHandler:queryLastRole|opGameId参数为空");
            opGameId = "";
        }
        if ("0".equals(opGameId)) {
            opGameId = "";
        }




        Object packageIdObj = map.get("packageId");
        String packageId = StringUtil.toString(packageIdObj);
        if (TextUtils.isEmpty(packageId)) {
            BCoreLog.w("XSDKHandler:queryLastRole|packageId参数为空");
            packageId = "";
        }


        // Columns stay null when the key is absent or the text is not a JSON array, and null is
        // then passed to the SDK. No default set is built and no op_sid is added. "[]" parses into
        // an empty array.
        JSONArray backColumnsArray = null;
        Object backColumnsObj = map.get("backColums");
        String backColumns = StringUtil.toString(backColumnsObj);
        if (!TextUtils.isEmpty(backColumns)) {
            try {
                backColumnsArray = new JSONArray(backColumns);
            } catch (JSONException e) {
                BCoreLog.d("XSDKHandler:queryLastRole|backColumsString无法转化为json");
            }
        }


        GSRolesCallBack rolesCallBack =  new GSRolesCallBack() {
            @Override
            public void onSuccess(List<GSGameRole> list) {
                // This callback reads the listener from the module again at the time the callback
                // fires, rather than using the one checked at entry.
                final OnModuleListener listener = XSDKModule.getInstance().getModuleListener();

                JSONObject callBackResult = null;
                try {
                    callBackResult = new JSONObject();
                    callBackResult.put("code", 1);
                    callBackResult.put("msg", "查询最后角色信息成功");

                    // Only the first role in the list is mapped, so this relies on the SDK giving
                    // at least one role on success.
                    GSGameRole roleItem = list.get(0);
                    JSONObject item = new JSONObject();
                    // String concatenation turns a null extend into the text "null" rather than
                    // leaving the field out.
                    item.put("extend", "" + roleItem.getExtend());
                    item.put("yz_game_id", roleItem.getGameId());
                    item.put("level", roleItem.getRoleLevel());
                    item.put("opid", roleItem.getOpId());
                    item.put("role_id", roleItem.getRoleId());
                    item.put("role_name", roleItem.getRoleName());
                    item.put("server_id", roleItem.getServerId());
                    item.put("osdk_user_id", roleItem.getUserId());
                    item.put("vip_grade", roleItem.getRoleVip());
                    item.put("roleCreateTime", roleItem.getRoleCreateTime());
                    item.put("roleLoginTime", roleItem.getLoginTime());

                    // Server info comes as a JSON string. Any failure, whether malformed text or a
                    // null value, is caught as a general Exception and replaced by {}, so bad
                    // server info never drops the role from the result.
                    try {
                        JSONObject serverInfo = new JSONObject(roleItem.getServerInfo());
                        item.put("serverInfo", serverInfo);
                    } catch (Exception e) {
                        BCoreLog.d("queryLastRole|转化区服信息的时候出错：" + e.getMessage());
                        item.put("serverInfo", new JSONObject());
                    }
                    // "data" is a single role object here, while queryRoles puts an array of roles
                    // under the same key.
                    callBackResult.put("data", item);
                    BCoreLog.d("queryLastRole|查询最后角色信息返回的结果为：" + callBackResult.toString());
                    listener.onModule("xsdk", "queryLastRole", callBackResult.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                final OnModuleListener listener = XSDKModule.getInstance().getModuleListener();

                JSONObject callBackResult = null;
                try {
                    callBackResult = new JSONObject();
                    callBackResult.put("code", code);
                    callBackResult.put("msg", "查询最后角色信息失败：" + msg);
                    BCoreLog.d("queryLastRole|查询最后角色信息失败，msg为：" + msg);

                    // Failures are reported to statistics as "xsdk_queryLastRole" before the
                    // listener is told.
                    StatsInternal.getInstance().report("xsdk_queryLastRole", "查询最后角色信息失败", "code=" + code + ",msg=" + msg, PlatformData.getInstance().getStatsData());

                    listener.onModule("xsdk", "queryLastRole", callBackResult.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // Unlike the server queries, the columns come before the callback in this SDK call.
        GServerSDK.getInstance().queryLastLogin(activity,gameId, opId, opGameId, userId, packageId, backColumnsArray, rolesCallBack);
    }


    public void queryRoles (Map<String,Object> map) {

        OnModuleListener listener = XSDKModule.getInstance().getModuleListener();
        Activity activity = XSDKModule.getInstance().getActivity();

        // As in queryLastRole, a missing listener or Activity ends the call silently without an
        // error payload.
        if (listener == null) {
            BCoreLog.d("queryRoles|回调监听为空直接返回");
            return;
        }

        if (activity == null) {
            BCoreLog.d("queryRoles|activity为空直接返回");
            return;
        }

        JSONObject paramErrorResult = new JSONObject();
        try {
            paramErrorResult.put("code",-1);
            paramErrorResult.put("msg","queryRoles时参数为空");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(map == null){
            BCoreLog.w("XSDKHandler:queryRoles|Map参数为空");
            listener.onModule("xsdk","queryRoles",paramErrorResult.toString());
            return;
        }

        Set<String> set = map.keySet();
        for (String key : set) {
            BCoreLog.d("XSDKHandler:queryRoles|参数为key:" + key + ",value:" + map.get(key));
        }


        Object gameIdObj = map.get("yz_game_id");
        String gameId = StringUtil.toString(gameIdObj);
        if (TextUtils.isEmpty(gameId)) {
            BCoreLog.w("XSDKHandler:queryRoles|gameId参数为空");
            listener.onModule("xsdk","queryRoles",paramErrorResult.toString());
            return;
        }

        Object opIdObj = map.get("opid");
        String opId = StringUtil.toString(opIdObj);
        if (TextUtils.isEmpty(opId)) {
            BCoreLog.w("XSDKHandler:queryRoles|opId参数为空");
            listener.onModule("xsdk","queryRoles",paramErrorResult.toString());
            return;
        }

        // "osdk_user_id" is required; game id and opid are checked before it in the same way.
        Object userIdObj = map.get("osdk_user_id");
        String userId = StringUtil.toString(userIdObj);
        if (TextUtils.isEmpty(userId)) {
            BCoreLog.w("XSDKHandler:queryRoles|userId参数为空");
            listener.onModule("xsdk","queryRoles",paramErrorResult.toString());
            return;
        }

        Object opGameIdObj = map.get("opgameid");
        String opGameId = StringUtil.toString(opGameIdObj);
        // opgameid may be null, which is treated as "", and "0" is mapped to "" as well.
        if (opGameId == null) {
            BCoreLog.d("XSDKHandler:queryRoles|opGameId参数为空");
            opGameId = "";
        }
        if ("0".equals(opGameId)) {
            opGameId = "";
        }




        Object packageIdObj = map.get("packageId");
        String packageId = StringUtil.toString(packageIdObj);
        if (TextUtils.isEmpty(packageId)) {
            BCoreLog.w("XSDKHandler:queryRoles|packageId参数为空");
            packageId = "";
        }


        // Columns follow queryLastRole: null when absent or unparseable, passed through without
        // defaults or op_sid.
        JSONArray backColumnsArray = null;
        Object backColumnsObj = map.get("backColums");
        String backColumns = StringUtil.toString(backColumnsObj);
        if (!TextUtils.isEmpty(backColumns)) {
            try {
                backColumnsArray = new JSONArray(backColumns);
            } catch (JSONException e) {
                BCoreLog.d("XSDKHandler:queryRoles|backColumsString无法转化为json");
            }
        }


        GServerSDK.getInstance().queryGameRoles(activity, gameId, opId, opGameId, userId, packageId, backColumnsArray, new GSRolesCallBack() {
            @Override
            public void onSuccess(List<GSGameRole> list) {
                // The listener is looked up again when the callback fires, as in queryLastRole.
                OnModuleListener listener = XSDKModule.getInstance().getModuleListener();

                JSONObject callBackResult = null;
                try {
                    callBackResult = new JSONObject();
                    callBackResult.put("code", 1);
                    callBackResult.put("msg", "查询角色信息成功");
                    JSONArray data = new JSONArray();

                    // Every role is mapped with the same fields as queryLastRole and stored at its
                    // list index. An empty list yields code 1 with "data":[].
                    for (int i = 0; i < list.size(); i++) {

                        GSGameRole roleItem = list.get(i);
                        JSONObject item = new JSONObject();
                        item.put("extend", "" + roleItem.getExtend());
                        item.put("yz_game_id", roleItem.getGameId());
                        item.put("level", roleItem.getRoleLevel());
                        item.put("opid", roleItem.getOpId());
                        item.put("role_id", roleItem.getRoleId());
                        item.put("role_name", roleItem.getRoleName());
                        item.put("server_id", roleItem.getServerId());
                        item.put("osdk_user_id", roleItem.getUserId());
                        item.put("vip_grade", roleItem.getRoleVip());
                        item.put("roleCreateTime", roleItem.getRoleCreateTime());
                        item.put("roleLoginTime", roleItem.getLoginTime());

                        // A role whose server info cannot be parsed still appears, with serverInfo
                        // set to {}.
                        try {
                            JSONObject serverInfo = new JSONObject(roleItem.getServerInfo());
                            item.put("serverInfo", serverInfo);
                        } catch (Exception e) {
                            BCoreLog.d("queryRoles|转化区服信息的时候出错：" + e.getMessage());
                            item.put("serverInfo", new JSONObject());
                        }
                        data.put(i, item);
                    }


                    callBackResult.put("data", data);
                    BCoreLog.d("queryRoles|查询角色返回的结果为：" + callBackResult.toString());
                    listener.onModule("xsdk", "queryRoles", callBackResult.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(int code, String msg) {
                OnModuleListener listener = XSDKModule.getInstance().getModuleListener();

                JSONObject callBackResult = null;
                try {
                    callBackResult = new JSONObject();
                    callBackResult.put("code", code);
                    callBackResult.put("msg", "查询角色失败：" + msg);
                    BCoreLog.d("queryRoles|查询角色失败，msg为：" + msg);

                    // Failures are reported to statistics as "xsdk_queryRoles" before the listener
                    // is told.
                    StatsInternal.getInstance().report("xsdk_queryRoles", "查询角色失败", "code=" + code + ",msg=" + msg, PlatformData.getInstance().getStatsData());

                    listener.onModule("xsdk", "queryRoles", callBackResult.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    //角色登陆游戏时调用的接口
    public void enterGame(Map<String,Object> map){
        // No listener is involved: enterGame sends no result back, so any problem shows only in
        // the log.
        final Activity activity = XSDKModule.getInstance().getActivity();

        if (activity == null) {
            BCoreLog.d("enterGame|activity为空直接返回");
            return;
        }

        // getGSGameRole handles a null map and all required role fields, so map is known to be
        // non-null after this check.
        GSGameRole gsGameRole =  getGSGameRole("enterGame",map);
        if (gsGameRole == null) {
            BCoreLog.w("XSDKHandler: enterGame |参数异常");
            return;
        }

        // roleCreateTime is optional here. Long.valueOf throws NumberFormatException for null as
        // well as for bad text, so a missing or invalid value is only logged and the role is sent
        // without it.
        Object roleCreateTimeObj = map.get("roleCreateTime");
        String roleCreateTime = StringUtil.toString(roleCreateTimeObj);

        try{
            gsGameRole.setRoleCreateTime(Long.valueOf(roleCreateTime));
        }catch(NumberFormatException e){
            BCoreLog.d("XSDKHandler：enterGame|roleCreateTime无法转化为Long，roleCreateTime的值为：" + roleCreateTime);
        }

        GServerSDK.getInstance().enterGame(activity, gsGameRole);
    }


    //角色创建时调用
    public void createRole(Map<String,Object> map){
        final Activity activity = XSDKModule.getInstance().getActivity();

        if (activity == null) {
            BCoreLog.d("createRole|activity为空直接返回");
            return;
        }


        // The map is checked here because roleCreateTime is read before getGSGameRole runs its own
        // null check.
        if(map == null){
            BCoreLog.w("XSDKHandler:createRole|Map参数为空");
            return;
        }


        // Unlike enterGame and updateRole, roleCreateTime is required for createRole. A missing or
        // non-numeric value aborts the call, and the parsed value is passed to the SDK as its own
        // argument instead of being set on the role.
        Object roleCreateTimeObj = map.get("roleCreateTime");
        String roleCreateTime = StringUtil.toString(roleCreateTimeObj);
        Long roleCT = null;
        try{
            roleCT = Long.valueOf(roleCreateTime);
        }catch(NumberFormatException e){
            BCoreLog.w("XSDKHandler：createRole|roleCreateTime无法转化为Long，roleCreateTime的值为：" + roleCreateTime);
            return;
        }


        // Role validation comes after the create time, so a call with a bad time and bad role
        // fields logs only the time problem.
        GSGameRole gsGameRole = getGSGameRole("createRole",map);
        if (gsGameRole == null) {
            BCoreLog.w("XSDKHandler:createRole|参数异常");
            return;
        }

        GServerSDK.getInstance().createRole(activity,roleCT, gsGameRole);

    }


    public void updateRole(Map<String,Object> map){

        // Like enterGame, updateRole has no listener and reports nothing to the caller.
        final Activity activity = XSDKModule.getInstance().getActivity();

        if (activity == null) {
            BCoreLog.d("updateRole|activity为空直接返回");
            return;
        }


        GSGameRole gsGameRole =  getGSGameRole("updateRole",map);
        if (gsGameRole == null) {
            BCoreLog.w("XSDKHandler:updateRole|参数异常");
            return;
        }

        // roleCreateTime is optional: a valid number is set on the role, and anything else is
        // logged and left out.
        Object roleCreateTimeObj = map.get("roleCreateTime");
        String roleCreateTime = StringUtil.toString(roleCreateTimeObj);
        try{
            gsGameRole.setRoleCreateTime(Long.valueOf(roleCreateTime));
        }catch(NumberFormatException e){
            BCoreLog.d("XSDKHandler：updateRole|roleCreateTime无法转化为Long，roleCreateTime的值为：" + roleCreateTime);
        }

        GServerSDK.getInstance().updateRole(activity, gsGameRole);
    }

    public void deleteRole(Map<String,Object> map){

        // Delete needs a listener, since its outcome is reported back; without one the call ends
        // silently.
        final OnModuleListener listener = XSDKModule.getInstance().getModuleListener();
        final Activity activity = XSDKModule.getInstance().getActivity();

        if (listener == null) {
            BCoreLog.d("deleteRole|回调监听为空直接返回");
            return;
        }

        if (activity == null) {
            BCoreLog.d("deleteRole|activity为空直接返回");
            return;
        }


        // Error payload sent when getGSGameRole rejects the map.
        JSONObject paramErrorResult = new JSONObject();
        try {
            paramErrorResult.put("code",-1);
            paramErrorResult.put("msg","deleteRole时参数为空");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GSGameRole gsGameRole = getGSGameRole("deleteRole",map);
        if (gsGameRole == null) {
            BCoreLog.w("XSDKHandler:deleteRole|参数异常");
            listener.onModule("xsdk","deleteRole",paramErrorResult.toString());
            return;
        }

        // roleCreateTime is optional, as in updateRole.
        Object roleCreateTimeObj = map.get("roleCreateTime");
        String roleCreateTime = StringUtil.toString(roleCreateTimeObj);
        try{
            gsGameRole.setRoleCreateTime(Long.valueOf(roleCreateTime));
        }catch(NumberFormatException e){
            BCoreLog.d("XSDKHandler：deleteRole|roleCreateTime无法转化为Long，roleCreateTime的值为：" + roleCreateTime);
        }

        GServerSDK.getInstance().deleteRole(activity,gsGameRole, new GSDeleteCallBack() {
            @Override
            public void onComplete(boolean isSuccess, int code, String msg) {
                int resultCode = 1;
                String resultMsg = "删除角色成功：" + msg;
                if(!isSuccess){
                    resultCode = code;
                    resultMsg = "删除角色是失败：" + msg;

                    StatsInternal.getInstance().report("xsdk_deleteRole", "删除角色失败", "code=" + code + ",msg=" + msg, PlatformData.getInstance().getStatsData());
                }


                // The result goes to the final listener captured at entry, not a fresh lookup.
                JSONObject callBackResult = null;
                try {
                    callBackResult = new JSONObject();
                    callBackResult.put("code", resultCode);
                    callBackResult.put("msg", resultMsg);

                    listener.onModule("xsdk", "deleteRole", callBackResult.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Follows deleteRole step for step but calls the SDK's deleteRoleNew and reports under its own
     * method name.
     */
    public void deleteRoleNew(Map<String,Object> map){

        final OnModuleListener listener = XSDKModule.getInstance().getModuleListener();
        final Activity activity = XSDKModule.getInstance().getActivity();

        if (listener == null) {
            BCoreLog.d("deleteRoleNew|回调监听为空直接返回");
            return;
        }

        if (activity == null) {
            BCoreLog.d("deleteRoleNew|activity为空直接返回");
            return;
        }


        JSONObject paramErrorResult = new JSONObject();
        try {
            paramErrorResult.put("code",-1);
            paramErrorResult.put("msg","deleteRoleNew时参数为空");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The same role validation as deleteRole; a rejected map is reported with code -1.
        GSGameRole gsGameRole = getGSGameRole("deleteRoleNew",map);
        if (gsGameRole == null) {
            BCoreLog.w("XSDKHandler:deleteRoleNew|参数异常");
            listener.onModule("xsdk","deleteRoleNew",paramErrorResult.toString());
            return;
        }

        // roleCreateTime stays optional and is set only when it parses as a long.
        Object roleCreateTimeObj = map.get("roleCreateTime");
        String roleCreateTime = StringUtil.toString(roleCreateTimeObj);
        try{
            gsGameRole.setRoleCreateTime(Long.valueOf(roleCreateTime));
        }catch(NumberFormatException e){
            BCoreLog.d("XSDKHandler：deleteRoleNew|roleCreateTime无法转化为Long，roleCreateTime的值为：" + roleCreateTime);
        }

        GServerSDK.getInstance().deleteRoleNew(activity,gsGameRole, new GSDeleteCallBack() {
            @Override
            public void onComplete(boolean isSuccess, int code, String msg) {
                int resultCode = 1;
                String resultMsg = "删除角色成功：" + msg;
                if(!isSuccess){
                    resultCode = code;
                    resultMsg = "删除角色是失败：" + msg;

                    StatsInternal.getInstance().report("xsdk_deleteRoleNew", "删除角色失败v2", "code=" + code + ",msg=" + msg,PlatformData.getInstance().getStatsData());
                }


                JSONObject callBackResult = null;
                try {
                    callBackResult = new JSONObject();
                    callBackResult.put("code", resultCode);
                    callBackResult.put("msg", resultMsg);

                    listener.onModule("xsdk", "deleteRoleNew", callBackResult.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Returns a filled role, or null when the map is null, a required text field (yz_game_id,
     * opid, osdk_user_id, server_id, role_id, role_name) is absent or empty, or vip_grade or level
     * is not an int. Callers treat null as a parameter error.
     */
    private GSGameRole getGSGameRole(String funcName,Map<String,Object> map){
        if(map == null){
            BCoreLog.w("XSDKHandler:" + funcName + "|Map参数为空");
            return null;
        }


        // All key and value pairs are logged under the calling method's name, so each caller's
        // input can be traced.
        Set<String> set = map.keySet();
        for (String key : set) {
            BCoreLog.d("XSDKHandler:" + funcName + "|key为：" + key + ",value为：" + map.get(key));
        }

        // extend is optional and is set on the role below only when it is non-empty.
        Object extendObj = map.get("extend");
        String extend = StringUtil.toString(extendObj);

        Object gameIdObj = map.get("yz_game_id");
        String gameId = StringUtil.toString(gameIdObj);
        // Required fields are checked in a fixed order, and the first missing one is the only one
        // logged before returning null.
        if (TextUtils.isEmpty(gameId)) {
            BCoreLog.w("XSDKHandler：" + funcName + "|gameId为空");
            return null;
        }

        Object gradeObj = map.get("level");
        String grade = StringUtil.toString(gradeObj);

        Object opIdObj = map.get("opid");
        String opId = StringUtil.toString(opIdObj);
        if (TextUtils.isEmpty(opId)) {
            BCoreLog.w("XSDKHandler：" + funcName + "|opId为空");
            return null;
        }

        Object userIdObj = map.get("osdk_user_id");
        String userId = StringUtil.toString(userIdObj);
        if (TextUtils.isEmpty(userId)) {
            BCoreLog.w("XSDKHandler：" + funcName + "|userId为空");
            return null;
        }

        Object serverIdObj = map.get("server_id");
        String serverId = StringUtil.toString(serverIdObj);
        if (TextUtils.isEmpty(serverId)) {
            BCoreLog.w("XSDKHandler：" + funcName + "|serverId为空");
            return null;
        }

        Object roleIdObj = map.get("role_id");
        String roleId = StringUtil.toString(roleIdObj);
        if (TextUtils.isEmpty(roleId)) {
            BCoreLog.w("XSDKHandler：" + funcName + "|roleId为空");
            return null;
        }


        Object roleNameObj = map.get("role_name");
        String roleName = StringUtil.toString(roleNameObj);
        if (TextUtils.isEmpty(roleName)) {
            BCoreLog.w("XSDKHandler：" + funcName + "|roleName为空");
            return null;
        }

        Object vipGradeObj = map.get("vip_grade");
        String vipGrade = StringUtil.toString(vipGradeObj);


        // The required text fields are copied only after all of them have passed their checks.
        GSGameRole gsGameRole = new GSGameRole();
        gsGameRole.setGameId(gameId);
        gsGameRole.setOpId(opId);
        gsGameRole.setRoleId(roleId);
        gsGameRole.setServerId(serverId);
        gsGameRole.setUserId(userId);
        gsGameRole.setRoleName(roleName);

        if(!TextUtils.isEmpty(extend)){
            gsGameRole.setExtend(extend);
        }

        // vip_grade is in practice required: Integer.valueOf throws NumberFormatException for
        // null, empty or non-integer text such as "3.0", and the whole role is then rejected. "3"
        // becomes 3.
        try{
            gsGameRole.setRoleVip(Integer.valueOf(vipGrade));
        }catch (NumberFormatException e){
            BCoreLog.w("XSDKHandler：" + funcName + "|vipGrade无法转化为int，vipGrade的值为：" + vipGrade);
            return null;
        }

        // level follows the same rule and is checked after vip_grade: "45" gives 45, while an
        // absent level rejects the role.
        try{
            gsGameRole.setRoleLevel(Integer.valueOf(grade));
        }catch (NumberFormatException e){
            BCoreLog.w("XSDKHandler：" + funcName + "|grade无法转化为int，grade的值为：" + grade);
            return null;
        }

        return gsGameRole;
    }
}
