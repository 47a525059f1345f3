/* Stand-in for the recognition engine's init listener (the engine itself is not shipped here). */
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
