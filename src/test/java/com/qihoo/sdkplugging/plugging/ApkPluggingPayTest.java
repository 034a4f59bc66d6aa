/*
 * Drives a recharge through the plug-in's pay screen against a LiveApiServer loaded from
 * stubs/live-api.json. The host callback catches the pay string the plug-in hands to the game
 * under command 10014, and ApkPluggingTest.command sends the game's pay result back under 10015. A
 * cancel result must show its message without paying; a second order that the server has marked
 * paid and that the game reports as paid must show success and leave the pay button enabled.
 * HostProxyActivity is built from the intent the game started, because Robolectric does not launch
 * activities by itself.
 */
package com.qihoo.sdkplugging.plugging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.qihoo.psdk.PushClientTest;
import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.sdkplugging.host.HostCallback;
import com.qihoo.sdkplugging.host.HostProxyActivity;
import com.qihoo.sdkplugging.host.PluggingCommandDef;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.LiveApiServer;

@RunWith(RobolectricTestRunner.class)
public class ApkPluggingPayTest {

    /**
     * Assigned inside the test and stopped after it.
     */
    private LiveApiServer api;

    @After
    public void stopApi() {
        api.stop();
    }

    @Test
    public void anAlipayRechargeIsOrderedHandedToTheGameAndConfirmed() throws Exception {
        api = new LiveApiServer(new File("stubs/live-api.json"));
        api.start();
        // A one-element array so the anonymous callback can store the request.
        final String[] payData = {null};
        HostCallback host = new HostCallback() {
            @Override
            public Object doHostCallback(Integer pluginId, Integer commandId, Object reqObj) {
                // Only 10014 is captured; every command, this one too, gets null back.
                if (commandId == 10014) {
                    payData[0] = (String) reqObj;
                }
                return null;
            }
        };
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ApkPluggingTest.load(game, new Handler(Looper.getMainLooper()), host);
        // The game opens view type 1 of the proxy activity, the pay screen, when the plug-in asks.
        ApkPluggingManager.getInstance().openHostProxyActivity(game, PluggingCommandDef.WU_KONG_PLUGGING_ID, 1);
        // The proxy activity is built from the intent openHostProxyActivity started.
        Activity screen = Robolectric.buildActivity(HostProxyActivity.class, shadowOf(game).getNextStartedActivity())
                .setup().get();
        final View content = screen.findViewById(android.R.id.content);

        ((Button) ApkPluggingTest.withText(content, "支付宝支付", false)).performClick();
        PushClientTest.await(() -> payData[0] != null);
        // The first order is order1 for amount 6.
        assertEquals("order_id=order1&amount=6", payData[0]);

        // The game's pay SDK answers cancelled: nothing is paid.
        ApkPluggingTest.command(10015, "resultStatus={6001};memo={};result={}");
        PushClientTest.await(() -> ApkPluggingTest.withText(content, "用户取消支付", false) != null);

        // Paid this time (the test's own call marks the order paid), then confirmed with the live API.
        ((Button) ApkPluggingTest.withText(content, "支付宝支付", false)).performClick();
        // A new click orders anew, so the pay string now starts with order2.
        PushClientTest.await(() -> payData[0].startsWith("order_id=order2"));
        // Marked paid before the game's answer, so the check against the API finds it paid.
        api.markPaid("order2");
        ApkPluggingTest.command(10015, "resultStatus={9000};memo={};result={out_trade_no=\"order2\"&success=\"true\"}");
        PushClientTest.await(() -> ApkPluggingTest.withText(content, "充值成功", false) != null);
        assertTrue(((Button) ApkPluggingTest.withText(content, "支付宝支付", false)).isEnabled());
    }
}
