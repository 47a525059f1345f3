/*
 * Bridges a share request from Lua to ShareSDK. shareBy builds ShareParams from its string
 * arguments, maps the platform key to a ShareSDK platform name, and shares. The listener reports
 * the outcome to the Lua global shareByFinished on the GL thread as JSON: code 0 for error, 1 for
 * complete and 2 for cancel. showShare only logs its type. setActivity must be called first, since
 * the callbacks use m_act.
 */
package org.cocos2dx.lua;

import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareSdkForJava {
	
	static AppActivity m_act = null;

	/**
	 * shareBy compares imgType only with localImg, and every other value is treated as a remote
	 * URL.
	 */
	static String localImg = "localImg";//本地图片
	static String remoteImg = "remoteImg";//远程图片

	/**
	 * These are the keys accepted in the type argument of shareBy.
	 */
	static String PTYPE_QZONE = "qzone";//QQ空间
	static String PTYPE_WECHAT = "weChat";//微信朋友圈
	static String PTYPE_WECHAT_FRIENDS = "weChat_friend";//微信好友
	static String PTYPE_WECHAT_COLLECT = "weChat_collect";//微信收藏

	static String V_TYPE_IMAGE = "2";//图片
	static String V_TYPE_WEBPAGE = "3";//网页

	public static void setActivity(AppActivity act){
		m_act = act;
	}
	
	public static void showShare(String vtype,String title,String msg,
		String comment,String titleUrl,String site,String siteUrl,String imagePath,String url,String imgType){
		Log.e("ShareSdkForJava", "showShare:"+vtype);

	}

	/**
	 *
	 * @param type 分享平台  qq空间，朋友圈，微信好友，微信收藏
	 * @param title 标题
	 * @param text 内容
	 * @param comment 看法
	 * @param titleUrl 标题url
	 * @param site 分享来源网站名
	 * @param siteUrl 分享来源网站url
	 * @param imageSrc 图片路径或图片地址
	 * @param imgType 图片类型 （localImg：本地图片  其他：网络图片）
	 */
	public static void shareBy(String vtype,String type,String title,String text,String comment,String titleUrl,String site,String siteUrl,String imageSrc,String url,String imgType){

		int shareType = 0;
		Log.e("ShareSdkForJava", "shareBy 11111111111:"+vtype);
		// Only V_TYPE_IMAGE is tested. Any other vtype, null included, falls through to
		// SHARE_WEBPAGE.
		if(V_TYPE_IMAGE.equals(vtype)){
			shareType = Platform.SHARE_IMAGE;
			Log.e("ShareSdkForJava", "shareBy img");
		}else{
			shareType = Platform.SHARE_WEBPAGE;
			Log.e("ShareSdkForJava", "shareBy webpage");
		}

		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setTitleUrl(titleUrl);
		sp.setText(text);
		// A local image is set as a file path, and anything else as an image URL.
		if(localImg.equals(imgType)){
			Log.e("ShareSdkForJava", "shareBy localImg");
			sp.setImagePath(imageSrc);
		}else{
			Log.e("ShareSdkForJava", "shareBy remoteImg");
			sp.setImageUrl(imageSrc);
		}

		sp.setUrl(url);
		sp.setComment(comment);
		sp.setSite(site);
		sp.setSiteUrl(siteUrl);
		sp.setShareType(shareType);

		// A type that matches no key leaves pfType empty, and it is passed to ShareSDK.getPlatform
		// as is.
		String pfType = "";
		if(PTYPE_QZONE.equals(type)){
			Log.e("ShareSdkForJava", "shareBy PTYPE_QZONE");
			pfType = QZone.NAME;
		}else if(PTYPE_WECHAT.equals(type)){
			pfType = WechatMoments.NAME;
			Log.e("ShareSdkForJava", "shareBy PTYPE_WECHAT");
		}else if(PTYPE_WECHAT_FRIENDS.equals(type)){
			pfType = Wechat.NAME;
			Log.e("ShareSdkForJava", "shareBy PTYPE_WECHAT_FRIENDS");
		}else if(PTYPE_WECHAT_COLLECT.equals(type)){
			pfType = WechatFavorite.NAME;
			Log.e("ShareSdkForJava", "shareBy PTYPE_WECHAT_COLLECT");
		}

		Platform platform = ShareSDK.getPlatform(pfType);
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				Log.e("shareBy: ","share error ");
				throwable.printStackTrace();
				// Each of the three callbacks gives focus back to the activity before notifying
				// Lua.
				m_act.requestFocus();
				// The Lua call is posted with runOnGLThread so Lua is entered on the renderer
				// thread instead of the listener's thread.
				m_act.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject json = new JSONObject();
							json.put("msg", "share error");
							json.put("code",0);
							Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("shareByFinished",json.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});	
			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
				Log.e("shareBy: ","share complete");
				m_act.requestFocus();
				m_act.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject json = new JSONObject();
							json.put("msg", "share complete");
							json.put("code",1);
							Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("shareByFinished",json.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});	
			}

			@Override
			public void onCancel(Platform platform, int action) {
				Log.e("shareBy: ","share cancel");
				m_act.requestFocus();
				m_act.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject json = new JSONObject();
							json.put("msg", "share cancel");
							json.put("code",2);
							Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("shareByFinished",json.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});

		// Sharing is asynchronous, and its result reaches Lua only through the listener above.
		platform.share(sp);
		Log.e("ShareSdkForJava", "shareBy over");
	}
}
