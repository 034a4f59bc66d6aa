/*
 * Safe to call repeatedly: the service's startConnection ignores the call while its connection
 * thread is alive.
 */
package com.qihoo.psdk.remote;

import android.content.Context;
import android.content.Intent;

/** Starts the remote push service, which opens the long connection when it is not open. */
public class RemoteServiceStarter {

	public static void start(Context context) {
		context.startService(new Intent(context, QRemoteService.class));
	}
}
