/*
 * Singleton entry point that opens the SDK's web dialog (DialogView) and relays the host game's
 * events to it. open validates its input and initialises ShareSDK by reflection. It then builds
 * and shows the dialog, and only the first valid call gets this far. The three setters store the
 * host's callbacks and record in the shared Config flags whether each callback is present. Order
 * ids, protocol JSON, activity results, resume/pause and close requests are forwarded only while
 * Config.isMainViewShowing is true, so open must run before any of them has an effect.
 */
package com.elvano.h5sdklib.WebActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.elvano.h5sdklib.utils.Config;
import com.elvano.h5sdklib.utils.H5SDKLog;
import com.elvano.h5sdklib.view.CloseListener;
import com.elvano.h5sdklib.view.H5SDKPayCallBack;
import com.elvano.h5sdklib.view.H5SDKProtocolCallBack;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class H5SDK {
    //记录用户的点击次数，只有第一次打开才会被处理
    public int clickTime = 0;
    /**
     * Stays null until open builds the dialog; the forwarding methods test
     * Config.isMainViewShowing rather than checking this field for null.
     */
    protected DialogView view = null;
    private String tag = "H5SDK";
    //支付、通用协议的回调接口和关闭按钮的接口
    protected H5SDKPayCallBack h5SDKPayCallBack = null;
    protected H5SDKProtocolCallBack h5SDKProtocolCallBack = null;
    protected CloseListener closeListener = null;

    //使用静态内部类的方式实现单例模式
    private static class Instance {
        /**
         * The holder class is initialised only on the first getInstance call, and JVM class
         * initialisation runs once, so every caller shares this single instance.
         */
        static H5SDK instance = new H5SDK();
    }

    public static H5SDK getInstance() {
        return Instance.instance;
    }

    /**
     * 打开界面的接口
     * 参数Map中的所有名称如下：
     * ticket, gameId, opId, vipGrade, serverId, serverName, roleId, roleName, level, extend,
     * closeNotch, mobAppKey, mobAppSecret, cache_policy
     *
     * @param activity 打开浏览器的activity
     * @param url      浏览器地址
     */
    public void open(Map<String, String> userInfo, String url, Activity activity) {
        // Returns before clickTime is touched, so a rejected call here does not use up the single
        // allowed open.
        if (activity == null || userInfo == null) {
            H5SDKLog.d("H5SDK：open|activity,userInfo其中有一个为空");
            return;
        }
        // An empty or null url only shows a toast and is not counted as a click either.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(activity, "链接不能为空", Toast.LENGTH_SHORT).show();
        } else {
            //当第一次打开时才有效，否则无效
            clickTime++;
            // The counter rises before the check. The first valid call makes it 1 and proceeds,
            // the second makes it 2 and returns, and every later call keeps raising it and
            // returning.
            if (clickTime > 1) {
                return;
            }
            // ticket and mobAppSecret are logged as *** when present and as an empty string when
            // empty or absent. Other values are printed as they are, and a missing key shows as
            // null.
            H5SDKLog.d("H5SDK：open|打开链接传递的参数为"
                    + ",ticket:" + (TextUtils.isEmpty(userInfo.get("ticket")) ? "" : "***")
                    + ",gameId:" + userInfo.get("gameId")
                    + ",opId:" + userInfo.get("opId")
                    + ",vipGrade:" + userInfo.get("vipGrade")
                    + ",serverId:" + userInfo.get("serverId")
                    + ",serverName:" + userInfo.get("serverName")
                    + ",roleId:" + userInfo.get("roleId")
                    + ",roleName:" + userInfo.get("roleName")
                    + ",level:" + userInfo.get("level")
                    + ",extend:" + userInfo.get("extend")
                    + ",closeNotch:" + userInfo.get("closeNotch")
                    + ",mobAppKey:" + userInfo.get("mobAppKey")
                    + ",mobAppSecret:" + (TextUtils.isEmpty(userInfo.get("mobAppSecret")) ? "" : "***")
                    + ",cache_policy:" + userInfo.get("cache_policy")
                    + ",url:" + url);
            //初始化sharesdk
            initShareSDK(activity, userInfo.get("mobAppKey"), userInfo.get("mobAppSecret"));
            // ShareSDK initialisation above has already finished or failed before the dialog is
            // created, so the dialog never waits on it.
            view = new DialogView(userInfo, url, activity);
            view.show();
        }
    }

    /**
     * 设置支付回调的函数
     */
    public void payProtocol(H5SDKPayCallBack h5SDKPayCallBack) {
        //回调实体不为空，认为可以回调，否则不回调
        if (h5SDKPayCallBack != null) {
            // The flag, not the field, tells whether a pay callback exists; passing null clears
            // the flag but leaves any earlier callback stored.
            this.h5SDKPayCallBack = h5SDKPayCallBack;
            Config.isPayCallBackAvail = true;
        } else {
            Config.isPayCallBackAvail = false;
        }
    }

    /**
     * 在游戏方生成订单号成功的时候调用
     */
    public void getOrderIdSuccess(String orderId) {
        // An order id arriving while the dialog is not showing is dropped, not queued.
        if (Config.isMainViewShowing) {
            view.getOrderIdSuccess(orderId);
        }
    }

    /**
     * 设置通用协议的回调
     */
    public void commonProtocol(H5SDKProtocolCallBack h5SDKProtocolCallBack) {
        if (h5SDKProtocolCallBack != null) {
            this.h5SDKProtocolCallBack = h5SDKProtocolCallBack;
            // Same pattern as payProtocol: null only clears Config.isProtocolCallBackAvail.
            Config.isProtocolCallBackAvail = true;
        } else {
            Config.isProtocolCallBackAvail = false;
        }
    }

    /**
     * 通用协议的回调函数，把结果交给界面处理
     */
    public void commonProtocolCallback(String json) {
        if (Config.isMainViewShowing) {
            // Protocol results are handed to the dialog unchanged; when it is not showing they are
            // discarded.
            view.commonProtocolCallback(json);
        }
    }

    /**
     * 设置界面关闭后的回调函数
     */
    public void viewCloseListener(CloseListener closeListener) {
        if (closeListener != null) {
            this.closeListener = closeListener;
            // Same pattern as the other setters: null only clears Config.isCloseListenerAvail.
            Config.isCloseListenerAvail = true;
        } else {
            Config.isCloseListenerAvail = false;
        }
    }

    /**
     * 此函数用于处理拍照上传头像等功能
     * 需要写到游戏方界面的activity中
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the dialog is not showing, every request code is ignored, as are codes that match
        // no case below.
        if (Config.isMainViewShowing) {
            H5SDKLog.d(tag + ":onActivityResult" + "|requestCode:" + requestCode + ",resultCode:" + resultCode);
            switch (requestCode) {
                // The permission cases share one rule: resultCode must equal requestCode and data
                // must be non-null, and then only a RESULT extra of 11 counts as granted. Example:
                // resultCode 5196 with RESULT 11 calls dealCropImage. Without a RESULT extra the
                // default 10 is read and the toast is shown.
                case 5196://sd卡和摄像头权限的判断
                    if (resultCode == requestCode && data != null) {
                        int result = data.getIntExtra("RESULT", 10);
                        if (result == 11) {
                            view.dealCropImage();
                        } else {
                            Toast.makeText(view.getContext(), "缺少SD卡或者相机权限", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        H5SDKLog.d(tag + ":onActivityResult" + "|请求权限返回的值不对或者data为null，当做没有SD卡权限");
                        Toast.makeText(view.getContext(), "缺少SD卡或者相机权限", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 5198://录音权限的判断
                    if (resultCode == requestCode && data != null) {
                        int result = data.getIntExtra("RESULT", 10);
                        if (result == 11) {
                            Toast.makeText(view.getContext(), "再次点击开始录音", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(view.getContext(), "缺少录音权限", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        H5SDKLog.d(tag + ":onActivityResult" + "|请求权限返回的值不对或者data为null，当做没有录音权限");
                        Toast.makeText(view.getContext(), "缺少录音权限", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Granted storage access continues with picking an image from the device.
                case 5916:
                    if (resultCode == requestCode && data != null) {
                        int result = data.getIntExtra("RESULT", 10);
                        if (result == 11) {
                            view.dealPickImage();
                        } else {
                            Toast.makeText(view.getContext(), "缺少SD卡权限", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        H5SDKLog.d(tag + ":onActivityResult" + "|请求权限返回的值不对或者data为null，当做没有SD卡权限");
                        Toast.makeText(view.getContext(), "缺少SD卡权限", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 5917:
                    if (resultCode == requestCode && data != null) {
                        int result = data.getIntExtra("RESULT", 10);
                        // For sharing, a missing permission only adds a warning toast; dealShare
                        // runs in every branch.
                        if (result != 11) {
                            Toast.makeText(view.getContext(), "缺少SD卡权限，微信分享会失败", Toast.LENGTH_SHORT).show();
                        }
                        view.dealShare();
                    } else {
                        H5SDKLog.d(tag + ":onActivityResult" + "|请求权限返回的值不对或者data为null，当做没有分享权限");
                        Toast.makeText(view.getContext(), "缺少SD卡权限，微信分享会失败", Toast.LENGTH_SHORT).show();
                        view.dealShare();
                    }
                    break;
                // Granted access continues with opening the camera.
                case 5918:
                    if (resultCode == requestCode && data != null) {
                        int result = data.getIntExtra("RESULT", 10);
                        if (result == 11) {
                            view.dealCamera();
                        } else {
                            Toast.makeText(view.getContext(), "缺少SD卡或者相机权限", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        H5SDKLog.d(tag + ":onActivityResult" + "|请求权限返回的值不对或者data为null，当做没有SD卡权限");
                        Toast.makeText(view.getContext(), "缺少SD卡或者相机权限", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // The picture result goes straight to the dialog with its original codes and skips
                // the resultCode/RESULT checks.
                case DialogView.REQUEST_PICTURE:
                    view.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    /**
     * sdk的生命周期，需在游戏方的activity的相同生命周期中调用
     */
    public void onResume() {
        // Forwarded only while the dialog is showing, so the host may call these in every
        // resume/pause whether the dialog is open or not.
        if (Config.isMainViewShowing) {
            H5SDKLog.d(tag + "|onResume");
            view.onResume();
        }
    }

    public void onPause() {
        if (Config.isMainViewShowing) {
            H5SDKLog.d(tag + "|onPause");
            view.onPause();
        }
    }

    /**
     * 此函数关闭SDK的本界面
     */
    public void closeView() {
        if (Config.isMainViewShowing) {
            // Does nothing when the dialog is not showing.
            view.remove();
        }
    }

    /**
     * 根据条件来选择初始化sharesdk
     */
    private void initShareSDK(Activity activity, String mobAppKey, String mobAppSecret) {
        // Config.isShareSDKInit becomes true only after a successful invoke, so after a failure a
        // later call here tries again.
        if (Config.isShareSDKInit) {//init once
            return;
        } else {
            try {
                // If either the key or the secret is empty, the static ShareSDK.initSDK(Context)
                // is used. With both present, the static MobSDK.init(Context, key, secret) is used
                // instead. Both are called by reflection with a null receiver, so the host needs
                // only the library it actually bundles.
                if (TextUtils.isEmpty(mobAppKey) || TextUtils.isEmpty(mobAppSecret)) {
                    H5SDKLog.d("传递的参数为空，默认为2.x版本的sharesdk");
                    Class<?> clazz = Class.forName("cn.sharesdk.framework.ShareSDK");
                    if (clazz != null) {
                        Method init = clazz.getMethod("initSDK", Context.class);
                        init.invoke(null, activity);
                        Config.isShareSDKInit = true;
                        H5SDKLog.d(tag + ":initShareSDK,初始化ShareSdk成功");
                    }
                } else if (!TextUtils.isEmpty(mobAppKey) && !TextUtils.isEmpty(mobAppSecret)) {
                    //认为是最新版本的shareSdk
                    H5SDKLog.d("传递的参数不为空,认为是3.x版本的sharesdk");
                    Class<?> clazz = Class.forName("com.mob.MobSDK");
                    if (clazz != null) {
                        Method method = clazz.getMethod("init", Context.class, String.class, String.class);
                        method.invoke(null, activity, mobAppKey, mobAppSecret);
                        Config.isShareSDKInit = true;
                        H5SDKLog.d(tag + ":initShareSDK,初始化ShareSdk成功");
                    }
                }
            } catch (IllegalAccessException e) {
                Config.isShareSDKInit = false;
                H5SDKLog.d(tag + ":initShareSDK,初始化ShareSdk失败:IllegalAccessException");
            } catch (InvocationTargetException e) {
                Config.isShareSDKInit = false;
                H5SDKLog.d(tag + ":initShareSDK,初始化ShareSdk失败:InvocationTargetException");
            } catch (ClassNotFoundException e) {
                Config.isShareSDKInit = false;
                H5SDKLog.d(tag + ":initShareSDK,初始化ShareSdk失败:ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                Config.isShareSDKInit = false;
                H5SDKLog.d(tag + ":initShareSDK,初始化ShareSdk失败:NoSuchMethodException");
            }
        }
    }



}
