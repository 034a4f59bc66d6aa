/*
 * Checks that push events are sent at once and that a social event carries the user id and tag set
 * before it. A fresh collector and activity are made for each test and the collector is stopped
 * after it. The push event is awaited without asking for uploads, the social event with them.
 */
package com.qihoo.sdk.report;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.qihoo.sdk.report.social.Platform;
import com.qihoo.sdk.report.social.PlatformData;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.CollectorServer;

@RunWith(RobolectricTestRunner.class)
public class QHStatAgentPushTest {

    private final CollectorServer collector = new CollectorServer();
    private Activity game;

    @Before
    public void startCollector() throws Exception {
        collector.start();
        collector.trust();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopCollector() {
        collector.stop();
    }

    @Test
    public void pushEventsGoOutAtOnceAndSocialEventsAndUserDataAreReported() throws Exception {
        // Awaited with null, so no upload is asked for; the push record must go out on its own,
        // with type 1.
        QHStatAgent.onPushEvent(game, "push-7", 1);
        List<JSONObject> records = QHStatAgentTest.awaitRecord(collector, null, "push-7");
        assertEquals(1, records.get(records.size() - 1).getInt("type"));

        // User id and tag are set before the social event so that its header can carry them.
        QHStatAgent.setUserId(game, "player-9");
        QHStatAgent.setTags(game, "vip");
        QHStatAgent.onSocialEvent(game, new PlatformData(Platform.QQ, "qq-3"));
        records = QHStatAgentTest.awaitRecord(collector, game, "qq-3");
        JSONObject social = records.get(records.size() - 1);
        // The record's first social entry names the platform in pf.
        assertEquals("QQ", social.getJSONArray("social").getJSONObject(0).getString("pf"));
        assertEquals("player-9", social.getJSONObject("header").getString("u"));
        assertEquals("vip", social.getJSONObject("header").getString("tag"));
    }

}
