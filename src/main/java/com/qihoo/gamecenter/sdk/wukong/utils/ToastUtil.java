/*
 * Every overload funnels into the four-argument show, which posts the toast to the main looper.
 * Gravity is applied only when one was given.
 */
package com.qihoo.gamecenter.sdk.wukong.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts for the SDK's screens. They may be asked for from any thread and are shown on the main
 * thread; without a gravity the toast stands where the system puts it.
 */
public class ToastUtil {

    /**
     * Sentinel that keeps the system's default placement, so -1 itself cannot be requested as a
     * gravity.
     */
    private static final int DEFAULT_GRAVITY = -1;

    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT, DEFAULT_GRAVITY);
    }

    public static void showToast(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT, DEFAULT_GRAVITY);
    }

    public static void showWithGravity(Context context, String text, int gravity) {
        show(context, text, Toast.LENGTH_SHORT, gravity);
    }

    public static void show(final Context context, final String text, final int duration, final int gravity) {
        // A null context drops the toast without any error.
        if (context == null) {
            return;
        }
        // Posting happens even on the main thread, so the toast appears after the current work on
        // that thread finishes.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, text, duration);
                if (gravity != DEFAULT_GRAVITY) {
                    // The toast is placed by gravity alone, with zero x and y offsets.
                    toast.setGravity(gravity, 0, 0);
                }
                toast.show();
            }
        });
    }
}
