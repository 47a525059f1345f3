/*
 * Stand-in for ShareSDK's WechatMoments share target; only its NAME, which ShareSDK.getPlatform takes, is used.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {
	public static final String NAME = "WechatMoments";
}
