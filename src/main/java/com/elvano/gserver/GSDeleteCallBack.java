/*
 * Reports whether a role delete succeeded, with a code and message.
 */
package com.elvano.gserver;

public interface GSDeleteCallBack {
	void onComplete(boolean isSuccess, int code, String msg);
}
