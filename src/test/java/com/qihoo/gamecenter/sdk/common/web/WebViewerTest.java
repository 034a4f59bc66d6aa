/*
 * Checks WebViewer, a view that wraps a web view. Cookies set before a load must reach the
 * platform CookieManager for that URL. After loadFailedView shows its failure view, a connectivity
 * broadcast must run the given refresh callback exactly once and hide the view. The test drives
 * the main looper by hand, so posted work runs only at its idle calls.
 */
package com.qihoo.gamecenter.sdk.common.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;

import com.qihoo.gamecenter.sdk.common.web.view.WebViewer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewerTest {

    @Test
    public void pagesLoadWithTheirCookiesAndAFailedPageReloadsWhenTheNetworkReturns() {
        final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        final WebViewer web = new WebViewer(game);
        game.setContentView(web);
        web.setCookies(new String[] {"Q=abc", "T=def"});
        web.loadUrl("http://live.example/help.html");
        // The load is posted, so the looper is advanced before the last loaded URL is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("http://live.example/help.html", shadowOf(web.getWeibView()).getLastLoadedUrl());
        // setCookies came before loadUrl, so the cookie is expected to be stored for the loaded
        // URL.
        assertTrue(CookieManager.getInstance().getCookie("http://live.example/help.html").contains("Q=abc"));

        // A one-element array lets the lambda count calls, since a captured local must be
        // effectively final.
        final int[] refreshes = {0};
        web.loadFailedView(() -> refreshes[0]++);
        // The failure view is taken as the viewer's last child, where loadFailedView has just
        // added it.
        View failed = web.getChildAt(web.getChildCount() - 1);
        assertEquals(View.VISIBLE, failed.getVisibility());
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The receiver runs only when the looper idles; after that the refresh count must be
        // exactly 1, not 0 or 2.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, refreshes[0]);
        assertEquals(View.GONE, failed.getVisibility());
    }
}
