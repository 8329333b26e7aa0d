// Stand-in for the app's backend (test helper): the JSON answer of an endpoint.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The answer read by com.sollanor.ui.entity.ResponseMessage:
 * {"errorCode": "...", "message": "...", "resultCode": 1, "resultMap": {...}}.
 * On success errorCode is absent and resultCode is 1; on failure resultCode is 0. put() adds
 * a resultMap field; a null list is written as [].
 */
public class Reply {

	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** The Gson every answer is written with (dates as yyyy-MM-dd HH:mm:ss). */
	public static final Gson GSON = new GsonBuilder().setDateFormat(DATE_FORMAT).create();

	public final String errorCode;
	public final String message;
	public final JsonObject resultMap = new JsonObject();

	private Reply(String errorCode, String message) {
		this.errorCode = errorCode;
		this.message = message;
	}

	public static Reply ok() {
		return new Reply(null, null);
	}

	public static Reply error(String errorCode, String message) {
		return new Reply(errorCode, message);
	}

	/**
	 * Adds a resultMap field: a JsonElement as it is, anything else through GSON (strings,
	 * numbers, dates, lists, maps). A null value is left out.
	 */
	public Reply put(String key, Object value) {
		if (value != null) {
			resultMap.add(key, tree(value));
		}
		return this;
	}

	/** Adds a list field; null becomes []. */
	public Reply putList(String key, Iterable<?> values) {
		JsonArray array = new JsonArray();
		if (values != null) {
			for (Object value : values) {
				array.add(tree(value));
			}
		}
		resultMap.add(key, array);
		return this;
	}

	public static JsonElement tree(Object value) {
		if (value instanceof JsonElement) {
			return (JsonElement) value;
		}
		return GSON.toJsonTree(value);
	}

	public JsonObject toJson() {
		JsonObject json = new JsonObject();
		if (errorCode != null) {
			json.addProperty("errorCode", errorCode);
		}
		if (message != null) {
			json.addProperty("message", message);
		}
		json.addProperty("resultCode", errorCode == null ? 1 : 0);
		json.add("resultMap", resultMap);
		return json;
	}
}
