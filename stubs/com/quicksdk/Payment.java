/*
 * Stand-in for the QuickSDK channel SDK (a third-party sign-in and billing service that cannot be had
 * here). pay keeps the order and role it is given and answers unpaid (failed) unless a test's own call
 * sets the next answer to CANCELLED or PAID.
 */
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

public class Payment {
	public static final int FAILED = 0;
	public static final int CANCELLED = 1;
	public static final int PAID = 2;
	private static final Payment instance = new Payment();
	private int nextAnswer = FAILED;
	private OrderInfo order;
	private GameRoleInfo role;

	public static Payment getInstance() {
		return instance;
	}

	public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo) {
		order = orderInfo;
		role = roleInfo;
		int answer = nextAnswer;
		nextAnswer = FAILED;
		if (answer == PAID) {
			QuickSDK.getInstance().payNotifier.onSuccess("qk" + orderInfo.getCpOrderID(), orderInfo.getCpOrderID(), orderInfo.getExtrasParams());
		} else if (answer == CANCELLED) {
			QuickSDK.getInstance().payNotifier.onCancel(orderInfo.getCpOrderID());
		} else {
			QuickSDK.getInstance().payNotifier.onFailed(orderInfo.getCpOrderID(), "unpaid", "");
		}
	}

	/** How the next payment only is answered (FAILED unless set). */
	public void setNextAnswer(int answer) {
		nextAnswer = answer;
	}

	public OrderInfo getOrder() {
		return order;
	}

	public GameRoleInfo getRole() {
		return role;
	}
}
