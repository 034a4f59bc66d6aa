/*
 * Checks the download offer that an alert push can carry: QStatActivity is opened for the offer
 * and shows an AlertDialog. Confirming it with a network must download the APK to external storage
 * under a name derived from its URL and start the install view. Without a network it must show a
 * toast, start nothing and finish the activity. promptFor builds the prompt both tests share and
 * keeps the activity so its state can be checked.
 */
package com.qihoo.psdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.qihoo.psdk.app.QStatActivity;
import com.qihoo.psdk.local.PushMessage;
import com.qihoo.psdk.util.CommonUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushDownloadTest {

    /**
     * Static so promptFor can hand back the dialog while a test still reaches the activity behind
     * it.
     */
    private static QStatActivity prompt;

    /**
     * Builds an alert push with a download URL, package name and version code, opens QStatActivity
     * for it with message id m1, and returns the dialog it showed.
     */
    private static AlertDialog promptFor(String url) {
        PushMessage offer = new PushMessage("{\"type\":\"alert\",\"title\":\"New game\",\"content\":\"Get it\","
                + "\"downloadUrl\":\"" + url + "\",\"appPackName\":\"com.example.newgame\",\"versionCode\":3}");
        Context app = RuntimeEnvironment.getApplication();
        prompt = Robolectric.buildActivity(QStatActivity.class, QStatActivity.intentFor(app, offer, "m1")).setup().get();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void confirmingTheOfferDownloadsTheAppAndStartsItsInstall() throws Exception {
        // The device's storage: 200 MB free.
        org.robolectric.shadows.ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // 100000 bytes of the repeating 0 to 255 pattern, so a byte shifted or dropped in the
        // saved file fails the comparison.
        final byte[] apk = new byte[100000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/newgame.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://localhost:" + server.getAddress().getPort() + "/newgame.apk";
            final Application app = RuntimeEnvironment.getApplication();
            // The negative button is the one that accepts the offer here.
            promptFor(url).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // peek rather than get, so the same intent is still there for the type check below.
            PushClientTest.await(() -> {
                Intent started = shadowOf(app).peekNextStartedActivity();
                return started != null && Intent.ACTION_VIEW.equals(started.getAction());
            });
            // The file name is the checksum of the URL, so a given URL always maps to the same
            // file.
            File file = new File(Environment.getExternalStorageDirectory(), "psdk/" + CommonUtils.checksum(url) + ".apk");
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
            assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void withoutANetworkTheOfferSaysSoAndLeavesTheGameShowing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No active network is reported at all.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Port 9 is never contacted, since the offer must stop before downloading.
        promptFor("http://localhost:9/newgame.apk").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The toast is posted, so the looper is idled before reading it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("当前网络环境不可用，请检查您的网络设置!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(prompt.isFinishing());
    }
}
