/*
 * Runs the push client end to end against a PushServer: the app registers, then pushed JSON
 * becomes a notification, an alert activity and a broadcast message. A notification marked
 * checkRepeat and pushed twice must show once, while all four pushes are still acknowledged. Local
 * commands travel as broadcasts with a type extra, and a start_by command must report later
 * without blocking the main thread and start another package's local service. The static await,
 * which steps the main looper while polling, is also used by other tests in this document.
 */
package com.qihoo.psdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.qihoo.psdk.app.QStatActivity;
import com.qihoo.psdk.local.QLocalService;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushClientTest {

    /**
     * Each test has its own server, stopped after the test.
     */
    private final PushServer server = new PushServer();

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** Runs the main looper until the condition holds, or 10 s pass. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Up to 100 rounds of 100 ms, about 10 s; the looper is idled before each check so posted
        // callbacks have run when the condition is read.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(100);
        }
        // Failing by exception lets callers use await as an assertion.
        throw new AssertionError("condition not met");
    }

    /**
     * Sends a local command broadcast aimed at this app's own package, with the command name in
     * the type extra.
     */
    private void command(Context context, String type) {
        Intent intent = new Intent("com.qihoo.psdk.action.local");
        intent.putExtra("type", type);
        intent.putExtra("targetPack", context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Test
    public void pushesBecomeNotificationsAlertsAndMessagesOnceEach() throws Exception {
        // The key and id pair lets the server route pushes for "1001" to this app once it
        // registers.
        server.registerApp("key1001", "1001");
        server.start();
        final Application app = example.GameRun.installGame();
        // Another app's local service answers the brother action: it is started by its own name.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putBoolean("callService", true);
        // Makes the local service action resolve to a service in another package, so a start can
        // be traced by its package name.
        ResolveInfo brother = new ResolveInfo();
        brother.serviceInfo = new ServiceInfo();
        brother.serviceInfo.packageName = "com.example.brother";
        brother.serviceInfo.name = QLocalService.class.getName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("com.qihoo.psdk.service.action.local"), brother);
        Robolectric.buildService(QLocalService.class).create();

        // Waits for registration before any command or push, since a push sent earlier would have
        // no connection to reach.
        await(() -> com.qihoo.psdk.local.RemoteServiceConnection.getStatus().contains("registered: true"));
        command(app, "get_status");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The get_status command answers with a toast reporting both connection and registration.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("connected: true, registered: true"));

        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String notice = "{\"type\":\"notification\",\"checkRepeat\":true,\"title\":\"News\",\"content\":\"Level 9 is out\"}";
        // The first push must be delivered; the following calls send the repeat, the alert and the
        // message.
        assertTrue(server.push("1001", notice));
        server.push("1001", notice);
        server.push("1001", "{\"type\":\"alert\",\"title\":\"Hi\",\"content\":\"Come back\"}");
        server.push("1001", "{\"type\":\"message\",\"content\":\"coins+5\"}");
        // Four acks means every push, the repeated notification too, was answered.
        await(() -> hasBroadcast(app, "com.qihoo.psdk.app.msg") && server.acks().size() == 4);
        // Only one notification despite two identical checkRepeat pushes.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals("News", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.title"));
        // The alert starts QStatActivity carrying the pushed content.
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(QStatActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals("Come back", alert.getStringExtra("content"));
        // Waits for a report to the server whose events contain "custom":"1".
        await(() -> server.events().toString().contains("\"custom\":\"1\""));

        // A start-by report does not hold up the main thread; it goes 2 s later.
        Intent startBy = new Intent("com.qihoo.psdk.action.local");
        startBy.putExtra("type", "start_by");
        startBy.putExtra("targetPack", app.getPackageName());
        startBy.putExtra("data", "3");
        // Timing the send plus one idle: under 1.5 s shows the report was not done synchronously
        // on the main thread.
        long start = System.currentTimeMillis();
        app.sendBroadcast(startBy);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(System.currentTimeMillis() - start < 1500);
        // Moving the looper clock by 2 s lets the delayed report run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // The report names the data extra, so "3" shows up as starby_3.
        await(() -> server.events().toString().contains("starby_3"));
        // The started service must belong to the other package registered above.
        await(() -> {
            Intent started = shadowOf(app).getNextStartedService();
            return started != null && started.getComponent() != null
                    && "com.example.brother".equals(started.getComponent().getPackageName());
        });
    }

    /**
     * Only the first broadcast with the action counts; it matches when its payload extra contains
     * the pushed message content.
     */
    private static boolean hasBroadcast(Application app, String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return intent.getStringExtra("payload").contains("coins+5");
            }
        }
        return false;
    }
}
