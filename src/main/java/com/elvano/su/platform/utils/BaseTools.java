package com.elvano.su.platform.utils;

public class BaseTools {
	/** Gets the order id the platform's server issued for a payment. */
	public interface IOrderIdSuccessCallBack {
		void onSuccess(String channel, String orderid);
	}
}
