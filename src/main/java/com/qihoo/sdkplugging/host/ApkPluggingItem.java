/*
 * Loads one plugin APK and keeps the reflective handles needed to talk to it. initApkPluggingItem
 * checks its input and hands the APK to DexModifyApkNotify.getDexLoader. When the loader is ready,
 * the callback runs initItem, which loads the plugin entry class, creates its instance, calls its
 * initApkPlugging method and builds an ApkPluggingActivityProxy on the same loader. Later
 * exchanges, such as the ID and version queries, go through doHostCommandInItem. uninit sends the
 * plugin its uninit command before the handles are dropped.
 */
package com.qihoo.sdkplugging.host;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.util.PluggingVersionUtil;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Method;

/**
 * 保存动态加载的插件对象
 */
public class ApkPluggingItem {
	private static String TAG = "ApkPluggingItem";
	public String mApkPath;
	private Method mInitApkPluggingMethod;
	private Method mDoHostCommand;
	public Class mApkInterfaceLocalClass;
	public DexClassLoader mDexClassLoader;
	private Object mInterfaceObj;
	public ApkPluggingActivityProxy mActivityProxy;
	public Integer mPluggingId;
	private Activity mContext;
	/**
	 * Set to true by initItem once the plugin's init call and the proxy setup have returned
	 * without throwing.
	 */
	public boolean isLoadOk=false;

	public ApkPluggingItem() {
		clearObj();
	}

	/**
	 * Resets the path to empty and every handle to null, but leaves mPluggingId, mContext and
	 * isLoadOk unchanged.
	 */
	private void clearObj() {
		mApkPath = "";
		mInitApkPluggingMethod = null;
		mDoHostCommand = null;
		mApkInterfaceLocalClass = null;
		mDexClassLoader = null;
		mInterfaceObj = null;
		mActivityProxy = null;
	}

	/** 执行命令 */
	public Object doHostCommandInItem(Integer commandID, Object data) {
		// Returns null when the command method, class or instance is missing, or when the plugin
		// call throws, which is only logged.
		Object ret = null;
		if (mDoHostCommand != null && mApkInterfaceLocalClass != null
				&& mInterfaceObj != null)
			try {
				ret = mDoHostCommand.invoke(mInterfaceObj, commandID, data);
			} catch (Exception e) {
				Log.e(TAG, "doHostCommandInItem error:" + e.getMessage()
						+ " path:" + mApkPath);
			}
		return ret;
	}

	/** 获取加载的DEX备份本地路径 */
	public String getPluggingCopyDexDir() {
		// mContext is set by initApkPluggingItem, so this returns null before that call.
		if (mContext == null) {
			return null;
		}
		// getDir creates the private directory if it does not exist and returns it.
		return mContext.getDir(getPluggingCopyDexDirName(),
				Context.MODE_PRIVATE).getAbsolutePath();
	}

	/** 获取 加载的DEX备份本地目录名称 */
	public String getPluggingCopyDexDirName() {
		// ID 3 gives "dex_3"; string concatenation turns a null ID into "dex_null".
		return "dex_" + mPluggingId;
	}

	/** 获取插件id */
	public Integer getPluggingId() {

		// The cast assumes the plugin answers with an Integer; null comes back when the command
		// fails.
		return (Integer) doHostCommandInItem(PluggingCommandDef.COMMAND_ID_GET_PLUGGING, null);

	}

	/** 获取插件版本 */
	public Integer getPluggingVersion() {

		return (Integer) doHostCommandInItem(PluggingCommandDef.COMMAND_ID_GET_VERSION,
				null);

	}

	/** 获取插件版本名字 */
	public String getPluggingVersionName() {

		return (String) doHostCommandInItem(PluggingCommandDef.COMMAND_ID_GET_VERSION_NAME,
				null);

	}

	@SuppressLint("NewApi")
	public Integer initApkPluggingItem(final Integer pluggingId,
			final Activity context, final String apkPath, final Object exData,
			final Handler handler, final HostCallback callback,
			final ApkPluggingManager.LoadDexCallBack exCallBack) {

		// Returns -1 for a missing activity or empty path, -2 when ApkPluggingManager.isSupport()
		// is false, -9996 when there is no system class loader or setup throws, and 0 otherwise.
		if (context == null || apkPath == null || apkPath.length() <= 0) {
			return -1;
		} else if (!ApkPluggingManager.isSupport()) {
			return -2;
		}
		try {
			mApkPath = apkPath;
			mPluggingId = pluggingId;
			mContext = context;
			ClassLoader superLoader = ClassLoader.getSystemClassLoader();
			if (superLoader == null) {
				return -9996;
			}
			// A result of 0 only means loading was handed off: initItem's result is not passed
			// back, and exCallBack.finish runs after it whatever it returned.
			DexModifyApkNotify.getDexLoader(apkPath, getPluggingCopyDexDir(),
					null, superLoader, new DexLoaderFinishCallback() {

						@Override
						public void onfinished(DexClassLoader dexClassLoader) {
							initItem(dexClassLoader, pluggingId, context,
									apkPath, exData, handler, callback);
							if (exCallBack != null) {
								exCallBack.finish();
							}
						}
					});
		} catch (Exception e) {
			Log.e(TAG,
					"initApkPluggingItem error:" + e.getMessage() + " path:"
							+ mApkPath);
			return -9996;
		}
		return 0;
	}

	@SuppressLint("NewApi")
	public Integer initItem(DexClassLoader dexClassLoader,
			final Integer pluggingId, final Activity context,
			final String apkPath, final Object exData, final Handler handler,
			final HostCallback callback) {
		// Returns -9997 or -9998 when the entry class or a method is missing, -1 when anything
		// throws, and otherwise whatever the plugin's initApkPlugging returned.
		mDexClassLoader = dexClassLoader;
		Integer ret = -1;
		try {
			mApkInterfaceLocalClass = mDexClassLoader
					.loadClass("com/qihoo/sdkplugging/plugging/ApkPlugging");
			if (mApkInterfaceLocalClass == null) {
				return -9997;
			}
			mInitApkPluggingMethod = mApkInterfaceLocalClass.getMethod(
					"initApkPlugging", Integer.class, Activity.class,
					String.class, Object.class, Handler.class, Object.class);
			if (mInitApkPluggingMethod == null) {
				return -9998;
			}
			mDoHostCommand = mApkInterfaceLocalClass.getMethod("doHostCommand",
					Integer.class, Object.class);
			if (mDoHostCommand == null) {
				return -9997;
			}

			mInitApkPluggingMethod.setAccessible(true);
			mDoHostCommand.setAccessible(true);

			mInterfaceObj = mApkInterfaceLocalClass.getConstructor()
					.newInstance();
			// 调用插件的初始化接口
			ret = (Integer) mInitApkPluggingMethod.invoke(mInterfaceObj,
					pluggingId, context, apkPath, exData, handler, callback);

			// The proxy reuses this item's class loader, and its return code is ignored, so
			// isLoadOk becomes true even if the proxy lookup failed.
			mActivityProxy = new ApkPluggingActivityProxy();
			mActivityProxy.initActivityProxy(this);
			setLoadOk(true);
			// Version and name come through doHostCommandInItem, which now has an instance to
			// call; String.valueOf turns a null version into "null".
			PluggingVersionUtil.savePluggingVersion(mContext,
					String.valueOf(getPluggingVersion()),
					getPluggingVersionName());

		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}

	public boolean isLoadOk() {
		return isLoadOk;
	}

	public void setLoadOk(boolean isLoadOk) {
		this.isLoadOk = isLoadOk;
	}

	public void uninit() {
		// Sent before clearObj because doHostCommandInItem needs the handles that clearObj drops.
		doHostCommandInItem(PluggingCommandDef.COMMAND_ID_UNINIT_PLUGGING, null);
		if (mActivityProxy != null) {
			mActivityProxy.uninit();
		}
		clearObj();
	}

}
