package com.elvano.gserver;

public interface GSDeleteCallBack {
	void onComplete(boolean isFlag, int code, String msg);
}
