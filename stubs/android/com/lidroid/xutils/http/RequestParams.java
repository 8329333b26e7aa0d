/*
 * Stand-in written for this project, replacing the request parameters of the xUtils library
 * (com.lidroid.xutils), which can't be had. Body parameters are Strings or Files, kept in the
 * order added; query string parameters go into the URL.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps no headers or body entity, unlike xUtils, whose parameters also take addHeader and
 * setBodyEntity.
 */
public class RequestParams {
	private final List<Map.Entry<String, Object>> bodyParams = new ArrayList<Map.Entry<String, Object>>();
	private final List<Map.Entry<String, String>> queryParams = new ArrayList<Map.Entry<String, String>>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new SimpleEntry<String, Object>(name, value));
	}

	public void addBodyParameter(String name, File file) {
		bodyParams.add(new SimpleEntry<String, Object>(name, file));
	}

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new SimpleEntry<String, String>(name, value));
	}

	/** Values are Strings or Files. */
	public List<Map.Entry<String, Object>> getBodyParams() {
		return bodyParams;
	}

	public List<Map.Entry<String, String>> getQueryParams() {
		return queryParams;
	}
}
