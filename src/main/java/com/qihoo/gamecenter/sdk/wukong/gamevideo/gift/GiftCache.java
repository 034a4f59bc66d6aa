/*
 * One static gift list shared by every SendGiftView, with all access synchronized on the class.
 * clear forces the next loadGifts to fetch again.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.gift;

import org.json.JSONArray;

/** The gift list of the live API, kept while a room is open. */
public class GiftCache {

    private static JSONArray gifts;

    static synchronized JSONArray get() {
        return gifts;
    }

    static synchronized void put(JSONArray list) {
        gifts = list;
    }

    public static synchronized void clear() {
        gifts = null;
    }
}
