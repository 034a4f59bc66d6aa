/*
 * Static builders for the plug-in's views. createLayoutParams sizes an in-app window inset from
 * the screen edges. The colour and background builders register pressed, focused and normal states
 * in that order, because a state list uses its first matching entry.
 */
package com.qihoo.gamecenter.sdk.wukong.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;

/**
 * Window parameters and state-dependent colours and backgrounds for the plug-in's views. The
 * three colours are for the normal, pressed and focused states; corner radii are in pixels,
 * clockwise from the top left.
 */
public class DrawableUtils {

    /**
     * Shared by both state builders. NORMAL is empty, so it matches every state and must be added
     * last.
     */
    private static final int[] PRESSED = {android.R.attr.state_pressed};
    private static final int[] FOCUSED = {android.R.attr.state_focused};
    private static final int[] NORMAL = {};

    /**
     * The first size and place of a float window: the screen less an 8 dp margin on each side,
     * and less the status bar unless the activity is full screen. For example, 1080x1920 px at
     * density 3 with a 72 px status bar gives 1032x1800 at (24, 24).
     */
    public static WindowManager.LayoutParams createLayoutParams(Activity activity) {
        // Full-screen activities have no status bar to subtract, so the full height is used.
        int statusBarHeight = WukongUtils.isFullScreen(activity) ? 0 : WukongUtils.getStatusBarHeight(activity);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int margin = DisplayUtil.dip2px(activity, 8);
        // FLAG_NOT_FOCUSABLE leaves key focus with the activity. FLAG_NOT_TOUCH_MODAL passes
        // touches outside the window to the windows behind it. FLAG_LAYOUT_NO_LIMITS lets the
        // window extend past the screen.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(dm.widthPixels - 2 * margin,
                dm.heightPixels - 2 * margin - statusBarHeight, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.RGBA_8888);
        // With LEFT|TOP gravity, x and y are offsets from the top-left corner. The right and
        // bottom margins come from the reduced width and height.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = margin;
        params.y = margin;
        return params;
    }

    public static ColorStateList createColorStateList(Context context, int normal, int pressed, int focused) {
        // Pressed comes before focused, so a view that is both pressed and focused shows the
        // pressed colour.
        return new ColorStateList(new int[][] {PRESSED, FOCUSED, NORMAL}, new int[] {pressed, focused, normal});
    }

    public static Drawable createStateDrawable(Context context, int normal, int pressed, int focused,
            float topLeft, float topRight, float bottomRight, float bottomLeft) {
        // GradientDrawable takes an x and a y radius for each corner, so each value appears twice
        // to give circular corners.
        float[] radii = {topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(PRESSED, roundRect(pressed, radii));
        drawable.addState(FOCUSED, roundRect(focused, radii));
        drawable.addState(NORMAL, roundRect(normal, radii));
        return drawable;
    }

    private static Drawable roundRect(int color, float[] radii) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadii(radii);
        return shape;
    }
}
