/*
 * Drives one end-to-end run in a single test. It starts four local servers from the standin
 * package, fakes the installed game's meta-data and push binding, then steps the game through
 * push, the live plug-in, statistics upload and a common-library screen, printing each result.
 * Background work is given time with sleeps, and then the main looper is idled so posted work
 * runs. The servers are stopped in a finally block, so a failing step still frees them.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.qihoo.psdk.local.QLocalService;
import com.qihoo.psdk.local.RemoteServiceConnection;
import com.qihoo.psdk.remote.QRemoteService;

import com.qihoo.sdk.report.QHStatAgent;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ChatServer;
import standin.CollectorServer;
import standin.LiveApiServer;
import standin.PushServer;

/**
 * Plays the example game under Robolectric, the Android host here, against the stand-in servers,
 * and prints what they received.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRun {

    /** Draws the view to target/example/NAME.png. */
    static File saveWindow(View view, String name) throws Exception {
        // Width and height are raised to at least 1 because Bitmap.createBitmap rejects zero
        // sizes, which a view that was never laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/example/" + name + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** The game's manifest meta-data, and the remote push service the system binds for it. */
    public static Application installGame() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putInt("QHOPENSDK_APPID", 1001);
        meta.putString("QHOPENSDK_APPKEY", "key1001");
        // Writes the app id 1001 and key key1001 into the package's application meta-data, where
        // code reading the manifest meta-data finds them.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        QRemoteService remote = Robolectric.buildService(QRemoteService.class).create().get();
        // A bind by that component name is then answered with the binder from a service already
        // created here.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app.getPackageName(), QRemoteService.class.getName()), remote.onBind(null));
        return app;
    }

    @Test
    public void play() throws Exception {
        CollectorServer collector = new CollectorServer();
        collector.start();
        collector.trust();
        PushServer push = new PushServer();
        // The same key and id pair that installGame puts into the meta-data.
        push.registerApp("key1001", "1001");
        push.start();
        LiveApiServer api = new LiveApiServer(new File("stubs/live-api.json"));
        api.start();
        ChatServer chat = new ChatServer();
        chat.start();
        try {
            Application app = installGame();

            ActivityController<ExampleGame> controller = Robolectric.buildActivity(ExampleGame.class).setup();
            ExampleGame game = controller.get();
            // The system creates the push service the game started.
            Robolectric.buildService(QLocalService.class, shadowOf(app).getNextStartedService()).create();
            // Polls every 100 ms, at most 100 times, which is about ten seconds, and then prints
            // the status even if registration never shows.
            for (int i = 0; i < 100 && !RemoteServiceConnection.getStatus().contains("registered: true"); i++) {
                Thread.sleep(100);
            }
            System.out.println("Push client: " + RemoteServiceConnection.getStatus());
            // Three pushes of different types to app 1001; their effects are read below as a
            // notification, a started activity and a broadcast.
            push.push("1001", "{\"type\":\"notification\",\"title\":\"News\",\"content\":\"Level 9 is out\"}");
            push.push("1001", "{\"type\":\"alert\",\"title\":\"Hi\",\"content\":\"Come back\"}");
            push.push("1001", "{\"type\":\"message\",\"content\":\"coins+5\"}");
            Thread.sleep(1000);
            // Runs everything posted to the main looper during the sleep, so the notifications and
            // starts exist before they are read.
            shadowOf(Looper.getMainLooper()).idle();
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            for (Notification notification : shadowOf(nm).getAllNotifications()) {
                System.out.println("Notification shown: " + notification.extras.getString(Notification.EXTRA_TITLE)
                        + " / " + notification.extras.getString(Notification.EXTRA_TEXT));
            }
            // Takes the next started activity off the queue; when nothing was started it is null,
            // which prints as null.
            Intent alert = shadowOf(app).getNextStartedActivity();
            System.out.println("Alert opened: " + (alert == null ? null : alert.getStringExtra("content")));
            for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
                if ("com.qihoo.psdk.app.msg".equals(broadcast.getAction())) {
                    System.out.println("Message handed to the game: " + broadcast.getStringExtra("payload"));
                }
            }

            // The live plug-in's jobs, each started from the game.
            new LiveRun(game, chat, api).play();

            game.play.performClick();
            // Pausing and stopping ends the main page and session, so their statistics are
            // recorded before the upload.
            controller.pause().stop();

            // The system tells the app the network changed and starts the service it asks for.
            game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            // Null when the broadcast started no service; the check keeps the run going in that
            // case.
            Intent service = shadowOf(game.getApplication()).getNextStartedService();
            if (service != null) {
                Robolectric.buildService(com.qihoo.sdk.report.network.SurvivalService.class, service).create();
            }

            Thread.sleep(1000);
            // The first sleep lets pending records settle, and the second gives the upload time to
            // reach the collector before its list is read.
            QHStatAgent.upload(game);
            Thread.sleep(3000);
            System.out.println("Collector stand-in received " + collector.received().size() + " records:");
            for (String record : collector.received()) {
                System.out.println("  " + record);
            }
            System.out.println("Push stand-in received " + push.events().size() + " statistics: " + push.events());

            // A screen built on the common library; its window is saved as a picture.
            CommonViewsScreen screen = Robolectric.buildActivity(CommonViewsScreen.class).setup().get();
            // deviceText is set only once the screen's layout is built, so this read comes after
            // setup.
            System.out.println("Device info: " + screen.deviceText.getText());
            System.out.println("Saved " + saveWindow(screen.getWindow().getDecorView(), "common_views"));
        } finally {
            collector.stop();
            push.stop();
            api.stop();
            chat.stop();
        }
    }
}
