/*
 * Stand-in for ShareSDK's Wechat share target; only its NAME, which ShareSDK.getPlatform takes, is used.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {
	public static final String NAME = "Wechat";
}
