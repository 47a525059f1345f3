package com.elvano.android.framework.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;
	private int exceptionCode;

	public HttpException(int exceptionCode, String msg) {
		super(msg);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable cause) {
		super(cause);
	}

	/**
	 * The HTTP status code of an error answer, 0 when no answer came.
	 */
	public int getExceptionCode() {
		return exceptionCode;
	}
}
