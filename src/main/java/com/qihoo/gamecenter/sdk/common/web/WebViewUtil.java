/*
 * Static helpers around the shared WebView cookie store and the WebView lifetime. The cookie
 * writers create the CookieSyncManager instance before using CookieManager and call sync after
 * writing, so changes reach storage. loadUrl and destroyWebView ignore null views and swallow
 * exceptions.
 */
package com.qihoo.gamecenter.sdk.common.web;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.common.util.Logger;

/**
 * WebView工具
 *
 */
public class WebViewUtil {

    /**
     * 清除缓存cookies
     *
     * @param context
     */
    public static void clearCookies(Context context) {
        Logger.d("WebViewUtil", "clear all cookies");
        try {
            /* 若在初始化 WebView之前引用cookies，调用以下这句话 */
            CookieSyncManager.createInstance(context);
            /* cookie都清除 */
            CookieManager.getInstance().removeAllCookie();

            /* 同步cookie */
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            Logger.e("WebViewUtil", e.toString());
        }
    }

    /**
     * 释放页面
     *
     * @param webView
     */
    public static void destroyWebView(WebView webView) {
        Logger.d("WebViewUtil", "destroy webView");
        if (webView != null) {
            try {
                // 先从父布局中移除
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }
                webView.removeAllViews();
                webView.clearHistory();
                webView.destroy();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 加载WebView
     *
     * @param webView Web视图
     * @param url     页面地址
     */
    public static void loadUrl(WebView webView, String url) {
        Logger.d("WebViewUtil", "webView=", webView != null ? webView.toString() : "null");

        Logger.d("WebViewUtil", "loadUrl=", url);
        // A null view or an empty url does nothing.
        if (webView != null && !TextUtils.isEmpty(url)) {
            try {
                // 清空searchBoxJavaBridge_对象后再加载页面
                webView.loadUrl("javascript:searchBoxJavaBridge_=\"\";void(0)");
                webView.loadUrl(url);
            } catch (Exception e) {
            }
        }
    }


    /**
     * 设置cookie，缺少的expires、path、domain属性会被补上
     */
    public static boolean syncCookies(Context context, String url, String[] cookies, String expires, String path, String domain) {
        // Returns false without touching the cookie store on an empty url or no cookies; otherwise
        // returns true, even if every entry is skipped as empty.
        if (TextUtils.isEmpty(url) || cookies == null || cookies.length < 1) {
            Logger.d("WebViewUtil", "The url or cookie is undefined");
            return false;
        }
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String cookieVal;
        for (String cookie : cookies) {
            if (TextUtils.isEmpty(cookie)) {
                continue;
            }
            cookieVal = cookie.trim();
            // Attributes are added only when given and not already present, and the check is
            // case-sensitive. Example: " a=1 " with path "/" becomes "a=1; path=/", while "a=1;"
            // becomes "a=1;path=/" without a space.
            if (!TextUtils.isEmpty(expires) && cookieVal.indexOf("expires=") == -1) {
                if (!cookieVal.endsWith(";")) {
				    cookieVal += "; ";
                }
                cookieVal += "expires=" + expires.trim();
            }
            if (!TextUtils.isEmpty(path) && cookieVal.indexOf("path=") == -1) {
                if (!cookieVal.endsWith(";")) {
				    cookieVal += "; ";
                }
                cookieVal += "path=" + path.trim();
            }
            if (!TextUtils.isEmpty(domain) && cookieVal.indexOf("domain=") == -1) {
                if (!cookieVal.endsWith(";")) {
				    cookieVal += "; ";
                }
                cookieVal += "domain=" + domain.trim();
            }
            // The cookie value is masked in the log.
            Logger.d("WebViewUtil", "set cookie: ", "***");
            cookieManager.setCookie(url, cookieVal);
        }

        // One sync after the loop writes out all entries set above.
        CookieSyncManager.getInstance().sync();
        return true;
    }

    /**
     * 判断Cookie是否同步
     *
     * @param url web地址
     * @return 是同步的Cookie
     */
    public static boolean hasCookie(String url) {
        // True only when the store returns a non-empty cookie string for the url; null or empty
        // counts as no cookie.
        if (TextUtils.isEmpty(url)) {
            Logger.d("WebViewUtil", "The url is undefined");
            return false;
        }
        String syncedCookie = getCookie2(url);
        Logger.d("WebViewUtil", "The Synced Cookie: ", TextUtils.isEmpty(syncedCookie) ? "" : "***");
        return !TextUtils.isEmpty(syncedCookie);
    }


    /**
     * 提取cookie
     *
     * @param url
     * @return cookie
     */
    public static String getCookie2(String url) {
        // Reads the store directly, without creating a CookieSyncManager first.
        CookieManager cookieManager = CookieManager.getInstance();
        return cookieManager.getCookie(url);
    }

}
