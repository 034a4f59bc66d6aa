/*
 * Sends GET and form POST requests through one shared request method. That method adds the Cookie
 * header, writes the form body for POSTs, checks the status and reads the whole body as UTF-8
 * text. doGet passes no form, which keeps its request a GET, and doPost encodes its pairs into
 * that form first.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.utils.StreamUtils;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * GET and form POST requests that carry the login cookies. Each returns the response body, or
 * null when the request fails or the server does not answer 2xx.
 */
public class HttpHelper {

    private static final String TAG = "HttpHelper";
    private static HttpHelper instance;

    /**
     * One instance for the process, made on first use under the class lock.
     */
    public static synchronized HttpHelper getInstance(Context context) {
        if (instance == null) {
            instance = new HttpHelper();
        }
        return instance;
    }

    public String doGet(String url, String[] cookies) {
        return request(url, cookies, null);
    }

    public String doPost(List<? extends NameValuePair> params, String url, String[] cookies) {
        StringBuilder form = new StringBuilder();
        // Pairs are joined as name=value with '&', both sides URL-encoded as UTF-8, and a null
        // value is sent as empty, so ("a","1 2") and ("b",null) give "a=1+2&b=". A null list sends
        // an empty body, still as a POST.
        try {
            if (params != null) {
                for (NameValuePair pair : params) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
                }
            }
        } catch (IOException e) {
            // Only an encoding failure from URLEncoder can land here.
            Logger.e(TAG, "doPost ", url, e);
            return null;
        }
        return request(url, cookies, form.toString());
    }

    /** The cookies as one Cookie header value: each trimmed, empty ones left out, joined by "; ". */
    static String cookieHeader(String[] cookies) {
        // Example: {" Q=1 ", "", null, "T=2"} gives "Q=1; T=2", and null or all-empty input gives
        // "", which request takes as no header.
        StringBuilder header = new StringBuilder();
        if (cookies != null) {
            for (String cookie : cookies) {
                if (cookie != null && cookie.trim().length() > 0) {
                    header.append(header.length() > 0 ? "; " : "").append(cookie.trim());
                }
            }
        }
        return header.toString();
    }

    private String request(String url, String[] cookies, String form) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            String cookie = cookieHeader(cookies);
            if (cookie.length() > 0) {
                conn.setRequestProperty("Cookie", cookie);
            }
            // setDoOutput and the method must be set before getOutputStream, and the body is
            // written before getResponseCode waits for the answer.
            if (form != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            // Any status outside 200 to 299 gives null, as does any exception, so callers cannot
            // tell a refused request from a lost connection.
            if (code < 200 || code >= 300) {
                Logger.e(TAG, url, " answered ", code);
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                // The full body is read into memory before decoding, so a large answer is held
                // whole.
                return new String(StreamUtils.readBytes(in), "UTF-8");
            } finally {
                StreamUtils.closeQuietly(in);
            }
        } catch (Exception e) {
            Logger.e(TAG, "request ", url, e);
            return null;
        } finally {
            if (conn != null) {
                // Disconnecting on every path releases the connection.
                conn.disconnect();
            }
        }
    }
}
