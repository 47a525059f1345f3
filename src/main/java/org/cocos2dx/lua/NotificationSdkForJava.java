/*
 * Static bridge that stores local notification entries through NotificationInfoHelper and then
 * starts NotificationService so it sees the updated list. Each incoming entry carries a delay in
 * seconds, which is turned into an absolute epoch-millisecond time, and the activity's package and
 * class names are added. setActivity must be called before any other method, since all of them
 * read m_act.
 */
package org.cocos2dx.lua;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obsatix.king.bgservice.NotificationInfoHelper;
import com.obsatix.king.bgservice.NotificationService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

public class NotificationSdkForJava {

	static AppActivity m_act = null;
	public static void setActivity(AppActivity act){
		m_act = act;
	}	

	public static void addLocalNotification(String notifications) {
		Log.i("addLocalNotification",notifications);
		try {
			// The input must be a top-level JSON array. A parse error, or a missing or non-numeric
			// delayTime, throws JSONException. That stops the loop, so entries already added stay
			// stored and the service is not started.
			JSONArray jsonArray = (JSONArray) new JSONTokener(notifications).nextValue();
			 int len = jsonArray.length();
			for(int i=0;i<len;i++){
				Log.i("addLocalNotification", "System.currentTimeMillis:" + System.currentTimeMillis());
				// For example, delayTime 60 at a current time of 1,000,000 ms gives time
				// 1,060,000.
				long time = System.currentTimeMillis() + jsonArray.optJSONObject(i).getLong("delayTime")*1000;
				Log.i("addLocalNotification", "time:" + time);
				// The element object is changed in place before it is handed to addInfo.
				jsonArray.optJSONObject(i).put("time", time);
				jsonArray.optJSONObject(i).put("packageName",m_act.getPackageName());
				jsonArray.optJSONObject(i).put("localClassName",m_act.getLocalClassName());		
				NotificationInfoHelper.addInfo(m_act.getApplicationContext(),jsonArray.optJSONObject(i));
			}		
			// The service is started once after all entries, not once per entry.
			startService();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/**
	 * JSONArray.remove exists from API level 19, and the annotation silences the lint check for
	 * lower minimum SDKs.
	 */
	@SuppressLint("NewApi")
	public static void cancelLocalNotification(String nId) {
		Log.i("NotificationSdkForJava","cancelLocalNotification:" + nId);
		JSONArray jsonArray = NotificationInfoHelper.getInfo(m_act.getApplicationContext());
		 int len = jsonArray.length();
		for(int i=0;i<len;i++){
			try{
				// Entries without an nId throw and are skipped by the empty catch.
				if(jsonArray.optJSONObject(i).getString("nId").equals(nId)){
					jsonArray.remove(i);
					// Only the first match is removed, and breaking right away avoids reading
					// indexes shifted by the removal.
					break;
				}
			}catch(Exception e){

			}			
		}
		// The list is written back and the service restarted even when no entry matched.
		NotificationInfoHelper.setInfo(m_act.getApplicationContext(),jsonArray);
		startService();
	}

	public static void cancelAllLocalNotification(){
		Log.i("NotificationSdkForJava","cancelAllLocalNotification");
		NotificationInfoHelper.clearInfos(m_act.getApplicationContext());
		startService();
	}

	public static void startService(){
		Log.i("NotificationSdkForJava","startService");
		Context context = m_act.getApplication();
		Intent newIntent = new Intent(context,NotificationService.class);
		context.startService(newIntent);
	}
}
