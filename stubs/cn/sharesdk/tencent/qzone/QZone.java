/*
 * Stand-in for ShareSDK's QZone share target; only its NAME, which ShareSDK.getPlatform takes, is used.
 */
package cn.sharesdk.tencent.qzone;

public class QZone {
	public static final String NAME = "QZone";
}
