/*
 * Writes the version and its name through SharedPrefUtils under the keys "plugging_version" and
 * "plugging_version_name", which any reader must use as well.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.utils.SharedPrefUtils;

/** Keeps the version of the plug-in that was last loaded. */
public class PluggingVersionUtil {

    public static void savePluggingVersion(Context context, String version, String versionName) {
        SharedPrefUtils.putString(context, "plugging_version", version);
        SharedPrefUtils.putString(context, "plugging_version_name", versionName);
    }
}
