/*
 * Two static helpers: a connectivity check through ConnectivityManager, and a cut of a URL's query
 * and fragment.
 */
package com.sollanor.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态与地址处理。
 */
public class Utils {

	/**
	 * True when there is an active network that is connected.
	 */
	public static boolean isConnect(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		// With no default network, getActiveNetworkInfo returns null, which counts as not
		// connected.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Normalizes a picture address for naming its saved file: the query string and fragment are
	 * dropped, so "http://h/a.jpg?t=1" and "http://h/a.jpg" give the same name.
	 */
	public static String replaceUrl(String url) {
		// Cuts at whichever of '?' or '#' comes first. In "a.jpg#x?y" the cut is at '#', because
		// index 5 comes before the '?' at index 7.
		int end = url.length();
		int query = url.indexOf('?');
		if (query >= 0) {
			end = query;
		}
		int fragment = url.indexOf('#');
		if (fragment >= 0 && fragment < end) {
			end = fragment;
		}
		return url.substring(0, end);
	}
}
