/*
 * Static helpers that read display metrics, configuration, connectivity and the package manager
 * from a given context; dipToPx, dp2px and adjustTextSize only forward to dip2px and
 * scaleTextSize.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qihoo.gamecenter.sdk.common.SDKVersion;

/**
 * Screen units, text sizes and a few device facts. dp values become pixels rounded to the
 * nearest whole pixel: 16 dp at density 3 is 48 px, 1 dp at density 1.5 is 2 px.
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values; for negatives the cast truncates
        // toward zero, so -1 dp at density 1.5 gives -1.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    /** sp to pixels, following the user's font scale. */
    public static int sp2px(Context context, float sp) {
        // Same rounding as dip2px: 14 sp with scaledDensity 3.3 is 46.2, plus 0.5 gives 46.7, cast
        // to 46.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * A text size for setTextSize in dip that still follows the user's font scale, which dip
     * sizes otherwise ignore.
     */
    public static float scaleTextSize(Context context, float size) {
        // Example: 14 at a font scale of 1.15 gives 16.1.
        return size * context.getResources().getConfiguration().fontScale;
    }

    public static float adjustTextSize(Context context, float size) {
        return scaleTextSize(context, size);
    }

    /** The active network's type name in lower case ("wifi", "mobile" ...), or "none". */
    public static String getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A connected network with no type name yields "null" through String.valueOf rather than
        // throwing.
        return info == null || !info.isConnected() ? "none" : String.valueOf(info.getTypeName()).toLowerCase();
    }

    /** This SDK's version code. */
    public static int getVersionCode() {
        return SDKVersion.SDK_VERSION_CODE;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra package details; only whether the lookup succeeds matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
