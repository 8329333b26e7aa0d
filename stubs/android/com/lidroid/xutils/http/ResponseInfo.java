/*
 * Stand-in written for this project, replacing the response holder of the xUtils library
 * (com.lidroid.xutils), which can't be had.
 */
package com.lidroid.xutils.http;

/**
 * Holds only the result; the xUtils class also carries status code and headers.
 */
public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
