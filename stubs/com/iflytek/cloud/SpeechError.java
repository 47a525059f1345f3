/* Stand-in for the recognition engine's error: a code and its description. */
package com.iflytek.cloud;

public class SpeechError extends Exception {
	private final int code;

	public SpeechError(int code, String description) {
		super(description);
		this.code = code;
	}

	public String getErrorDescription() {
		return getMessage() + " (" + code + ")";
	}
}
