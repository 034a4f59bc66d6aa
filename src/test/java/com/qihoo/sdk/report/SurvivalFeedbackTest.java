/*
 * Checks that QHStatAgent.survivalFeedback arranges a single SurvivalService start on the next
 * connectivity change. Two calls still give one start, and the created service must send a record
 * of type 1. A second change right after must start nothing, since the service waits out its
 * interval. connectivityChange sends the broadcast and returns whichever service the receiver
 * started.
 */
package com.qihoo.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.qihoo.sdk.report.network.SurvivalService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.CollectorServer;

@RunWith(RobolectricTestRunner.class)
public class SurvivalFeedbackTest {

    private final CollectorServer collector = new CollectorServer();

    @After
    public void stopCollector() {
        collector.stop();
    }

    /**
     * Broadcasts a connectivity change, idles the looper so the receiver runs, and returns the
     * next started service, or null when none was started.
     */
    private Intent connectivityChange(Activity game) {
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(game.getApplication()).getNextStartedService();
    }

    @Test
    public void theSurvivalServiceSendsOnceAndThenWaitsForItsInterval() throws Exception {
        collector.start();
        collector.trust();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        QHStatAgent.survivalFeedback(game);
        // The second call must not add a second start, which the null check below confirms.
        QHStatAgent.survivalFeedback(game);

        Intent start = connectivityChange(game);
        assertEquals(SurvivalService.class.getName(), start.getComponent().getClassName());
        assertNull(shadowOf(game.getApplication()).getNextStartedService());
        // The system creates the service it was asked to start.
        Robolectric.buildService(SurvivalService.class, start).create();
        // Awaited without uploads: the service must send the type 1 record by itself.
        QHStatAgentTest.awaitRecord(collector, null, "\"type\":1");
        // A short pause before the next change.
        Thread.sleep(300);

        // A change within the interval starts nothing.
        assertNull(connectivityChange(game));
    }
}
