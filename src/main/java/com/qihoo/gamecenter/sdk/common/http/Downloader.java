/*
 * Fetches a URL with HttpURLConnection and streams the body into a temporary file, then renames
 * that file over the target on success. One shared instance serves every caller, and download
 * blocks until the transfer ends or a timeout fires.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.utils.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL to a file on the calling thread. The body goes to a ".tmp" file beside the
 * target, which takes the target's name only when the whole body has arrived; a failed download
 * leaves no file behind.
 */
public class Downloader {

    private static final String TAG = "Downloader";
    /**
     * Created on the first getInstance call, under the class lock.
     */
    private static Downloader instance;

    public static synchronized Downloader getInstance(Context context) {
        if (instance == null) {
            instance = new Downloader();
        }
        return instance;
    }

    /** True when the file now holds the body of a 2xx answer. */
    public boolean download(String url, String path) {
        File target = new File(path);
        File temp = new File(path + ".tmp");
        HttpURLConnection conn = null;
        try {
            // Creates missing parent folders; mkdirs just returns false when they already exist.
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Fifteen seconds to connect and thirty between reads; a timeout throws and ends the
            // download as a failure.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            int code = conn.getResponseCode();
            // Every 4xx or 5xx, and any redirect the connection does not follow, ends here with
            // false and nothing written.
            if (code < 200 || code >= 300) {
                Logger.e(TAG, url, " answered ", code);
                return false;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                StreamUtils.copy(in, out);
            } finally {
                StreamUtils.closeQuietly(out);
                StreamUtils.closeQuietly(in);
            }
            // The old target is removed first because renameTo may fail when the destination
            // exists.
            target.delete();
            return temp.renameTo(target);
        } catch (Exception e) {
            Logger.e(TAG, "download ", url, e);
            return false;
        } finally {
            // Runs on every path: after a successful rename no temp file is left, and otherwise
            // this removes a partial or unrenamed body.
            temp.delete();
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
