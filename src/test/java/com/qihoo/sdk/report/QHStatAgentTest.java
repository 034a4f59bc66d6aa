/*
 * Checks that QHStatAgent events reach a CollectorServer with the expected header, and that posts
 * that fail stay queued and are sent again in order. After a failure the next successful post
 * carries pp 1 and the failed status in er, and a later post no longer has pp. awaitRecord is also
 * the shared wait for the other report tests: it reparses everything the collector has received on
 * each poll and, given a game, asks QHStatAgent for uploads meanwhile.
 */
package com.qihoo.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.qihoo.sdk.report.common.PrefStore;

import java.util.ArrayList;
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
public class QHStatAgentTest {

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

    /**
     * Waits until the collector holds a record with the text, or 10 s pass; with a game, asks
     * for uploads meanwhile.
     */
    static List<JSONObject> awaitRecord(CollectorServer collector, Activity game, String text) throws Exception {
        for (int i = 0; i < 50; i++) {
            List<JSONObject> records = new ArrayList<JSONObject>();
            for (String json : collector.received()) {
                records.add(new JSONObject(json));
            }
            for (JSONObject record : records) {
                if (record.toString().contains(text)) {
                    return records;
                }
            }
            // With null, records must arrive without an upload being asked for, which is how tests
            // check records sent at once.
            if (game != null) {
                QHStatAgent.upload(game);
            }
            Thread.sleep(200);
        }
        throw new AssertionError("no record with " + text + " in " + collector.received());
    }

    @Test
    public void eventsReachTheCollectorAndFailedPostsStayQueued() throws Exception {
        QHStatAgent.onResume(game);
        QHStatAgent.onEvent(game, "level_start", "level1", 1);
        List<JSONObject> records = awaitRecord(collector, game, "level_start");
        // Keeps the last record that has an event key, since session and other records can come
        // first.
        JSONObject event = null;
        for (JSONObject record : records) {
            if (record.has("event")) {
                event = record;
            }
        }
        assertEquals("level1", event.getJSONArray("event").getJSONObject(0).getString("label"));
        JSONObject header = event.getJSONObject("header");
        assertEquals(game.getPackageName(), header.getString("pa"));
        assertEquals(QHStatAgent.sdkVersion, header.getString("sv"));
        // ls is expected to be 1 in this header.
        assertEquals(1, header.getLong("ls"));

        // From here on the collector answers posts with status 500.
        collector.answerWith(500);
        QHStatAgent.onEvent(game, "first_failed");
        QHStatAgent.onEvent(game, "second_failed");
        // Uploads until a post has failed and been recorded.
        for (int i = 0; i < 50 && PrefStore.get(game, "Network_PP", 0L) == 0; i++) {
            QHStatAgent.upload(game);
            Thread.sleep(200);
        }
        // Records received up to now are left out, so only the resent ones are checked.
        int before = collector.received().size();
        collector.answerWith(200);
        records = awaitRecord(collector, game, "second_failed");
        List<String> after = new ArrayList<String>();
        for (JSONObject record : records.subList(before, records.size())) {
            after.add(record.toString());
        }
        // The first post after the failure reports it: pp 1 and the status 500 as a string.
        JSONObject firstAfter = records.get(before).getJSONObject("header");
        assertEquals(1, firstAfter.getLong("pp"));
        assertEquals("500", firstAfter.getString("er"));
        int first = indexOf(after, "first_failed");
        // first must be found (not -1) and come before second_failed, so the queue kept its order.
        assertTrue(first >= 0 && first < indexOf(after, "second_failed"));
        // The flag is cleared once a post has succeeded, so the last record's header has no pp.
        assertFalse(records.get(records.size() - 1).getJSONObject("header").has("pp"));
        // Every post, after the first success too, goes over https.
        assertEquals(0, collector.plainPosts());
    }

    /**
     * Returns the first index whose record text contains the text, or -1.
     */
    private static int indexOf(List<String> records, String text) {
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).contains(text)) {
                return i;
            }
        }
        return -1;
    }
}
