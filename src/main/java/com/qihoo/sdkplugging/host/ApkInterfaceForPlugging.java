/*
 * Contract for a loaded plugin's entry class: one initialization call, then integer-coded commands
 * that carry an arbitrary payload.
 */
package com.qihoo.sdkplugging.host;

import android.app.Activity;
import android.os.Handler;

public interface ApkInterfaceForPlugging {

	public Integer initApkPlugging(Integer pluggingId, Activity activity, String apkPath, Object theme, Handler handler, Object callback);

	/**
	 * 调用插件接口
	 */
	public Object doHostCommand(Integer commandId, Object exData);

}
