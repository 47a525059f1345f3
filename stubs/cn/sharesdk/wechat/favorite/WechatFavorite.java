/*
 * Stand-in for ShareSDK's WechatFavorite share target; only its NAME, which ShareSDK.getPlatform takes, is used.
 */
package cn.sharesdk.wechat.favorite;

public class WechatFavorite {
	public static final String NAME = "WechatFavorite";
}
