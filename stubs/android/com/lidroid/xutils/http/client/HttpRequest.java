/*
 * Stand-in written for this project, replacing the request class of the xUtils library
 * (com.lidroid.xutils), which can't be had. Only its method names are used.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	/**
	 * Only GET and POST here; the xUtils enum also has PUT, DELETE and others.
	 */
	public enum HttpMethod {
		GET, POST
	}
}
