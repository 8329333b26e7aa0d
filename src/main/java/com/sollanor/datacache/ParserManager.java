/*
 * Wraps one shared Gson, built lazily with a fixed date pattern, that turns JSON into objects of a
 * given class and objects back into JSON.
 */
package com.sollanor.datacache;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

/**
 * JSON 与对象的转换（Gson）。Dates are read and written as "yyyy-MM-dd HH:mm:ss".
 */
public class ParserManager {

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static ParserManager instance;

	private final Gson gson;

	private ParserManager() {
		gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();
	}

	public static synchronized ParserManager getInstance() {
		if (instance == null) {
			instance = new ParserManager();
		}
		return instance;
	}

	/**
	 * Reads json into a new object of clazz, matching JSON names to field names. Returns null
	 * when json is null or empty, or is not valid JSON for clazz.
	 */
	public Object jsonToObject(String json, Class<?> clazz) {
		if (json == null) {
			return null;
		}
		try {
			// Callers cast the Object result to clazz themselves.
			return gson.fromJson(json, clazz);
		} catch (JsonParseException e) {
			return null;
		}
	}

	/**
	 * Writes object as JSON; null fields are left out.
	 */
	public String ObjectToJson(Object object) {
		return gson.toJson(object);
	}
}
