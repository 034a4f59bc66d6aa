/*
 * Thread started by the local service. After a five-second pause, and only when the callService
 * config flag is true, it asks the package manager for every service that answers the configured
 * intentService action (which falls back to the local-service action). It then starts each match
 * that belongs to another package.
 */
package com.qihoo.psdk.local;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.qihoo.psdk.ConfigReader;
import com.qihoo.psdk.util.Logger;

import java.util.List;

class BrotherServiceStarter extends Thread {
	final QLocalService service;
	private final Context context;

	BrotherServiceStarter(QLocalService service, Context context) {
		this.service = service;
		this.context = context;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(5000);
			if(ConfigReader.getBoolean(context, "callService", false)){
				Intent intent = new Intent(ConfigReader.getString(context, "intentService",
						"com.qihoo.psdk.service.action.local"));
				
				List<ResolveInfo> list = context.getPackageManager().queryIntentServices(intent, 0);
				if (list == null || list.size() == 0)
					return;
				
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).serviceInfo != null) {
						String targetName = list.get(i).serviceInfo.packageName;
						Logger.log("QLocalService", "Matched target packName: " + targetName);
						// Skipping this app's own package keeps the loop from starting its own
						// service a second time.
						if(!context.getPackageName().equals(targetName)){
							Logger.log("QLocalService", "Start brother local service of " + targetName);
							// A copy of the query intent is made explicit with the resolved
							// package and class, so exactly that service is started with the same
							// action.
							service.startService(new Intent(intent).setClassName(targetName, list.get(i).serviceInfo.name));
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.log("QLocalService", e);
		} catch (Error e) {
			Logger.log("QLocalService", e);
		}
	}
}
