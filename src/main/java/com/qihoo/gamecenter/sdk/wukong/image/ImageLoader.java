/*
 * Loads images for the live views. Packed art comes by id from the PACK file through
 * GsDrawableLoader. Network images go through an in-memory cache, a pool of three fetch threads
 * and a post back to the main thread. The view's tag records the URL it last asked for, so a
 * result that arrives after the view was given another URL is dropped and reported as cancelled.
 * The many setters are thin aliases over applyTheme.
 */
package com.qihoo.gamecenter.sdk.wukong.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.drawable.BitmapCache;
import com.qihoo.gamecenter.sdk.common.drawable.GsDrawableLoader;
import com.qihoo.gamecenter.sdk.common.utils.StreamUtils;
import com.qihoo.gamecenter.sdk.lib.imageloader.assist.LoadFailReason;
import com.qihoo.gamecenter.sdk.lib.imageloader.listener.ImageLoadListener;
import com.qihoo.gamecenter.sdk.wukong.utils.WukongLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The live plug-in's images. Packed art comes from the plug-in's pack by id (see GsDrawableLoader):
 * on an ImageView it becomes the image, on any other view the background. Network images are
 * fetched off the main thread and kept in memory; while one loads the view shows the loading art,
 * for an empty URL the empty art, and when it fails the fail art.
 */
public class ImageLoader {

    public static final String PACK = "360sdk_res/res_wukong.dat";

    private static ImageLoader instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * At most three downloads run at once; further requests wait in the pool's queue.
     */
    private final ExecutorService fetchers = Executors.newFixedThreadPool(3);
    /**
     * The bitmap cache is created with a limit of 8 * 1024 * 1024 and is shared by every caller of
     * the singleton.
     */
    private final BitmapCache cache = new BitmapCache(8 * 1024 * 1024);

    private ImageLoader(Context context) {
        // Keeping only the application context means the process-wide singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context builds the instance; later calls ignore their argument.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    public Drawable getDrawable(int res) {
        return GsDrawableLoader.loadDrawable(context, PACK, res);
    }

    public void applyTheme(View view, int res) {
        view.setBackgroundDrawable(getDrawable(res));
    }

    public void applyTheme(ImageView view, int res) {
        view.setImageDrawable(getDrawable(res));
    }

    public void setDrawable(View view, int res) {
        applyTheme(view, res);
    }

    public void setDrawable(ImageView view, int res) {
        applyTheme(view, res);
    }

    public void setImage(ImageView view, int res) {
        applyTheme(view, res);
    }

    public void loadBackground(View view, int res) {
        applyTheme(view, res);
    }

    /** The pressed and disabled art over the normal art, as the view's image. */
    public void setStateDrawable(ImageView view, int normal, int pressed, int disabled) {
        // A StateListDrawable uses the first state set that matches, so pressed wins over
        // disabled, and the empty set goes last as the catch-all normal art.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_pressed}, getDrawable(pressed));
        states.addState(new int[] {-android.R.attr.state_enabled}, getDrawable(disabled));
        states.addState(new int[0], getDrawable(normal));
        view.setImageDrawable(states);
    }

    public void loadImage(ImageView view, String url, int loadingRes, int emptyRes, int failRes) {
        displayImage(view, url, loadingRes, emptyRes, failRes, null, null);
    }

    public void loadImage(ImageView view, String url, int loadingRes, int emptyRes, int failRes,
            ImageLoadListener listener, Object options) {
        displayImage(view, url, loadingRes, emptyRes, failRes, listener, options);
    }

    /** Shows the network image in the view; the options are unused. */
    public void displayImage(final ImageView view, final String url, int loadingRes, int emptyRes,
            final int failRes, final ImageLoadListener listener, Object options) {
        // An empty or null URL shows the empty art and returns without calling the listener or
        // touching the tag.
        if (TextUtils.isEmpty(url)) {
            setImage(view, emptyRes);
            return;
        }
        // The tag is set before any early return so a fetch still pending for this view sees the
        // new URL and cancels itself.
        view.setTag(url);
        Bitmap cached = cache.get(url);
        // A cache hit completes at once on the calling thread, and onLoadStarted is never sent for
        // it.
        if (cached != null) {
            view.setImageBitmap(cached);
            if (listener != null) {
                listener.onLoadComplete(url, view, cached);
            }
            return;
        }
        setImage(view, loadingRes);
        if (listener != null) {
            listener.onLoadStarted(url, view);
        }
        fetchers.execute(new Runnable() {
            public void run() {
                LoadFailReason failure = null;
                Bitmap bitmap = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Connect waits up to 15 s and each read up to 30 s before throwing, which
                    // ends up as IO_ERROR.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    InputStream in = conn.getInputStream();
                    byte[] data;
                    try {
                        data = StreamUtils.readBytes(in);
                    } finally {
                        StreamUtils.closeQuietly(in);
                        conn.disconnect();
                    }
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    // Bytes that are not a decodable image give DECODING_ERROR and are not cached;
                    // only decoded bitmaps are stored.
                    if (bitmap == null) {
                        failure = LoadFailReason.DECODING_ERROR;
                    } else {
                        cache.put(url, bitmap);
                    }
                } catch (Exception e) {
                    WukongLog.error("ImageLoader", url, e);
                    failure = LoadFailReason.IO_ERROR;
                }
                final Bitmap loaded = bitmap;
                final LoadFailReason reason = failure;
                main.post(new Runnable() {
                    public void run() {
                        // A view reused for another URL, or for an empty one that set no tag, is
                        // left alone; the listener hears cancelled even though a bitmap was
                        // cached.
                        if (!url.equals(view.getTag())) {
                            if (listener != null) {
                                listener.onLoadCancelled(url, view);
                            }
                        } else if (loaded != null) {
                            view.setImageBitmap(loaded);
                            if (listener != null) {
                                listener.onLoadComplete(url, view, loaded);
                            }
                        } else {
                            setImage(view, failRes);
                            if (listener != null) {
                                listener.onLoadFailed(url, view, reason);
                            }
                        }
                    }
                });
            }
        });
    }
}
