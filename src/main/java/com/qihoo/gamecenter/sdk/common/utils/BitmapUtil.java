/*
 * Keeps decoded bitmaps in one static map under a key the caller chooses, so a file or stream is
 * decoded once until releaseBitmap recycles it. It also makes round and blurred copies, which are
 * never stored. All map access goes through synchronized static methods, which lock the class, and
 * keep relies on that lock. A bitmap that is handed out is shared: after releaseBitmap it is
 * recycled for every holder.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Environment;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Bitmaps kept under a key (a file path, or "assets:" plus an asset name) until released, and the
 * round and blurred copies the live views show.
 */
public class BitmapUtil {

    /**
     * Maps each key to its decoded bitmap. A failed decode is never stored, so a null result is
     * tried again on the next load.
     */
    private static final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

    /** The background a game may leave on the device for the SDK's screens. */
    public static String getDefaultBackgroundPath() {
        return Environment.getExternalStorageDirectory() + File.separator + "360gamecentersdk" + File.separator
                + "background.png";
    }

    /** Decodes the file at path, once while it is kept; null when it is missing or unreadable. */
    public static synchronized Bitmap loadBitmap(String path) {
        Bitmap bitmap = cache.get(path);
        // A file decoded earlier is served from the map even if the file has since gone. Only a
        // regular file is decoded, so a directory or a missing path yields null.
        if (bitmap == null && new File(path).isFile()) {
            bitmap = keep(path, BitmapFactory.decodeFile(path));
        }
        return bitmap;
    }

    /**
     * On a hit the stream is left unread; either way the caller still owns the stream and must
     * close it.
     */
    public static synchronized Bitmap loadBitmap(String key, InputStream in) {
        Bitmap bitmap = cache.get(key);
        return bitmap != null ? bitmap : keep(key, BitmapFactory.decodeStream(in));
    }

    public static synchronized void releaseBitmap(String key) {
        Bitmap bitmap = cache.remove(key);
        if (bitmap != null) {
            // Recycled here because the map was the only record of it; callers must not draw this
            // bitmap afterwards.
            bitmap.recycle();
        }
    }

    private static Bitmap keep(String key, Bitmap bitmap) {
        if (bitmap != null) {
            cache.put(key, bitmap);
        }
        return bitmap;
    }

    /** A circle cut from the centre of the bitmap, as wide as its shorter side. */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap round = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Canvas canvas = new Canvas(round);
        // Shifts the source so its centred square lands on the output. For a 100x60 bitmap, size
        // is 60 and the shift is (-20, 0), so the circle drawn at (50, 30) with radius 30 fills
        // the 60x60 output.
        canvas.translate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        paint.setShader(shader);
        canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, size / 2f, paint);
        return round;
    }

    /** A blurred copy: a box blur of radius 8 across, then down. */
    public static Bitmap blur(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] across = new int[pixels.length];
        // The across pass writes into a separate array, because each output reads neighbours that
        // an in-place pass would already have overwritten; the down pass then writes back into
        // pixels.
        boxBlur(pixels, across, w, h, 1, w, 8);
        boxBlur(across, pixels, h, w, w, 1, 8);
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /** Averages each pixel with its neighbours within radius along lines of length n. */
    private static void boxBlur(int[] in, int[] out, int n, int lines, int step, int lineStep, int radius) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < n; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clipped at both ends of a line. With radius 8 the first pixel
                // averages 9 values and an interior pixel averages 17, so count is never zero.
                for (int j = Math.max(0, i - radius); j <= Math.min(n - 1, i + radius); j++) {
                    int p = in[start + j * step];
                    // The unsigned shift keeps an alpha above 127 from turning negative.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    count++;
                }
                // Integer division rounds each channel down before the four are packed back into
                // ARGB.
                out[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | b / count;
            }
        }
    }
}
