package com.elvano.h5sdklib.utils;

/**
 * State shared by H5SDK and its page view.
 */
public class Config {
    //界面是否在显示
    public static boolean isMainViewShowing = false;
    //游戏方是否设置了支付、通用协议、关闭的回调
    public static boolean isPayCallBackAvail = false;
    public static boolean isProtocolCallBackAvail = false;
    public static boolean isCloseListenerAvail = false;
    //sharesdk是否已初始化
    public static boolean isShareSDKInit = false;
}
