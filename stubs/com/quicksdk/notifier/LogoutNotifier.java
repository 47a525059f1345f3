/*
 * Stand-in for the QuickSDK channel SDK (a third-party sign-in and billing service that cannot be had
 * here). The plug-in's listener for one kind of result.
 */
package com.quicksdk.notifier;

public interface LogoutNotifier {
	void onSuccess();
	void onFailed(String error, String message);
}
