/*
 * Fills an ad from one JSON object of the live API and answers which action its type asks for;
 * parse must run before the getters, which return null until then.
 */
package com.belsanex.sdk.wukong.live;

import org.json.JSONObject;

/**
 * An ad of the live API: {"id", "title", "url", "img", "room_key", "type", "closed"}, where type is
 * "link" (open the url), "app" (open the player app, in room_key if given), "gift" (a gift bag) or
 * "host" (hand the url to the game), and closed is 1 for an ad that is switched off.
 */
public class AdItem {

	private String id;
	private String title;
	private String url;
	private String imageUrl;
	private String roomKey;
	private String type;
	private boolean closed;

	public void parse(JSONObject json) {
		// Missing fields leave the strings null, type falls back to "link", and closed is true
		// only for exactly 1, so {"type":"gift","closed":2} gives isGiftBag true and isClosed
		// false.
		id = json.optString("id", null);
		title = json.optString("title", null);
		url = json.optString("url", null);
		imageUrl = json.optString("img", null);
		roomKey = json.optString("room_key", null);
		type = json.optString("type", "link");
		closed = json.optInt("closed", 0) == 1;
	}

	public String getId() { return id; }

	public String getTitle() { return title; }

	public String getUrl() { return url; }

	public String getImageUrl() { return imageUrl; }

	public String getRoomKey() { return roomKey; }

	public boolean isClosed() { return closed; }

	/**
	 * A type outside the four known ones makes every is-method false.
	 */
	public boolean isLink() { return "link".equals(type); }

	public boolean isApp() { return "app".equals(type); }

	public boolean isGiftBag() { return "gift".equals(type); }

	public boolean isHostAction() { return "host".equals(type); }
}
