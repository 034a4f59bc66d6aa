/*
 * Stores the application context of whatever context it is given, so holding it does not keep an
 * activity alive.
 */
package com.qihoo.gamecenter.sdk.base.context;

import android.content.Context;

/** The application context, kept for code that has no context of its own. */
public class AppContextHolder {

    private static Context context;

    public static void setContext(Context ctx) {
        // Null clears the held context.
        context = ctx == null ? null : ctx.getApplicationContext();
    }
}
