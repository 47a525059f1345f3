/*
 * Collects device, app and network properties and turns them into JSON payloads for the analysis
 * SDK. One shared DeviceInfo keeps each value in a String field. Most getters fill their field on
 * first use through Tools, YZIDUtils or Build, using the Context last passed to setContext or to
 * one of the toJson* or network-config methods. Each of the toJson, toJson2, toMonitorJson and
 * toJsonNetData builders first checks AnalysisSDK's isHttpReport flag, and when it is false emits
 * only a few identifier or placeholder fields. Ping, IP and route data are gathered by
 * getNetWorkConfig or getNewNetWorkConfig on networkConfigExecutor and stored in fields that
 * toJsonNetData reads later, so one of those calls must run first for the network fields to be
 * filled.
 */
package com.elvano.analysis.internal;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.elvano.analysis.AnalysisLog;
import com.elvano.analysis.AnalysisSDK;
import com.elvano.analysis.callback.OnIpAndLocalDnsCallback;
import com.elvano.analysis.callback.OnNetConfigCallback;
import com.elvano.analysis.callback.OnNewNetConfigCallback;
import com.elvano.analysis.internal.executor.NetworkExecutor;
import com.elvano.analysis.yzid.YZIDUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton reached through getInstance, so every caller reads and writes the same cached fields.
 */
public class DeviceInfo {
    /**
     * Cached property values. A field left null, or in some getters empty, makes the next getter
     * call fetch the value again. A non-empty cached value is never refreshed.
     */
    private String cpsid;
    private String factory;
    private String model;
    private String version;
    private String deviceId;
    private String deviceName;
    private String newDeviceId;
    private String imei;
    private String os;
    private String isHarmonyOS;
    private String resolution;
    private String totalRomSize;
    private String totalMemSize;
    private String availableRomSize;
    private String availableMemSize;
    private String packageName;
    private String deviceCookie;
    private String netOperator;
    private String root;
    private String isNotification;
    private String phone;
    private String isVpnUsed;
    private String mnc;
    private String country;
    private String brand;
    private String signalLevel;
    private String system_version;
    private String ipOut;

    /**
     * Written only by the task that getNetWorkConfig or getNewNetWorkConfig submits (pingInfo only
     * by getNetWorkConfig), and read by toJsonNetData.
     */
    private String routings;
    private String ipInfo;
    private String pingInfo;
    private String appName;
    private String googleId;
    private String androidId;

    /**
     * Needed by most getters. While it is null they skip fetching and return whatever is already
     * cached, often null.
     */
    private Context mContext;
    /**
     * Starts as "0" and is replaced only when the DbmCallback in getNetDbm delivers a value.
     */
    private String netDbm = "0";

    /**
     * 是否是模拟器
     */
    private String mIsSimulator = "";


    /**
     * Shared by both network-config methods, so their tasks go to the same executor.
     */
    private Executor networkConfigExecutor = new NetworkExecutor();

    /**
     * Holder class: the JVM runs its static initializer only on first access, so the single
     * instance is created lazily, exactly once, without explicit locking.
     */
    private static class InstanceImpl {
        private static final DeviceInfo mInstance = new DeviceInfo();
    }

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private DeviceInfo() {

    }

    public static final DeviceInfo getInstance() {
        return InstanceImpl.mInstance;
    }

    /**
     * Stores the context without checking it. Passing null makes the context-dependent getters
     * return their cached values without fetching.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * A null from Tools is cached as "", so the lookup runs at most once after a context is
     * available.
     */
    public String getDeviceName() {
        if (deviceName == null && mContext != null) {
            deviceName = Tools.getDeviceUser(mContext);
            if (deviceName == null) {
                deviceName = "";
            }
        }
        return deviceName;
    }

    private String getDeviceCookie() {
        if (deviceCookie == null && mContext != null) {
            deviceCookie = Tools.getDeviceCookie(mContext);
            if (deviceCookie == null) {
                deviceCookie = "";
            }

        }
        return deviceCookie;
    }

    /**
     * A null result is not normalized, so each call retries Tools.getYZCpsId until it yields a
     * non-null id.
     */
    public String getCpsid() {
        if (cpsid == null && mContext != null) {
            cpsid = Tools.getYZCpsId(mContext);
        }
        return cpsid;
    }

    /**
     * Unlike most getters, this retries when the cached value is empty as well as null, so an
     * empty IMEI from Tools is fetched again on the next call.
     */
    public String getImei() {
        if (imei == null || "".equals(imei)) {
            if (mContext != null) {
                imei = Tools.getPhoneImei(mContext);
            }
        }

        return imei;
    }


    public String getRoot() {
        if (root == null) {
            root = Tools.isRootSystem() ? "1" : "0";
        }
        return root;
    }

    public String getOs() {
        if (os == null) {
            os = Tools.getAndroidVersion();
        }
        return os;
    }

    /**
     * Cached as "1" or "0". The isEmpty check only matters before the first call, because both
     * results are non-empty.
     */
    public String isHarmonyOS() {
        if (TextUtils.isEmpty(isHarmonyOS)) {
            isHarmonyOS = Tools.isHarmonyOS() ? "1" : "0";
        }
        return isHarmonyOS;
    }

    public String getPackageName() {
        if (packageName == null) {
            if (mContext != null) {
                packageName = Tools.getPackageName(mContext);
            }
        }
        return packageName;
    }

    public String getVersion() {
        if (version == null && mContext != null) {
            version = Tools.getVersionName(mContext);
        }
        return version;
    }

    //应用名称
    public String getAppName() {
        if (TextUtils.isEmpty(appName) && mContext != null) {
            appName = Tools.getAppName(mContext);
        }
        return appName;
    }

    //国家代码
    public String getCountry() {
        // Read from the JVM default Locale, so it reflects the locale at first call. For example,
        // a default of en_US gives "US". Later locale changes are not seen once the value is
        // cached.
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country;
    }

    //运营商
    public String getOperator() {
        // Cached in the mnc field. toMonitorJson writes this same value under both "mnc" and
        // "operator".
        if (TextUtils.isEmpty(mnc) && mContext != null) {
            mnc = Tools.getOperator(mContext);
        }
        return mnc;
    }

    //手机品牌
    public String getBrand() {
        if (TextUtils.isEmpty(brand)) {
            brand = android.os.Build.BRAND;
        }
        return brand;
    }

    /**
     * 代理
     *
     * @return String
     */
    public String getProxy() {
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        String proxyInfo = "";
        if (!TextUtils.isEmpty(host)) {
            proxyInfo = host + ":" + port;
        }
        return proxyInfo;
    }

    /**
     * 系统版本
     *
     * @return String
     */
    public String getAndroidVersion() {
        // Uses the same Tools call as getOs but caches the result in a separate field,
        // system_version.
        if (TextUtils.isEmpty(system_version)) {
            system_version = Tools.getAndroidVersion();
        }
        return system_version;
    }

    public String getModel() {
        if (model == null) {
            model = Tools.getModel();
            if (model == null) {
                model = "";
            }
        }
        return model;
    }

    public String getFactory() {
        if (factory == null) {
            factory = Tools.getFactory();
            if (factory == null) {
                factory = "";
            }
        }
        return factory;
    }

    //获取网络信号强度
    public void getSignalLevel() {
        // Returns nothing. The dBm string reaches signalLevel only when Tools invokes the
        // callback, so readers of signalLevel may see null until then.
        if (mContext != null) {
            Tools.getNetSignal(mContext, new DbmCallback() {
                @Override
                public void onNetDbm(String dbm) {
                    signalLevel = dbm;
                }
            });
        }
    }

    //获取出口ip，本地dns
    public void getIPAndLocalDNS() {
        // Asynchronous like getSignalLevel: ipOut is assigned only inside the callback, not before
        // this method returns.
        Tools.getIPAndLocalDNS(new OnIpAndLocalDnsCallback() {
            @Override
            public void onResult(String ip) {
                ipOut = ip;
            }
        });
    }

    /**
     * Not cached. Each call queries Tools, and callers store the result in the routings field.
     */
    private String getRoutings() {
        return Tools.getEthernetRouteIpAddress();
    }

    public String getAndroidId() {
        if (androidId == null && mContext != null) {
            androidId = Tools.getANDROID_ID(mContext);
        }
        return androidId;
    }

    private String getIpInfo() {
        return Tools.getIpDetail();
    }

    /**
     * Returns the current field value right after requesting the ad id. On the first call this may
     * still be null unless the callback has already run. While googleId stays null, each call
     * sends a new request.
     */
    private String getGoogleId() {
        if (googleId == null) {
            if (mContext != null) {
                Tools.getGoogleAdId(mContext, new OnGoogleAdIdListener() {
                    @Override
                    public void onResult(String id) {
                        googleId = id;
                    }
                });
            }
        }
        return googleId;
    }

    private String getPingInfo(String host) {
        JSONArray array = new JSONArray();
        JSONObject hostObject = new JSONObject();
        JSONObject dnsObject = new JSONObject();

        // Both pings run before the branch below, with the argument 10, so their cost is paid
        // whichever branch is taken.
        String pingInfo = Tools.getPingInfo(10, host);
        String dnsPingInfo = Tools.getPingInfo(10, "8.8.8.8");
        String arrayStr = "";
        // Both branches build the same two-entry array. The isForeign flag does not change the
        // output.
        if (AnalysisSDK.getInstance().isForeign) {
            //国际版则ping本域名和8.8.8.8
            try {
                hostObject.put("host", host);
                hostObject.put("data", pingInfo);
                array.put(hostObject);
                dnsObject.put("host", "8.8.8.8");
                dnsObject.put("data", dnsPingInfo);
                array.put(dnsObject);
                arrayStr = array.toString();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            try {
                hostObject.put("host", host);
                hostObject.put("data", pingInfo);
                array.put(hostObject);
                dnsObject.put("host", "8.8.8.8");
                dnsObject.put("data", dnsPingInfo);
                array.put(dnsObject);
                arrayStr = array.toString();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return arrayStr;
    }


    public String getResolution() {
        if (resolution == null) {
            if (mContext != null) {
                resolution = Tools.getResolution(mContext);
            }
        }
        return resolution;
    }

    /**
     * Both total-size getters cache a null from Tools as "" and retry only while the context is
     * missing. A size that has been read once is kept for the life of the singleton.
     */
    public String getTotalRomSize() {
        if (totalRomSize == null) {
            if (mContext != null) {
                totalRomSize = Tools.getRomTotalSize(mContext);
                if (totalRomSize == null) {
                    totalRomSize = "";
                }
            }
        }
        return totalRomSize;
    }


    public String getTotalMemSize() {
        if (totalMemSize == null) {
            if (mContext != null) {
                totalMemSize = Tools.getMemTotalSize(mContext);
                if (totalMemSize == null) {
                    totalMemSize = "";
                }
            }
        }
        return totalMemSize;
    }

    /**
     * Wraps the YZIDUtils id in fixed markers. An id "abc" gives "0_abc_0", and a null id gives
     * "0_null_0" through string concatenation.
     */
    private String getDeviceId() {
        if (deviceId == null) {
            if (mContext != null) {
                deviceId = "0_" + YZIDUtils.getANDROID_ID(mContext) + "_0";
            }
        }
        return deviceId;
    }

    /**
     * Same source as getDeviceId but without the "0_" and "_0" wrapping, cached in its own field.
     */
    private String getNewDeviceId() {
        if (newDeviceId == null) {
            if (mContext != null) {
                newDeviceId = YZIDUtils.getANDROID_ID(mContext);
            }
        }
        return newDeviceId;
    }


    public String getLanguage() {
        return Tools.getLanguage();
    }

    /**
     * Not cached. Each call asks Tools for the current network type and maps a null result to "".
     */
    public String getNetType() {
        String type = "";
        if (mContext != null) {
            type = Tools.getNetworkType(mContext);
            if (type == null) {
                type = "";
            }
        }
        return type;
    }

    private String getNetDbm() {
        Tools.getNetworkDbm(mContext, new DbmCallback() {
            @Override
            public void onNetDbm(String dbm) {
                netDbm = dbm;
            }
        });
        return netDbm;
    }

    public String getNetOperator() {
        if (TextUtils.isEmpty(netOperator)) {
            if (mContext != null) {
                netOperator = Tools.getNetOperator(mContext);
                if (netOperator == null) {
                    netOperator = "";
                }
            }
        }
        return netOperator;
    }

    /**
     * Stores "1" or "0". It stays empty, and is retried on the next call, only while mContext is
     * null.
     */
    public String getIsNotify() {
        if (TextUtils.isEmpty(isNotification)) {
            if (mContext != null) {
                isNotification = Tools.isNotificationEnabled(mContext) ? "1" : "0";
            }
        }
        return isNotification;
    }

    /**
     * Evaluated once and cached as "1" or "0". A VPN connected after the first call is not
     * reflected.
     */
    public String getIsVpn() {
        if (TextUtils.isEmpty(isVpnUsed)) {
            isVpnUsed = Tools.isVpnUsed() ? "1" : "0";
        }
        return isVpnUsed;
    }

    /**
     * The available-size getters check with isEmpty, so an empty cached value (from a null Tools
     * result) is fetched again on the next call. Once a non-empty value is cached it is never
     * refreshed, even though free space changes.
     */
    public String getAvailableRomSize() {
        if (TextUtils.isEmpty(availableRomSize)) {
            if (mContext != null) {
                availableRomSize = Tools.getRomAvailableSize(mContext);
                if (availableRomSize == null) {
                    availableRomSize = "";
                }
            }
        }
        return availableRomSize;
    }

    public String getAvailableMemSize() {
        if (TextUtils.isEmpty(availableMemSize)) {
            if (mContext != null) {
                availableMemSize = Tools.getMemAvailableSize(mContext);
                if (availableMemSize == null) {
                    availableMemSize = "";
                }
            }
        }
        return availableMemSize;
    }

    /**
     * Read fresh on every call, not cached.
     */
    private String getBatteryRemain() {
        return Tools.getBattery();
    }

    /**
     * With a null context it returns the serialized empty object, without touching mContext.
     */
    public String toJson(Context context) {
        com.elvano.android.framework.json.JSONObject jsonObject = new com.elvano.android.framework.json.JSONObject();
        if (context == null) {
            return jsonObject.toJSONString();
        }

        // Replaces the stored context so the lazy getters below can fetch with it.
        mContext = context;

        //未授权，不采集
        if (!AnalysisSDK.getInstance().isHttpReport) {
            // Without report consent only the idfv (the cpsid) is sent, and every other device
            // getter is skipped.
            jsonObject.put("idfv", getCpsid());
            AnalysisLog.e("DeviceInfo", "用户未授权，不采集设备相关信息(toJson)!");
            return jsonObject.toJSONString();
        }

        jsonObject.put("new_device_id", getNewDeviceId());
        jsonObject.put("device_id", getDeviceId());
        jsonObject.put("device_name", getDeviceName());
        jsonObject.put("device_cookie", getDeviceCookie());
        jsonObject.put("os", getOs());
        jsonObject.put("package_name", getPackageName());
        jsonObject.put("version", getVersion());
        jsonObject.put("model", getModel());
        jsonObject.put("factory", getFactory());
        jsonObject.put("resolution", getResolution());
        jsonObject.put("total_disk_size", getTotalRomSize());
        jsonObject.put("total_mem_size", getTotalMemSize());
        jsonObject.put("phone_number", getPhone());
        jsonObject.put("jailbreak", getRoot());
        jsonObject.put("idfv", getCpsid());
        jsonObject.put("net_type", getNetType());
        jsonObject.put("net_operator", getNetOperator());
        jsonObject.put("language", getLanguage());
        jsonObject.put("is_notify", getIsNotify());
        jsonObject.put("is_vpn", getIsVpn());
        jsonObject.put("battery_remain", getBatteryRemain());
        jsonObject.put("available_disk_size", getAvailableRomSize());
        jsonObject.put("available_mem_size", getAvailableMemSize());
        // The same two available-size values are also written under the key names
        // availabel_mem_size and availabel_disk_size. The getters return cached values here, so
        // both spellings carry identical strings.
        jsonObject.put("availabel_mem_size", getAvailableMemSize());
        jsonObject.put("availabel_disk_size", getAvailableRomSize());

        return jsonObject.toJSONString();
    }

    /**
     * Produces the toJson fields plus behavior-event fields: a seconds timestamp, the tag
     * "collect_sdk_behavior_data" and several keys that are always written as "".
     */
    public String toJson2(Context context) {
        com.elvano.android.framework.json.JSONObject jsonObject = new com.elvano.android.framework.json.JSONObject();
        if (context == null) {
            return jsonObject.toJSONString();
        }

        mContext = context;
        //未授权，不采集

        if (!AnalysisSDK.getInstance().isHttpReport) {
            // The unauthorized payload still carries idfv, device language, app version, the
            // timestamp and the tag, with the remaining keys blank.
            jsonObject.put("idfv", getCpsid());
            // Seconds since the epoch by integer division. For example, 12,345 ms becomes "12".
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            jsonObject.put("country", "");
            jsonObject.put("city", "");
            jsonObject.put("language_device", getLanguage());
            jsonObject.put("game_version", getVersion());
            jsonObject.put("language_sys", "");
            jsonObject.put("client_ip", "");
            jsonObject.put("ad_id", "");
            jsonObject.put("ad_agent", "");
            jsonObject.put("ad_source", "");
            jsonObject.put("tag", "collect_sdk_behavior_data");
            AnalysisLog.e("DeviceInfo", "用户未授权，不采集设备相关信息(toJson2)!");
            return jsonObject.toJSONString();
        }

        jsonObject.put("new_device_id", getNewDeviceId());
        jsonObject.put("device_id", getDeviceId());
        jsonObject.put("device_name", getDeviceName());
        jsonObject.put("device_cookie", getDeviceCookie());
        jsonObject.put("os", getOs());
        jsonObject.put("package_name", getPackageName());
        jsonObject.put("version", getVersion());
        jsonObject.put("model", getModel());
        jsonObject.put("factory", getFactory());
        jsonObject.put("resolution", getResolution());
        jsonObject.put("total_disk_size", getTotalRomSize());
        jsonObject.put("total_mem_size", getTotalMemSize());
        jsonObject.put("phone_number", getPhone());
        jsonObject.put("jailbreak", getRoot());
        jsonObject.put("idfv", getCpsid());
        jsonObject.put("net_type", getNetType());
        jsonObject.put("net_operator", getNetOperator());
        jsonObject.put("language", getLanguage());
        jsonObject.put("is_notify", getIsNotify());
        jsonObject.put("is_vpn", getIsVpn());
        jsonObject.put("battery_remain", getBatteryRemain());
        jsonObject.put("available_disk_size", getAvailableRomSize());
        jsonObject.put("available_mem_size", getAvailableMemSize());
        jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        jsonObject.put("country", "");
        jsonObject.put("city", "");
        jsonObject.put("language_device", getLanguage());
        jsonObject.put("game_version", getVersion());
        jsonObject.put("language_sys", "");
        jsonObject.put("client_ip", "");
        jsonObject.put("ad_id", "");
        jsonObject.put("ad_agent", "");
        jsonObject.put("ad_source", "");
        jsonObject.put("tag", "collect_sdk_behavior_data");
        return jsonObject.toJSONString();
    }

    /**
     * Monitoring payload. Without consent it holds only create_time. Otherwise it adds app,
     * locale, operator and device details, with several keys fixed to "".
     */
    public String toMonitorJson(Context context) {
        com.elvano.android.framework.json.JSONObject jsonObject = new com.elvano.android.framework.json.JSONObject();
        if (context == null) {
            return jsonObject.toJSONString();
        }

        mContext = context;
        //未授权，不采集
        if (!AnalysisSDK.getInstance().isHttpReport) {
            jsonObject.put("create_time", String.valueOf(System.currentTimeMillis() / 1000));
            return jsonObject.toJSONString();
        }

        jsonObject.put("factory", getFactory());
        jsonObject.put("app_name", getAppName());
        jsonObject.put("app_packet_name", getPackageName());
        jsonObject.put("app_ver", getVersion());
        jsonObject.put("country", getCountry());
        jsonObject.put("machine", getModel());
        jsonObject.put("mnc", getOperator());
        jsonObject.put("mcc", "");
        jsonObject.put("device_name", getDeviceName());
        // Read straight from the field, so it is filled only if getSignalLevel has been called
        // earlier and its callback has already run.
        jsonObject.put("signal_level", signalLevel);
        jsonObject.put("network_type", getNetType());
        jsonObject.put("dns", "");
        jsonObject.put("ssid", "");
        jsonObject.put("bssid", "");
        jsonObject.put("brand", getBrand());
        jsonObject.put("cell_info", "");
        jsonObject.put("wifi_mac", "");
        jsonObject.put("os", getOs());
        // Evaluated fresh on each call from the JVM proxy properties, so the current proxy appears
        // even though other fields are cached.
        jsonObject.put("proxy_info", getProxy());
        jsonObject.put("prop_network_type", "");
        jsonObject.put("prop_sim_state", "");
        jsonObject.put("is_simulator", isSimulator());
        jsonObject.put("operator", getOperator());
        jsonObject.put("system_version", getAndroidVersion());
        jsonObject.put("create_time", String.valueOf(System.currentTimeMillis() / 1000));
        return jsonObject.toJSONString();
    }

    /**
     * Used to hand back a signal-strength string asynchronously, for getSignalLevel and getNetDbm.
     */
    public interface DbmCallback {
        public void onNetDbm(String dbm);
    }

    /**
     * Returns immediately after queuing work. A null context drops the request, so configCallback
     * is never called in that case.
     */
    public void getNewNetWorkConfig(Context context, final String host, OnNewNetConfigCallback configCallback) {
        if (context == null) {
            return;
        }
        mContext = context;

        networkConfigExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The ping array goes only to the callback. Unlike getNetWorkConfig, it is not
                // stored in pingInfo, so toJsonNetData leaves out ping_info after this path.
                String networkConfigResult = getPingInfo(host);
                ipInfo = getIpInfo();
                routings = getRoutings();
                // These two only start asynchronous lookups. ipOut and signalLevel are not waited
                // for, so they may still be unset when the callback below fires.
                getIPAndLocalDNS();
                getSignalLevel();
                if (configCallback != null) {
                    configCallback.onResult(networkConfigResult);
                }
            }
        });
    }


    /**
     * Queues the same collection as getNewNetWorkConfig but keeps the ping array in pingInfo for
     * toJsonNetData. The callback only signals completion.
     */
    public void getNetWorkConfig(Context context, final String host, OnNetConfigCallback netConfigCallback) {
        if (context == null) {
            return;
        }
        mContext = context;

        networkConfigExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The steps run in order on the executor task. ipInfo and routings are set before
                // onResult, but ipOut and signalLevel depend on their own callbacks.
                pingInfo = getPingInfo(host);
                ipInfo = getIpInfo();
                routings = getRoutings();
                getIPAndLocalDNS();
                getSignalLevel();
                if (netConfigCallback != null) {
                    netConfigCallback.onResult();
                }
            }
        });
    }

    /**
     * Combines the toJson device fields with the network fields that earlier collection tasks
     * stored. If no config task has finished yet, those network values are whatever the fields
     * currently hold.
     */
    public String toJsonNetData(Context context) {
        com.elvano.android.framework.json.JSONObject jsonObject = new com.elvano.android.framework.json.JSONObject();

        if (context == null) {
            return jsonObject.toJSONString();
        }
        mContext = context;

        //未授权，不采集
        if (!AnalysisSDK.getInstance().isHttpReport) {
            // Same consent fallback as toJson2 but with the tag "collect_sdk_network_info".
            jsonObject.put("idfv", getCpsid());
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            jsonObject.put("country", "");
            jsonObject.put("city", "");
            jsonObject.put("language_device", getLanguage());
            jsonObject.put("game_version", getVersion());
            jsonObject.put("language_sys", "");
            jsonObject.put("client_ip", "");
            jsonObject.put("ad_id", "");
            jsonObject.put("ad_agent", "");
            jsonObject.put("ad_source", "");
            jsonObject.put("tag", "collect_sdk_network_info");
            AnalysisLog.e("DeviceInfo", "用户未授权，不采集设备相关信息(toJsonNetData)!");
            return jsonObject.toJSONString();
        }

        jsonObject.put("new_device_id", getNewDeviceId());
        jsonObject.put("device_id", getDeviceId());
        jsonObject.put("device_name", getDeviceName());
        jsonObject.put("device_cookie", getDeviceCookie());
        jsonObject.put("os", getOs());
        jsonObject.put("package_name", getPackageName());
        jsonObject.put("version", getVersion());
        jsonObject.put("model", getModel());
        jsonObject.put("factory", getFactory());
        jsonObject.put("resolution", getResolution());
        jsonObject.put("total_disk_size", getTotalRomSize());
        jsonObject.put("total_mem_size", getTotalMemSize());
        jsonObject.put("phone_number", getPhone());
        jsonObject.put("jailbreak", getRoot());
        jsonObject.put("idfv", getCpsid());
        jsonObject.put("net_type", getNetType());
        jsonObject.put("net_operator", getNetOperator());
        jsonObject.put("language", getLanguage());
        jsonObject.put("is_notify", getIsNotify());
        jsonObject.put("is_vpn", getIsVpn());
        jsonObject.put("battery_remain", getBatteryRemain());
        jsonObject.put("available_disk_size", getAvailableRomSize());
        jsonObject.put("available_mem_size", getAvailableMemSize());
        jsonObject.put("tag", "collect_sdk_network_info");
        jsonObject.put("signal_level", signalLevel);
        jsonObject.put("ip_out", ipOut);
        jsonObject.put("routings", routings);
        jsonObject.put("ip_info", ipInfo);
        // ping_info is added only when getNetWorkConfig has produced a non-empty array. The other
        // network keys are always written, whatever their current value.
        if (pingInfo != null && !pingInfo.isEmpty()) {
            jsonObject.put("ping_info", pingInfo);
        }
        return jsonObject.toJSONString();
    }

    /**
     * Adds fields to the caller's object and returns that same object. There is no consent check
     * or null-context check here, unlike the other builders.
     */
    public JSONObject toJsonFunnel(Context context, JSONObject jsonObject) {
        mContext = context;

        try {
            // Some values here bypass the cached getters: os_version, package_name and country are
            // fetched fresh from Tools or Locale on every call.
            jsonObject.put("os_type", "Android");
            jsonObject.put("os_version", Tools.getAndroidVersion());
            jsonObject.put("package_name", Tools.getPackageName(mContext));
            jsonObject.put("client_version", AnalysisSDK.getInstance().getVersion());
            JSONObject deviceJsonObject = new JSONObject();

            //device_property
            jsonObject.put("is_harmony_os", isHarmonyOS());
            jsonObject.put("is_simulator", isSimulator());
            jsonObject.put("language", getLanguage());
            jsonObject.put("country", Locale.getDefault().getCountry());
            jsonObject.put("is_vpn", getIsVpn());
            jsonObject.put("available_disk_size", getAvailableRomSize());
            jsonObject.put("total_disk_size", getTotalRomSize());
            jsonObject.put("available_mem_size", getAvailableMemSize());
            jsonObject.put("total_mem_size", getTotalMemSize());
            jsonObject.put("model", getModel());
            jsonObject.put("factory", getFactory());
            jsonObject.put("resolution", getResolution());
            jsonObject.put("device_name", getDeviceName());
            jsonObject.put("net_type", getNetType());
            jsonObject.put("net_operator", getNetOperator());
            jsonObject.put("package_version", getVersion());

            //device_id
            deviceJsonObject.put("elvano_id", OpenIdUtils.getInstance().getElvanoId(mContext));
            // The id values are collected into a nested object that is stored below as a JSON
            // string, not as a nested object.
            deviceJsonObject.put("shumei_id", OpenIdUtils.getInstance().getShumeiId(mContext));
            deviceJsonObject.put("fingerprint_id", Tools.getFingerprintId(mContext));
            deviceJsonObject.put("client_id", OpenIdUtils.getInstance().getElvanoId(mContext));
            deviceJsonObject.put("android_id", getAndroidId());
            deviceJsonObject.put("idfv", getCpsid());
            // Always written empty. getImei is not used here.
            deviceJsonObject.put("imei", "");
            deviceJsonObject.put("google_id", getGoogleId());
            // The nested object is stored via toString, so the value under "device_id" is a
            // JSON-encoded string.
            jsonObject.put("device_id", deviceJsonObject.toString());

        } catch (JSONException e) {
            // A JSONException stops the remaining puts. Keys added before the failure stay in the
            // returned object.
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 计算字符串的MD5值（32位小写十六进制）
     */
    public String md5Decode32(String str) {
        // The input must not be null, because isEmpty is called on it directly. An empty string
        // returns "" without hashing.
        if (str.isEmpty()) {
            return "";
        }
        byte[] digest = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            digest = md5.digest(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }

        // The MD5 digest has 16 bytes, so the hex string holds 32 characters.
        StringBuilder hs = new StringBuilder(digest.length * 2);
        int ib = 0;
        int i = 0;
        for (i = 0; i < digest.length; i++) {
            // A byte of -1 widens to int -1, and masking with 0xFF gives 255, which prints as
            // "ff".
            ib = digest[i];
            ib &= 0x000000FF; //将int值前面的符号位，改为 0
            // Integer.toHexString drops leading zeros. A byte of 5 would print as "5", so the
            // padding makes it "05" and keeps two characters per byte.
            if (ib < 16) {
                hs.append("0");
            }
            hs.append(Integer.toHexString(ib));
        }
        return hs.toString();
    }

    /**
     * 判断是否是模拟器
     */
    public String isSimulator() {
        // It is computed only once a context is set. Until then it returns "" and tries again on
        // the next call. After that it caches "1" or "0".
        if (mContext != null && TextUtils.isEmpty(mIsSimulator)) {
            String abi = Tools.getCpuAbi();
            // The checks are OR'ed, so any single match marks the device as "1". For example, a
            // model string containing "for x86" matches. The final "!isEmpty(abi) &&
            // abi.contains(\"x86\")" groups as one clause, because && binds tighter than ||.
            if (Build.FINGERPRINT.startsWith("generic")
                    || Build.FINGERPRINT.toLowerCase().contains("vbox")
                    || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                    || Build.MODEL.contains("google_sdk")
                    || Build.FINGERPRINT.toLowerCase().contains("unknown")
                    || Build.MODEL.contains("for x86")
                    || Build.MODEL.contains("Emulator")
                    || Build.MODEL.contains("MuMu")
                    || Build.MODEL.contains("virtual")
                    || Build.SERIAL.equalsIgnoreCase("android")
                    || Build.MANUFACTURER.contains("Genymotion")
                    || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                    || "google_sdk".equals(Build.PRODUCT)
                    || !TextUtils.isEmpty(abi) && abi.contains("x86")) {
                mIsSimulator = "1";
            } else {
                mIsSimulator = "0";
            }
        }
        return mIsSimulator;
    }


    /**
     * Always returns "", so phone_number is empty in every payload that includes it.
     */
    private String getPhone(){
        return "";
    }



}
