/*
 * Entry point the host calls through ApkInterfaceForPlugging. Each call is forwarded to the shared
 * ApkPluggingWorker singleton. Any exception is logged and replaced by a fallback result, so it
 * never reaches the host.
 */
package com.qihoo.sdkplugging.plugging;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.qihoo.sdkplugging.host.ApkInterfaceForPlugging;

public class ApkPlugging implements ApkInterfaceForPlugging {
	
	@Override
	public Object doHostCommand(Integer nCmdId, Object objParam) {
		Object objRet = null;
		try {
			objRet = ApkPluggingWorker.getInstance().doHostCommandInWorker(nCmdId, objParam);
		} catch (Exception e) {
			Log.e("ApkPluggingInterface", "doHostCommand error:" + e.getMessage());
			e.printStackTrace();
		}
		return objRet;
	}

	@Override
	public Integer initApkPlugging(Integer nPluggingId, Activity aHostContext, String strApkPath,
			Object objTheme, Handler hostHandler, Object objCallback) {
		// -9999 comes back only when the worker throws; the worker itself reports bad arguments as
		// -1.
		Integer nRet = -9999;
		try {
			nRet  = ApkPluggingWorker.getInstance().initApkPluggingManager(nPluggingId, aHostContext, strApkPath, objTheme, hostHandler, objCallback);
		} catch (Exception e) {
			Log.e("ApkPluggingInterface", "initApkPlugging error:" + e.getMessage());
			e.printStackTrace();
		}
		return nRet;
	}

}
