/*
 * Posts one gift send and reports its errno. A generation counter, bumped by clear, lets a send
 * that started before clear discard its answer.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.gift;

import android.content.Context;

import com.qihoo.gamecenter.sdk.wukong.api.ApiUrls;
import com.qihoo.gamecenter.sdk.wukong.utils.WukongUtils;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;

/** Sends gifts (POST /gift/send); a room that closes drops the sends still waiting. */
public class GiftManager {

    /** The live API answers errno 1001 when the balance is too low. */
    static final int NOT_ENOUGH_BALANCE = 1001;

    /**
     * Read under the class lock at both ends of send and incremented by clear; a changed value
     * means clear ran during the request.
     */
    private static int generation;

    /** Sends on the calling thread; the errno, or -1 on failure, or null when cleared meanwhile. */
    static Integer send(Context context, String roomId, String authorQid, String giftId) {
        int started;
        synchronized (GiftManager.class) {
            started = generation;
        }
        int errno = -1;
        try {
            ArrayList<BasicNameValuePair> form = new ArrayList<BasicNameValuePair>();
            form.add(new BasicNameValuePair("room_id", roomId));
            form.add(new BasicNameValuePair("author_qid", authorQid));
            form.add(new BasicNameValuePair("gift_id", giftId));
            // An errno missing from content gives -1. Any exception, from the network or a missing
            // content object, also ends as -1 via the catch.
            errno = new JSONObject(WukongUtils.postWithCookies(context, form, ApiUrls.url("/gift/send")))
                    .getJSONObject("content").optInt("errno", -1);
        } catch (Exception e) {
            errno = -1;
        }
        synchronized (GiftManager.class) {
            // Example: send reads 4, clear runs and makes it 5, then the request finishes. Since 4
            // != 5, send returns null and the caller shows nothing.
            return started == generation ? errno : null;
        }
    }

    public static synchronized void clear() {
        generation++;
    }
}
