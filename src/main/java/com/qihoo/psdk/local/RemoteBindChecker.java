/*
 * Thread that waits five seconds after a checkRemoteBind command and then reads
 * RemoteServiceConnection's status. A null or empty status is treated as a failed remote bind and
 * kills this app's own process; any other status is only logged.
 */
package com.qihoo.psdk.local;

import android.os.Process;
import android.text.TextUtils;

import com.qihoo.psdk.util.Logger;

class RemoteBindChecker extends Thread {
	final QLocalService service;
	
	RemoteBindChecker(QLocalService service) {
		this.service = service;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(5000);
			String status = RemoteServiceConnection.getStatus();
			if (TextUtils.isEmpty(status)) {
				Logger.warn("QLocalService", "Warning, check bind remote service fail!");
				Process.killProcess(Process.myPid());
			} else {
				Logger.log("QLocalService", "Check bind remote service success!");
			}
		} catch (Exception e) {
			Logger.log("QLocalService", e);
		}
	}
}
