/*
 * A plain WebView subclass built from an activity, with no behaviour of its own.
 */
package com.qihoo.gamecenter.sdk.common.web.view;

import android.app.Activity;
import android.webkit.WebView;

/** The web view WebViewer shows pages in. */
public class WebViewEx extends WebView {

    public WebViewEx(Activity activity) {
        super(activity);
    }
}
