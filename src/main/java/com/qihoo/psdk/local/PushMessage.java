/*
 * Parses the decoded payload once, in the constructor, into public fields that the display code
 * reads. Callers check isValid before trusting any field.
 */
package com.qihoo.psdk.local;

import org.json.JSONObject;

/**
 * A pushed message as the app receives it: the decoded payload, a JSON object with "type"
 * ("notification", "alert" or "message"), "force" (show even when notifications are off),
 * "checkRepeat" (drop it if it came before), the "title" and "content" shown, and for an app
 * offered for download "downloadUrl", "appPackName" and "versionCode".
 */
public class PushMessage {

	public final String payload;
	public String type;
	public boolean force;
	public boolean checkRepeat;
	public String title;
	public String content;
	public String downloadUrl;
	public String appPackName;
	public int versionCode;

	public PushMessage(String payload) {
		this.payload = payload;
		try {
			JSONObject json = new JSONObject(payload);
			// optString with a null fallback leaves type null when the key is absent. Title and
			// content fall back to empty text, so a notification never shows "null".
			type = json.optString("type", null);
			force = json.optBoolean("force");
			checkRepeat = json.optBoolean("checkRepeat");
			title = json.optString("title", "");
			content = json.optString("content", "");
			downloadUrl = json.optString("downloadUrl", null);
			appPackName = json.optString("appPackName", null);
			// A missing or non-numeric versionCode becomes 0.
			versionCode = json.optInt("versionCode");
		} catch (Exception e) {
			// Any parse failure, such as text that is not JSON, nulls type so that isValid returns
			// false. Fields set before the failure keep their values.
			type = null;
		}
	}

	/** A message parsed from JSON and of a known type. */
	public boolean isValid() {
		return "notification".equals(type) || "alert".equals(type) || "message".equals(type);
	}
}
