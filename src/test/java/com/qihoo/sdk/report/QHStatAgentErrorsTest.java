/*
 * Checks two rules of QHStatAgent reporting against a CollectorServer. Errors tagged "dcsdk" are
 * capped at three per run while other errors are not. setDefaultReportPolicy with 1 sends each
 * record at once and flushes what was queued, 0 holds records until an upload is asked for, and
 * any other value leaves the current policy unchanged. awaitRecord in QHStatAgentTest does the
 * waiting: with a game it also asks for uploads, with null it only watches.
 */
package com.qihoo.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.CollectorServer;

@RunWith(RobolectricTestRunner.class)
public class QHStatAgentErrorsTest {

    /**
     * Each test gets its own collector, stopped after the test.
     */
    private final CollectorServer collector = new CollectorServer();

    @After
    public void stopCollector() {
        collector.stop();
    }

    @Test
    public void onlyThreeSdkErrorsAreReportedAndOtherErrorsAreNotCapped() throws Exception {
        collector.start();
        collector.trust();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        for (int i = 1; i <= 5; i++) {
            // Five tagged errors, of which only the first three may reach the collector.
            QHStatAgent.onError(game, "sdk failure " + i, "dcsdk");
        }
        QHStatAgent.onError(game, "game failure");
        // The untagged error is sent last, so once it has arrived every earlier report has had its
        // chance to go.
        String all = QHStatAgentTest.awaitRecord(collector, game, "game failure").toString();
        for (int i = 1; i <= 3; i++) {
            assertTrue(all.contains("sdk failure " + i));
        }
        assertFalse(all.contains("sdk failure 4"));
        assertFalse(all.contains("sdk failure 5"));
    }

    @Test
    public void reportPolicyOneUploadsEachRecordAndOtherValuesAreIgnored() throws Exception {
        collector.start();
        collector.trust();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        QHStatAgent.onEvent(game, "queued_before");
        // The event is sent before policy 1 is set and nothing asks for an upload, so it is still
        // queued when the policy changes.
        Thread.sleep(500);
        QHStatAgent.setDefaultReportPolicy(game, 1);
        // Null game means no uploads are asked for; the queued event must go out because of the
        // policy change alone.
        QHStatAgentTest.awaitRecord(collector, null, "queued_before");

        // 7 is not a known policy, so policy 1 stays and the next event is still sent at once.
        QHStatAgent.setDefaultReportPolicy(game, 7);
        QHStatAgent.onEvent(game, "sent_at_once");
        QHStatAgentTest.awaitRecord(collector, null, "sent_at_once");

        QHStatAgent.setDefaultReportPolicy(game, 0);
        QHStatAgent.onEvent(game, "kept_for_later");
        // With policy 0 and no upload asked for, 1.5 s pass without the event reaching the
        // collector.
        Thread.sleep(1500);
        assertFalse(collector.received().toString().contains("kept_for_later"));
        assertEquals(0, com.qihoo.sdk.report.common.Logger.reportPolicy(game));
        // Passing the game makes awaitRecord ask for uploads, which finally send the held event.
        QHStatAgentTest.awaitRecord(collector, game, "kept_for_later");
    }
}
