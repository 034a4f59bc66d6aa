/*
 * Four static factories, each returning a fresh JSONObject with short keys for the caller to store
 * or send. Every value goes through JsonUtil.put, so a failed write is logged and skipped. Events
 * and errors are stamped with the current time in ms under "ti". Pages carry the caller's start
 * and end instead, and social records carry the platform data's own time.
 */
package com.qihoo.sdk.report.common;

import android.content.Context;

import com.qihoo.sdk.report.social.PlatformData;

import java.util.HashMap;

import org.json.JSONObject;

/** Builds the JSON of each kind of record; absent (null) values are left out. */
public class EventBuilder {

	public static JSONObject buildEvent(Context context, String eventId, String label, HashMap params, int number,
			String ext, Object abTestTag) {
		JSONObject event = new JSONObject();
		// org.json's put with a null value removes the key, which is how null values end up left
		// out.
		JsonUtil.put(event, "id", eventId);
		JsonUtil.put(event, "label", label);
		JsonUtil.put(event, "kv", params == null ? null : new JSONObject(params));
		// The number is a primitive, so "n" is always present, 0 included.
		JsonUtil.put(event, "n", number);
		JsonUtil.put(event, "ext", ext);
		JsonUtil.put(event, "ab", abTestTag == null ? null : abTestTag.toString());
		JsonUtil.put(event, "ti", System.currentTimeMillis());
		return event;
	}

	public static JSONObject buildPage(String pageId, long start, long end, long duration, String bizData,
			String referer, long depth, String ext, Object abTestTag) {
		JSONObject page = new JSONObject();
		JsonUtil.put(page, "id", pageId);
		JsonUtil.put(page, "st", start);
		JsonUtil.put(page, "et", end);
		JsonUtil.put(page, "du", duration);
		JsonUtil.put(page, "bd", bizData);
		JsonUtil.put(page, "ref", referer);
		JsonUtil.put(page, "dp", depth);
		JsonUtil.put(page, "ext", ext);
		JsonUtil.put(page, "ab", abTestTag == null ? null : abTestTag.toString());
		return page;
	}

	public static JSONObject buildError(String data, Context context, String type) {
		JSONObject error = new JSONObject();
		JsonUtil.put(error, "data", data);
		JsonUtil.put(error, "type", type);
		JsonUtil.put(error, "ti", System.currentTimeMillis());
		return error;
	}

	public static JSONObject buildSocial(PlatformData data) {
		JSONObject social = new JSONObject();
		// Enums are stored by name(), so a null platform or gender simply drops its key.
		JsonUtil.put(social, "pf", data.getPlatform() == null ? null : data.getPlatform().name());
		JsonUtil.put(social, "uid", data.getUserId());
		JsonUtil.put(social, "wid", data.getWeiboId());
		JsonUtil.put(social, "name", data.getName());
		JsonUtil.put(social, "ge", data.getGender() == null ? null : data.getGender().name());
		JsonUtil.put(social, "ti", data.getTime());
		return social;
	}
}
