/*
 * Stand-in written for this project, replacing the HTTP error of the xUtils library
 * (com.lidroid.xutils), which can't be had. The code is the HTTP status, or 0 for an I/O error.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int exceptionCode;

	/**
	 * Only this constructor exists here, unlike the xUtils class.
	 */
	public HttpException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
