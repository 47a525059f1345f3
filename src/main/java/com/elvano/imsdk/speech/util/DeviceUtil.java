/*
 * Static helpers that query Android system services and Build for device and network facts and
 * reduce each to a short string. Most fall back to a fixed marker instead of returning null: "0"
 * parts for the device ID, "-1" for the phone number, an empty string for an unknown carrier, and
 * "null" or "other" for the network.
 */
package com.elvano.imsdk.speech.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.util.Random;
import java.util.UUID;

public class DeviceUtil {

	private static String sLogTag = DeviceUtil.class.getSimpleName();

	/**
	 * 获取设备imei码 格式： imei_0_0 如果imei为空则返回0_0_0
	 * 
	 * @param mContext
	 * @return
	 */
	public static String getDeviceID(Context mContext) {
		// Any exception leaves result at "0". The suffix is always added, so "123" becomes
		// "123_0_0", and a null or failed lookup gives "0_0_0".
		String result = "0";
		try {
			TelephonyManager mTelephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = mTelephonyMgr.getDeviceId();
			Log.e(sLogTag, "imei = " + imei);
			if (imei == null) {
				result = "0";
			} else {
				result = imei;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result + "_0_0";
	}

	/**
	 * imei 参数为一个Activity对象
	 * 
	 * @param mContext
	 * @return
	 */
	public static String getDeviceID(Activity mContext) {
		return DeviceUtil.getDeviceID(mContext.getApplicationContext());
	}

	/**
	 * 获取设备型号
	 * 
	 * @return String
	 */
	public static String getMODEL() {
		String MODEL = "";
		MODEL = Build.MODEL;
		Log.d("StatisticsUtil", "MODEL:=" + MODEL);
		return MODEL;
	}

	/**
	 * 获取运营商名称
	 */
	public static String getProvidersName(Context mContext) {
		String ProvidersName = "";
		TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns the unique subscriber ID, for example, the IMSI for a GSM
		// phone. Return null if it is unavailable.
		String IMSI = telephonyManager.getSubscriberId();
		// The IMSI's first five digits are compared as prefixes, e.g. an IMSI starting 46001 maps
		// to chinaUnicom; a null IMSI or an unlisted prefix returns the empty string.
		if (IMSI != null) {
			System.out.println(IMSI);
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002") || IMSI.startsWith("46007")) {
				ProvidersName = "chinaMobile";
			} else if (IMSI.startsWith("46001") || IMSI.startsWith("46006")) {
				ProvidersName = "chinaUnicom";
			} else if (IMSI.startsWith("46003") || IMSI.startsWith("46005")) {
				ProvidersName = "chinaTelecom";
			} else if (IMSI.startsWith("46020")) {
				ProvidersName = "chinaTietong";
			} else {
				ProvidersName = "";
			}
		}
		return ProvidersName;
	}

	/**
	 * 获取设备序列号
	 * 
	 * @return String
	 */
	public static String getUUID(Context mContext) {
		// The context is not used. Two fresh Random longs build the value, so repeated calls give
		// different results, and the result is upper-cased.
		UUID Uuid = new UUID((new Random()).nextLong(), (new Random()).nextLong());
		String uid = Uuid.toString().toUpperCase();
		Log.d("StatisticsUtil", "guid:=" + uid);
		return uid;
	}

	public static String getDisplayMetrics(Context mContext) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		// Pixel size of the default display as width*height, e.g. "1080*1920".
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	/**
	 * 获取用户的手机号
	 * 
	 * @return String
	 */
	public static String getPhoneNumber(Context mContext) {
		TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNumber = telephonyManager.getLine1Number();
		// Both a null and an empty number become "-1", so callers never get null here.
		if (phoneNumber == null || phoneNumber.equals("")) {
			phoneNumber = "-1";
		}
		Log.d("StatisticsUtil", "phoneNumber:=" + phoneNumber);
		return phoneNumber;
	}
	
	/**
	 * 联网状态
	 * 
	 * @return wifi,2G,3G,4G,
	 */
	public static String getNetWork(Context mContext) {
		String mNetWorkType = "";
		ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = null;
		if (manager != null) {
			networkInfo = manager.getActiveNetworkInfo();
		}
		// Only a connected active network is classified: WIFI, a generation label for MOBILE, and
		// an empty string for any other connected type. No manager or no connection gives the
		// string "null".
		if ((networkInfo != null) && (networkInfo.isConnected())) {
			String type = networkInfo.getTypeName();
			if (type.equalsIgnoreCase("WIFI")) {
				mNetWorkType = "WIFI";
			} else if (type.equalsIgnoreCase("MOBILE")) {
				mNetWorkType = isFastMobileNetwork(mContext);
			}
		} else {
			mNetWorkType = "null";
		}
		return mNetWorkType;
	}

	private static String isFastMobileNetwork(Context mContext) {
		String mNetWork = "";
		TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager == null) {
			mNetWork = "null";
		} else {
			// LTE alone counts as 4G; any network type not listed, including unknown, falls to
			// "other", and a missing TelephonyManager gives "null".
			switch (telephonyManager.getNetworkType()) {

			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				mNetWork = "2G";
				break;

			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				mNetWork = "3G";
				break;

			case TelephonyManager.NETWORK_TYPE_LTE:
				mNetWork = "4G";
				break;

			default:
				mNetWork = "other";
				break;
			}
		}
		return mNetWork;
	}

}
