package com.alipay.mobilesecuritysdk.deviceID;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stand-in for the log helper of the Alipay device-id SDK, which no package registry serves.
 * Only the member the SDK calls.
 */
public class LOG {

    /** The throwable's stack trace as text. */
    public static String getStackString(Throwable t) {
        StringWriter text = new StringWriter();
        t.printStackTrace(new PrintWriter(text));
        return text.toString();
    }
}
