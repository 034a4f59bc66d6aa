/*
 * All writes go through put, which catches JSONException, thrown for a null key or a NaN or
 * infinite number, so callers never handle it.
 */
package com.qihoo.sdk.report.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** JSON writes that never throw: a failed write is logged and leaves the object as it was. */
public class JsonUtil {

	public static void put(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			Logger.log("JsonUtil", key, e);
		}
	}

	/** Puts the text only when it is not null, so an existing value is never removed. */
	public static void putSafe(JSONObject json, String key, String value) {
		if (value != null) {
			put(json, key, value);
		}
	}

	/** Puts the value into the object under parent, creating it when missing. */
	public static void putNested(JSONObject json, String parent, String key, Object value) {
		// optJSONObject also returns null when the key holds a non-object, so such a value is
		// replaced by a new empty object.
		JSONObject child = json.optJSONObject(parent);
		if (child == null) {
			child = new JSONObject();
			put(json, parent, child);
		}
		put(child, key, value);
	}

	/** The array under key, created and put when missing. */
	public static JSONArray getArray(JSONObject json, String key) {
		// As with putNested, a non-array value under the key is replaced by a new array.
		JSONArray array = json.optJSONArray(key);
		if (array == null) {
			array = new JSONArray();
			put(json, key, array);
		}
		return array;
	}
}
