/*
 * Transport contract: getId names the channel type, and send posts a payload and reports the
 * outcome.
 */
package com.qihoo.sdk.report.network;

import android.content.Context;

import java.io.IOException;

public interface NetworkChannel {
    public int getId();
    public SendResult send(Context appContext, String data) throws IOException;
}
