/*
 * Reads facts about the device, the app and the network for DeviceInfo. Most readers are
 * synchronous static calls that return a string, usually "" when the value is unavailable.
 * getGoogleAdId and getIPAndLocalDNS start their own thread and answer through a callback, and
 * never call it on failure. getNetSignal and getNetworkDbm call back on the caller's thread, or
 * not at all when there is no reading. The only state kept across calls is the install id, stored
 * in the SP_NAME preferences. The HTTP readers share httpGet and readAll, and getPingInfo also
 * uses readAll.
 */
package com.elvano.analysis.internal;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import com.elvano.analysis.callback.OnIpAndLocalDnsCallback;
import com.elvano.analysis.yzid.YZIDUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Readers of the device for DeviceInfo, each through the Android APIs (or Linux files under them).
 */
public class Tools {
    /** The analysis server: the egress-ip and ip-detail lookups. */
    private static final String ANALYSIS_HOST = "http://analysis.vendor.example";
    /**
     * The private preferences file where getYZCpsId keeps the install id.
     */
    private static final String SP_NAME = "elvano_analysis";

    // ---- build ----

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The device model (sent as "model"). */
    public static String getModel() {
        return Build.MODEL;
    }

    public static String getFactory() {
        return Build.MANUFACTURER;
    }

    public static String getCpuAbi() {
        // The first ABI in the list is the device's preferred one. An empty list gives "".
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static boolean isHarmonyOS() {
        try {
            // Reads the OS brand from a vendor BuildEx class by reflection. On devices without
            // that class, the Throwable catch (which also covers class-loading errors) returns
            // false.
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            return "harmony".equalsIgnoreCase(String.valueOf(buildEx.getMethod("getOsBrand").invoke(null)));
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean isRootSystem() {
        // Returns true at the first of these directories that holds an su file, and false if none
        // does.
        String[] dirs = {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/system/bin/failsafe/",
                "/data/local/xbin/", "/data/local/bin/", "/data/local/"};
        for (String dir : dirs) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    // ---- settings, ids ----

    public static String getANDROID_ID(Context context) {
        return YZIDUtils.getANDROID_ID(context);
    }

    /** The name the user gave the device, else its model. */
    public static String getDeviceUser(Context context) {
        // When no device_name setting is stored the value is empty, so the model is used instead.
        String name = Settings.Global.getString(context.getContentResolver(), "device_name");
        return TextUtils.isEmpty(name) ? Build.MODEL : name;
    }

    /** An id for this install, made on first use and kept in the app's preferences (sent as idfv). */
    public static String getYZCpsId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // A missing key gives null. TextUtils.isEmpty treats null and "" alike, so either makes a
        // new id.
        String id = sp.getString("cpsid", null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            // apply() writes in the background. The new id is returned at once and stays the same
            // on later calls.
            sp.edit().putString("cpsid", id).apply();
        }
        return id;
    }

    /** The device's cookie: MD5 of its ANDROID_ID and build fingerprint. */
    public static String getDeviceCookie(Context context) {
        // The "|" keeps the two parts apart. A null ANDROID_ID is joined as the text "null".
        return DeviceInfo.getInstance().md5Decode32(getANDROID_ID(context) + "|" + Build.FINGERPRINT);
    }

    /** The hardware fingerprint: MD5 of the build, board, ABI and screen. */
    public static String getFingerprintId(Context context) {
        // getResolution adds the screen in width*height pixels, so a rotated screen gives a
        // different fingerprint.
        return DeviceInfo.getInstance().md5Decode32(Build.FINGERPRINT + "|" + Build.HARDWARE + "|" + Build.BOARD
                + "|" + getCpuAbi() + "|" + getResolution(context));
    }

    public static void getGoogleAdId(Context context, final OnGoogleAdIdListener listener) {
        // The application context is used so the background thread does not hold on to an
        // activity.
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The advertising-id lookup blocks, so it runs on its own thread. The listener
                    // is called on that thread, and never if the lookup throws.
                    listener.onResult(AdvertisingIdClient.getAdvertisingIdInfo(app).getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "analysis-adid").start();
    }

    // ---- package ----

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        try {
            // versionName can be null in the manifest, so null is mapped to "" just like a missing
            // package.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static boolean isNotificationEnabled(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Before API 24 there is no areNotificationsEnabled, so notifications are treated as
        // enabled.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N || nm.areNotificationsEnabled();
    }

    // ---- telephony ----

    public static String getPhoneImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // getImei exists from API 26, and getDeviceId is used before that. Without the phone
            // permission a SecurityException is thrown and "" is returned.
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    /** MCC+MNC of the SIM. */
    public static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimOperator();
    }

    public static String getNetOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkOperatorName();
    }

    // ---- connectivity ----

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that is present but not connected is treated the same as no network, so
        // callers check only for null.
        return info != null && info.isConnected() ? info : null;
    }

    /** WIFI, 2G, 3G, 4G, 5G, MOBILE, or "" without a network. */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Networks that are neither Wi-Fi nor mobile, such as Ethernet, report the system's type
        // name.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return info.getTypeName();
        }
        // Maps the radio subtype to a generation. IWLAN counts as 4G, and any subtype not listed
        // reports plain MOBILE.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "MOBILE";
        }
    }

    /** Signal level 0-4 of the Wi-Fi or the cell in use; no call without a reading. */
    public static void getNetSignal(Context context, DeviceInfo.DbmCallback callback) {
        NetworkInfo info = activeNetwork(context);
        // On Wi-Fi, the RSSI is bucketed into 5 levels, 0 to 4.
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            callback.onNetDbm(String.valueOf(WifiManager.calculateSignalLevel(wm.getConnectionInfo().getRssi(), 5)));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            SignalStrength ss = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSignalStrength();
            if (ss != null) {
                callback.onNetDbm(String.valueOf(ss.getLevel()));
            }
        }
    }

    /** Signal strength in dBm of the Wi-Fi or the cell in use; no call without a context or reading. */
    public static void getNetworkDbm(Context context, DeviceInfo.DbmCallback callback) {
        // With a null context the method returns without calling back.
        if (context == null) {
            return;
        }
        NetworkInfo info = activeNetwork(context);
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            callback.onNetDbm(String.valueOf(wm.getConnectionInfo().getRssi()));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            SignalStrength ss = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSignalStrength();
            List<CellSignalStrength> cells = ss == null ? Collections.<CellSignalStrength>emptyList() : ss.getCellSignalStrengths();
            if (!cells.isEmpty()) {
                callback.onNetDbm(String.valueOf(cells.get(0).getDbm()));
            }
        }
    }

    public static boolean isVpnUsed() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = ni.getName();
                // An interface that is up with a tun, ppp or pptp name counts as a VPN. An error
                // while listing interfaces gives false.
                if (ni.isUp() && (name.startsWith("tun") || name.startsWith("ppp") || name.startsWith("pptp"))) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /** The kernel's routing table (/proc/net/route) as a JSON array of {iface, destination, gateway, mask}. */
    public static String getEthernetRouteIpAddress() {
        JSONArray routes = new JSONArray();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/net/route"))) {
            // The first line of /proc/net/route is the column header, so it is read and dropped.
            String line = reader.readLine();
            while ((line = reader.readLine()) != null) {
                String[] f = line.trim().split("\\s+");
                // Columns are Iface, Destination, Gateway, Flags, RefCnt, Use, Metric, Mask and so
                // on. Lines too short to reach Mask are skipped.
                if (f.length < 8) {
                    continue;
                }
                JSONObject route = new JSONObject();
                route.put("iface", f[0]);
                route.put("destination", hexToIp(f[1]));
                route.put("gateway", hexToIp(f[2]));
                route.put("mask", hexToIp(f[7]));
                routes.put(route);
            }
        } catch (Exception e) {
            // On a read error, the routes parsed so far are still returned.
            e.printStackTrace();
        }
        return routes.toString();
    }

    /** /proc/net/route writes addresses as little-endian hex. */
    private static String hexToIp(String hex) {
        long v = Long.parseLong(hex, 16);
        return (v & 0xff) + "." + (v >> 8 & 0xff) + "." + (v >> 16 & 0xff) + "." + (v >> 24 & 0xff);
    }

    /** The output of the system ping: count echo requests to host. */
    public static String getPingInfo(int count, String host) {
        try {
            // stderr is merged into stdout, so an error message from ping is returned as the
            // result too.
            Process process = new ProcessBuilder("ping", "-c", String.valueOf(count), host)
                    .redirectErrorStream(true).start();
            // The output is read fully before waitFor, so ping cannot stall on a full pipe. Its
            // exit code is not checked.
            String out = readAll(process.getInputStream());
            process.waitFor();
            return out;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** The egress ip as the analysis server sees it, handed to the callback from a background thread. */
    public static void getIPAndLocalDNS(final OnIpAndLocalDnsCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // optString gives "" when the reply has no ip field. A failed request or bad
                    // JSON means the callback is never called.
                    callback.onResult(new JSONObject(httpGet(ANALYSIS_HOST + "/analysis/ip")).optString("ip"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "analysis-ip").start();
    }

    /** Details of the egress ip as JSON text from the analysis server; "" on failure. */
    public static String getIpDetail() {
        try {
            // Returns the body unparsed, so callers get whatever JSON text the server sent.
            return httpGet(ANALYSIS_HOST + "/analysis/ipDetail");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String httpGet(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading each have their own 5 s limit.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        try {
            // Any status other than 200 becomes an IOException, which the callers turn into "" or
            // no callback.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode() + " from " + url);
            }
            return readAll(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // All bytes are collected before decoding as UTF-8, so a multi-byte character split across
        // two 4096-byte reads is decoded whole.
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString(StandardCharsets.UTF_8.name());
    }

    // ---- display, storage, memory, battery ----

    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Current display metrics in pixels, for example "1080*2400". Width and height follow the
        // orientation at the time of the call.
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String getRomTotalSize(Context context) {
        // Measures the data partition, where apps and their files live.
        StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        // formatFileSize gives a readable size in the device's locale, such as "64 GB".
        return Formatter.formatFileSize(context, fs.getTotalBytes());
    }

    public static String getRomAvailableSize(Context context) {
        StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        return Formatter.formatFileSize(context, fs.getAvailableBytes());
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    public static String getMemTotalSize(Context context) {
        return Formatter.formatFileSize(context, memoryInfo(context).totalMem);
    }

    public static String getMemAvailableSize(Context context) {
        return Formatter.formatFileSize(context, memoryInfo(context).availMem);
    }

    /** Battery charge in percent, from the running application's BatteryManager; "" when unknown. */
    public static String getBattery() {
        try {
            // Gets the running Application through ActivityThread by reflection, so no Context has
            // to be passed in. Any reflection failure returns "".
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            BatteryManager bm = (BatteryManager) app.getSystemService(Context.BATTERY_SERVICE);
            int capacity = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            // A negative capacity means the property is unavailable, and it is reported as "".
            return capacity < 0 ? "" : String.valueOf(capacity);
        } catch (Exception e) {
            return "";
        }
    }
}
