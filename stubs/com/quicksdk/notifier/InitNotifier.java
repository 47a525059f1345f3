/*
 * Stand-in for the QuickSDK channel SDK (a third-party sign-in and billing service that cannot be had
 * here). The plug-in's listener for one kind of result.
 */
package com.quicksdk.notifier;

public interface InitNotifier {
	void onSuccess();
	void onFailed(String statusCode, String message);
}
