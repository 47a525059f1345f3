/*
 * Caches server-list responses in the local database under an MD5 of the query parameters, and
 * replays a cached response through a callback. A save call serializes the response to JSON and
 * Base64-encodes it. It then hashes a JSONObject built from the request parameters and hands
 * GSDBUtil.saveOrUpdateServerResult a GSDBServerResult carrying the result, the save time and the
 * hash as tag. isCallBackData rebuilds the same hash, fetches the row through
 * GSDBUtil.queryServerResult and decodes it with string2GSRespServerResult. Hashing and parsing
 * failures are logged and end the call early rather than being thrown.
 */
package com.elvano.gserver.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.elvano.android.framework.JsonUtils;
import com.elvano.android.framework.crypt.Md5;
import com.elvano.android.framework.util.LogUtils;
import com.elvano.gserver.GServerCallBack;
import com.elvano.gserver.entity.GSDBServerResult;
import com.elvano.gserver.entity.GSRespServerRecoResult;
import com.elvano.gserver.entity.GSRespServerResult;

import java.util.List;

import org.json.JSONObject;

public class CacheUtils {
	/**
	 * 保存对象
	 */
	public static void saveGSRespServerResult(Context context, String gameId,String opId,
			String opGameId, int pageSize, int pageNo,String backJson,GSRespServerResult resp) {
		// The JSON bytes are Base64-encoded before storage, and isCallBackData decodes with the
		// same flag before parsing, so the two encodings must change together.
		String data = JsonUtils.toJSONString(resp);
		String baseData = Base64.encodeToString(data.getBytes(), Base64.DEFAULT);
		if (TextUtils.isEmpty(baseData)){
			LogUtils.w("saveGSRespServerResult,保存数据的时候转化出错，获取的为空");
			return;
		}
		String md5 = "";
		try {
			// The tag covers all six request parameters, so a different page number, page size or
			// backJson yields a different tag; isCallBackData builds the identical object so the
			// hashes match.
			JSONObject json = new JSONObject();
			json.put("gameId", gameId);
			json.put("opId", opId);
			json.put("opGameId", opGameId);
			json.put("pageSize", pageSize);
			json.put("pageNo", pageNo);
			json.put("backJson", backJson);
			md5 = Md5.getMD5(json.toString());
			if (TextUtils.isEmpty(md5)){
				LogUtils.w("saveGSRespServerResult,获取md5的为空");
				return;
			}
		} catch (Exception e) {
			LogUtils.w("saveGSRespServerResult,获取MD5值出错\n"+Log.getStackTraceString(e));
			return;
		}
		GSDBServerResult dbresp = new GSDBServerResult();
		dbresp.setResult(baseData);
		// This millisecond save time is what isCallBackData measures its 10-second window against.
		dbresp.setResultTime(System.currentTimeMillis());
		dbresp.setTag(md5);
		GSDBUtil.getInstance(context).saveOrUpdateServerResult(dbresp,context);
	}
	
	/**
	 * 保存对象
	 */
	public static void saveGSRespServerResult(Context context, String gameId,String opId,
			String opGameId,GSRespServerRecoResult resp) {
		String data = JsonUtils.toJSONString(resp);
		String baseData = Base64.encodeToString(data.getBytes(), Base64.DEFAULT);
		if (TextUtils.isEmpty(baseData)){
			LogUtils.w("saveRecoServers,保存数据的时候转化出错，获取的为空");
			return;
		}
		String md5 = "";
		try {
			// This key leaves out pageSize, pageNo and backJson, so every call with the same three
			// ids produces the same tag regardless of paging.
			JSONObject json = new JSONObject();
			json.put("gameId", gameId);
			json.put("opId", opId);
			json.put("opGameId", opGameId);
			md5 = Md5.getMD5(json.toString());
			if (TextUtils.isEmpty(md5)){
				LogUtils.w("saveRecoServers,获取md5的为空");
				return;
			}
		} catch (Exception e) {
			LogUtils.w("saveRecoServers,获取MD5值出错\n"+Log.getStackTraceString(e));
			return;
		}
		GSDBServerResult dbresp = new GSDBServerResult();
		dbresp.setResult(baseData);
		dbresp.setResultTime(System.currentTimeMillis());
		dbresp.setTag(md5);
		GSDBUtil.getInstance(context).saveOrUpdateServerResult(dbresp,context);
		LogUtils.w("saveRecoServers,保存数据成功");
	}
	
	/**
	 * Returns true only after passing a cached result to callback.onSuccess; false means the
	 * caller must use another source. A row is served when it is under 10 seconds old, or at any
	 * age when httpError is true. Example: a row saved at 1000 ms and checked at 9000 ms is 8000
	 * ms old and is served; checked at 12000 ms it is 11000 ms old and is refused unless
	 * httpError.
	 */
	public static boolean isCallBackData(final Context context,final String gameId,final String opId,
			final String opGameId,int pageSize,int pageNo,String backJson,GServerCallBack callback,boolean httpError){
		String md5 = "";
		try {
			JSONObject json = new JSONObject();
			json.put("gameId", gameId);
			json.put("opId", opId);
			json.put("opGameId", opGameId);
			json.put("pageSize", pageSize);
			json.put("pageNo", pageNo);
			json.put("backJson", backJson);
			md5 = Md5.getMD5(json.toString());
			if (TextUtils.isEmpty(md5)){
				LogUtils.w("isCallBackData,获取md5的为空");
				return false;
			}
		} catch (Exception e) {
			LogUtils.w("isCallBackData,获取MD5值出错\n"+Log.getStackTraceString(e));
			return false;
		}
		GSDBServerResult result = GSDBUtil.getInstance(context).queryServerResult(md5);
		if (result == null){
			LogUtils.w("isCallBackData,查询数据库获取的对象为空");
			return false;
		}else{
			if ((System.currentTimeMillis() - result.getResultTime()<1000*10) || httpError){
				String need = new String(Base64.decode(result.getResult(), Base64.DEFAULT));
				GSRespServerResult serverResult = string2GSRespServerResult(need);
				if (serverResult == null){
					LogUtils.w("isCallBackData,数据库对象转化为请求返回对象异常，返回为空");
					return false;
				}else{
					List<String> list = serverResult.getData().getList();
					callback.onSuccess(serverResult.getData().getTotalCount(),list);
					return true;
				}
			} else {
				LogUtils.w("isCallBackData,查询数据库获取的对象缓存对象大于10s");
				return false;
			}
		}
	}

	/**
	 * Returns null instead of throwing when the text can't be parsed, and isCallBackData treats
	 * that as a miss.
	 */
	public static GSRespServerResult string2GSRespServerResult(String cacheData) {
		GSRespServerResult cache = null;
		try {
			cache = JsonUtils.parseObject(cacheData, GSRespServerResult.class);
		} catch (Exception e) {
			LogUtils.w("string2GSRespServerResult,转换出错\n"+Log.getStackTraceString(e));
			cache = null;
		}
		return cache;
	}
	
	/**
	 * Same null-on-failure contract as string2GSRespServerResult, for the recommended-server type
	 * written by the five-argument save.
	 */
	public static GSRespServerRecoResult string2GSRespServerReco(String cacheData) {
		GSRespServerRecoResult cache = null;
		try {
			cache = JsonUtils.parseObject(cacheData, GSRespServerRecoResult.class);
		} catch (Exception e) {
			LogUtils.w("string2GSRespServerReco,转换出错\n"+Log.getStackTraceString(e));
			cache = null;
		}
		return cache;
	}
}
