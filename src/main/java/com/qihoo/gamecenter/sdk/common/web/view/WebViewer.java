/*
 * Hosts a WebView inside a FrameLayout, together with a failure view that is shown in its place
 * when a page cannot be opened. A call to loadUrl first hands any cookies given through setCookies
 * to WebViewUtil, then polls on the handler until the cookie is present or the retry limit is
 * reached, and only then loads the page. Every page start arms a load timeout, and a finished page
 * or an error disarms it. pause and resume hold back and later replay both kinds of pending
 * message. Page and JavaScript callbacks are passed on to optional listeners set through
 * setOnWebViewClient and setOnWebChromeClient.
 */
package com.qihoo.gamecenter.sdk.common.web.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.wukong.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.common.web.WebViewUtil;
import com.qihoo.gamecenter.sdk.common.web.control.NetController;

import java.lang.ref.WeakReference;

public class WebViewer extends FrameLayout {

    private static final String TAG = "WebViewer";

    /**
     * Message codes for the handler; the timeout message leads to showTimeOutView and the cookie
     * message leads to trySyncedCookie.
     */
    private static final int MSG_LOAD_TIMEOUT = 1;
    private static final int MSG_COOKIES_SYNCED = 0;

    /**
     * Upper bound for mTryTimes; the counter starts at 1, so at most 8 cookie checks happen before
     * the page is loaded anyway.
     */
    private static final int MAX_TRY_TIMES = 8;

    /**
     * Milliseconds from a page start until the timeout check runs, which is 20 seconds.
     */
    private static final long LOAD_TIMEOUT = 20 * 1000;

    /**
     * Delay in milliseconds between cookie checks; with MAX_TRY_TIMES of 8, a cookie that never
     * shows up delays the load by about 800 ms.
     */
    private static final int CHECK_COOKIES_INTERNAL = 100;

    private NotOpenView mFailedOpenView;

    private WebViewEx mWebView;

    private NetController mNetController;

    private Activity mContainer;

    private String mReqUrl;

    /**
     * Cookie data stored by setCookies and read only when loadUrl syncs cookies, so it must be set
     * before loadUrl to take effect.
     */
    private String[] mCookies;
    private String mExpires;
    private String mDomain;
    private String mPath;

    /**
     * Counts cookie checks for the current request and is reset to 1 by every loadUrl.
     */
    private int mTryTimes = 1;
    /**
     * Set when pause or clear drops a pending message of that kind, so that resume can send it
     * again.
     */
    private boolean mIsSynedMsgRemoved = false;
    private boolean mIsTimeoutMsgRemoved = false;
    /**
     * When false, links followed inside the page do not replace mReqUrl, so a refresh from the
     * failure view reloads the URL last passed to loadUrl.
     */
    private boolean mReloadAble = true;

    /**
     * Uses a static handler with a weak reference, so delayed messages do not keep this view alive
     * after it is gone.
     */
    private Handler mHandler = new MessageHandler(this);

    private ViewClient mWebViewClient = new ViewClient();
    private ChromeClient mWebChromeClient = new ChromeClient();

    public WebViewer(Activity context) {
        super(context);
        mContainer = context;
        // The WebView is added before the failure view, which places the failure view on top in
        // the FrameLayout.
        initWebview();
        initFailedView();
    }

    /**
     * 初始化加载失败界面
     */
    private void initFailedView() {
        mFailedOpenView = new NotOpenView(mContainer);
        mFailedOpenView.setVisibility(GONE);
        this.addView(mFailedOpenView);

        // The controller is created once and takes the failure view.
        if (mNetController == null) {
            mNetController = new NetController(mFailedOpenView);
            mNetController.attach(mContainer);
        }
    }

    /**
     * 初始化WebView
     */
    private void initWebview() {
        mWebView = new WebViewEx(mContainer);
        mWebView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);

        if (Build.VERSION.SDK_INT >= 11) {
            // Removes this bridge name from the page's JavaScript scope; removeJavascriptInterface
            // exists only from API 11 on.
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        }

        // Stays hidden until ChromeClient reports progress of at least 50, so a blank page is not
        // shown while loading.
        mWebView.setVisibility(View.GONE);

        WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);

        webSetting.setAppCacheEnabled(true);
        // App cache limit of 8 MiB (1024 * 1024 * 8 bytes).
        webSetting.setAppCacheMaxSize(1024 * 1024 * 8);

        // Cache and database files go into private app directories.
        String appCachePath = mContext.getDir("sdkWebCaches", Context.MODE_PRIVATE).getPath();
        webSetting.setAppCachePath(appCachePath);

        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);

        String databasePath = mContext.getDir("sdkWebDatabases", Context.MODE_PRIVATE).getPath();
        webSetting.setDatabasePath(databasePath);

        webSetting.setSavePassword(false);
        webSetting.setSaveFormData(false);

        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);

        this.addView(mWebView);
    }

    private void showTimeOutView() {
        // The failure view replaces the page only if little of it has loaded; for example,
        // progress 30 after 20 seconds shows it, while progress 80 leaves the partly loaded page
        // alone.
        if (mWebView.getProgress() <= 40) {
            loadFailedView(new NotOpenView.RefreshCallback() {
                @Override
                public void onRefresh() {
                    // A refresh runs the whole loadUrl path again, cookie sync included, for the
                    // current mReqUrl.
                    loadUrl(mReqUrl);
                }
            });
        }
    }

    /**
     * 尝试同步Cookie
     */
    private void trySyncedCookie() {
        // Called once for each cookie message; with mTryTimes at 8 on entry the page loads whether
        // or not the cookie arrived.
        if (mTryTimes >= MAX_TRY_TIMES) {
            Logger.debug(TAG, "Try Time out, go");
            WebViewUtil.loadUrl(mWebView, mReqUrl);
        } else {
            if (WebViewUtil.hasCookie(mReqUrl)) {
                Logger.debug(TAG, "Cookies is synced, go");
                WebViewUtil.loadUrl(mWebView, mReqUrl);
            } else {
                // The counter goes up before the next check is queued, so entries 1 to 7 each
                // reschedule and entry 8 gives up.
                mTryTimes++;
                mHandler.sendEmptyMessageDelayed(MSG_COOKIES_SYNCED, CHECK_COOKIES_INTERNAL);
                Logger.debug(TAG, "Cookies is not synced, wait");
            }
        }
    }

    public void addJavascriptInterface(Object object, String name) {
        mWebView.addJavascriptInterface(object, name);
    }

    /**
     * Cancels pending cookie and timeout messages but sets the flags, so a later resume would send
     * them again; it also asks WebViewUtil to clear cookies for this context.
     */
    public void clear() {
        if (mHandler.hasMessages(MSG_COOKIES_SYNCED)) {
            mHandler.removeMessages(MSG_COOKIES_SYNCED);
            mIsSynedMsgRemoved = true;
        }

        if (mHandler.hasMessages(MSG_LOAD_TIMEOUT)) {
            mHandler.removeMessages(MSG_LOAD_TIMEOUT);
            mIsTimeoutMsgRemoved = true;
        }

        WebViewUtil.clearCookies(mContainer);
    }

    /**
     * 释放资源
     */
    public void destory() {
        // Pending messages are dropped first, so no handler callback reaches the WebView after it
        // is destroyed.
        clear();

        if (mNetController != null) {
            mNetController.release();
        }

        WebViewUtil.destroyWebView(mWebView);
    }

    /**
     * Returns null if the WebView throws, for example after it has been destroyed.
     */
    public String getOriginalUrl() {
        String url = null;
        try {
            url = mWebView.getOriginalUrl();
        } catch (Exception e) {}

        return url;
    }

    public String getUrl() {
        String url = null;
        try {
            url = mWebView.getUrl();
        } catch (Exception e) {}

        return url;
    }

    /**
     * 获取WebView
     */
    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    public WebViewEx getWeibView() {
        return this.mWebView;
    }

    /**
     * Returns true only if the WebView had history to go back to; otherwise the viewer is cleared
     * so the caller can close it.
     */
    public boolean goBack() {
        boolean isBacked = false;
        try {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                isBacked = true;
            }
        } catch (Exception e) {}

        if (!isBacked) {
            clear();
        }

        return isBacked;
    }

    /**
     * 加载失败界面
     */
    public void loadFailedView(NotOpenView.RefreshCallback callback) {
        // Errors from a stopped or destroyed WebView are ignored, so the failure view is still
        // shown.
        try {
            mWebView.stopLoading();
            mWebView.setVisibility(View.GONE);
        } catch (Exception e) {}

        mFailedOpenView.setOnRefreshWebview(callback);

        // The failure view is reset before it becomes visible, so a fresh callback is used each
        // time.
        mFailedOpenView.reset();
        mFailedOpenView.setVisibility(View.VISIBLE);
    }

    /**
     * 同步cookie, 打开URL
     * @param url
     */
    public void loadUrl(String url) {
        mReqUrl = url;
        mTryTimes = 1;

        // A true result from syncCookies means cookies were handed over, and loading waits for the
        // polling in trySyncedCookie; a false result loads at once.
        if (WebViewUtil.syncCookies(mContainer, mReqUrl, mCookies, mExpires, mPath, mDomain)) {
            Logger.debug(TAG, "Set Cookie, Send Message");
            mHandler.sendEmptyMessageDelayed(MSG_COOKIES_SYNCED, CHECK_COOKIES_INTERNAL);
        } else {
            Logger.debug(TAG, "No Cookie, Send Request");
            WebViewUtil.loadUrl(mWebView, mReqUrl);
        }
    }

    public void pause() {
        // Pauses WebView platform notifications, which are process-wide, along with the pending
        // messages.
        WebView.disablePlatformNotifications();

        if (mHandler.hasMessages(MSG_COOKIES_SYNCED)) {
            mHandler.removeMessages(MSG_COOKIES_SYNCED);
            mIsSynedMsgRemoved = true;
        }

        if (mHandler.hasMessages(MSG_LOAD_TIMEOUT)) {
            mHandler.removeMessages(MSG_LOAD_TIMEOUT);
            mIsTimeoutMsgRemoved = true;
        }
    }

    public void resume() {
        WebView.enablePlatformNotifications();

        // Replayed messages are sent with no delay, so a timeout held back by pause runs its
        // progress check right away on resume.
        if (mIsSynedMsgRemoved) {
            mHandler.sendEmptyMessage(MSG_COOKIES_SYNCED);
            mIsSynedMsgRemoved = false;
        }

        if (mIsTimeoutMsgRemoved) {
            mHandler.sendEmptyMessage(MSG_LOAD_TIMEOUT);
            mIsTimeoutMsgRemoved = false;
        }
    }

    public void setCookies(String[] cookies) {
        setCookies(cookies, null, null, null);
    }

    /**
     * Null expires, path or domain are passed on to WebViewUtil unchanged.
     */
    public void setCookies(String[] cookies, String expries, String path, String domain) {
        mCookies = cookies;
        mExpires = expries;
        mPath = path;
        mDomain = domain;
    }

    public void setOnWebChromeClient(ChromeCallback listener) {
        mWebChromeClient.setListener(listener);
    }

    public void setOnWebViewClient(ClientCallback listener) {
        mWebViewClient.setListener(listener);
    }

    public void setReload(boolean reload) {
        mReloadAble = reload;
    }

    public void setUserAgentString(String userAgentString) {
        mWebView.getSettings().setUserAgentString(userAgentString);
    }

    private static class MessageHandler extends Handler {

        private WeakReference<WebViewer> viewerRef;

        public MessageHandler(WebViewer viewer) {
            viewerRef = new WeakReference<WebViewer>(viewer);
        }

        @Override
        public void handleMessage(Message msg) {
            // The viewer can be gone by the time a delayed message arrives, and then the message
            // is dropped.
            WebViewer viewer = viewerRef.get();
            if (viewer != null) {
                switch (msg.what) {
                case MSG_COOKIES_SYNCED:
                    viewer.trySyncedCookie();
                    break;

                case MSG_LOAD_TIMEOUT:
                    viewer.showTimeOutView();
                    break;
                }
            }
        }

    }

    /**
     * Methods with the 2 suffix mirror WebViewClient callbacks and let the owner react without
     * subclassing.
     */
    public static interface ClientCallback {

        public void onPageStarted2(WebView view, String url, Bitmap favicon);

        public void onPageFinished2(WebView view, String url);

        public void onReceivedError2(WebView view, int errorCode, String description, String failingUrl);

        public boolean shouldOverrideUrlLoading2(WebView view, String url);

    }

    /**
     * Methods with the 2 suffix mirror WebChromeClient callbacks; returning true from the Js
     * methods means the listener handles the dialog.
     */
    public static interface ChromeCallback {

        public boolean onJsAlert2(WebView view, String url, String message, JsResult result);

        public boolean onJsConfirm2(WebView view, String url, String message, JsResult result);

        public boolean onJsPrompt2(WebView view, String url, String message, String defaultValue, JsPromptResult result);

        public void onProgressChanged2(WebView view, int newProgress);

        public void onOpenFileChooser(ValueCallback uploadMsg, String acceptType, String capture);
    }

    private class ChromeClient extends WebChromeClient {

        private ChromeCallback listener = null;

        public ChromeClient() {
            super();
        }

        public void setListener(ChromeCallback listener) {
            this.listener = listener;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // With no listener the default WebChromeClient dialog handling applies.
            return listener != null ? listener.onJsAlert2(view, url, message, result) : super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return listener != null ? listener.onJsConfirm2(view, url, message, result) : super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return listener != null ? listener.onJsPrompt2(view, url, message, defaultValue, result) : super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The WebView shows at 50 and the timeout view needs 40 or less, so progress from 41
            // to 49 triggers neither.
            if (newProgress >= 50) {
                mWebView.setVisibility(View.VISIBLE);
            }

            if (listener != null) {
                listener.onProgressChanged2(view, newProgress);
            }
        }

        /**
         * openFileChooser is not part of the public WebChromeClient API, so there is no override
         * check on it, and the call goes to the listener when one is set.
         */
        @Override
        public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
            if (listener != null) {
                listener.onOpenFileChooser(uploadMsg, acceptType, capture);
            } else {
                super.openFileChooser(uploadMsg, acceptType, capture);
            }
        }

    }

    private class ViewClient extends WebViewClient {

        private ClientCallback listener = null;

        public ViewClient() {
            super();
        }

        public void setListener(ClientCallback listener) {
            this.listener = listener;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.debug("WebViewerChromeClient", "onPageFinished() ----------------> ", url);

            // A finished page cancels the 20-second check armed in onPageStarted.
            if (mHandler.hasMessages(MSG_LOAD_TIMEOUT)) {
                mHandler.removeMessages(MSG_LOAD_TIMEOUT);
            }

            if (listener != null) {
                listener.onPageFinished2(view, url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.debug("WebViewerChromeClient", "onPageStarted() ----------------> ", url);

            if (listener != null) {
                listener.onPageStarted2(view, url, favicon);
            }

            // Every page start, redirects included, queues its own timeout message, and a later
            // finish or error removes all pending ones.
            mHandler.sendEmptyMessageDelayed(MSG_LOAD_TIMEOUT, LOAD_TIMEOUT);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.debug("WebViewerChromeClient", "onReceivedError() ----------------> ", description);

            if (mHandler.hasMessages(MSG_LOAD_TIMEOUT)) {
                mHandler.removeMessages(MSG_LOAD_TIMEOUT);
            }

            // The error description is shown to the user as a toast before the listener is told.
            ToastUtil.show(mContainer, description, Toast.LENGTH_SHORT, Gravity.BOTTOM);

            if (listener != null) {
                listener.onReceivedError2(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (mReloadAble) {
                mReqUrl = url;
            }

            // The listener returns true to take over the URL; otherwise the viewer loads it in
            // this WebView.
            if (listener == null || !listener.shouldOverrideUrlLoading2(view, url)) {
                WebViewUtil.loadUrl(view, url);
            }

            // Always returns true, so the WebView never opens the URL on its own and every
            // navigation goes through WebViewUtil.loadUrl or the listener.
            return true;
        }

    }

}
