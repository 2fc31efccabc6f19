/* Stand-in for xUtils 2 (com.lidroid.xutils.exception.HttpException): a failed HTTP request. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	private int exceptionCode;

	public HttpException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable cause) {
		super(cause);
	}

	/** HTTP status code, 0 when the request failed before a response. */
	public int getExceptionCode() {
		return exceptionCode;
	}
}
