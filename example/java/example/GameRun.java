package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.qihoo.sdk.report.QHStatAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.CollectorServer;

/**
 * Plays the example game under Robolectric, the Android host here, against the stand-in servers,
 * and prints what they received.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRun {

    @Test
    public void play() throws Exception {
        CollectorServer collector = new CollectorServer();
        collector.start();
        collector.trust();
        try {
            ActivityController<ExampleGame> controller = Robolectric.buildActivity(ExampleGame.class).setup();
            ExampleGame game = controller.get();
            game.play.performClick();
            controller.pause().stop();

            // The system tells the app the network changed and starts the service it asks for.
            game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowOf(game.getApplication()).getNextStartedService();
            if (service != null) {
                Robolectric.buildService(com.qihoo.sdk.report.network.SurvivalService.class, service).create();
            }

            Thread.sleep(1000);
            QHStatAgent.upload(game);
            Thread.sleep(3000);
            System.out.println("Collector stand-in received " + collector.received().size() + " records:");
            for (String record : collector.received()) {
                System.out.println("  " + record);
            }
        } finally {
            collector.stop();
        }
    }
}
