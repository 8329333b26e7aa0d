/*
 * Stand-in written for this project, replacing the request handle of the xUtils library
 * (com.lidroid.xutils), which can't be had. HttpUtils returns one for every request it starts;
 * the app calls nothing on it.
 */
package com.lidroid.xutils.http;

/**
 * Empty here; the xUtils handle is generic and can cancel its request.
 */
public class HttpHandler {
}
