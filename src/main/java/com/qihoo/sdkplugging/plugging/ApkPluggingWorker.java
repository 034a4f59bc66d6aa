/*
 * Holds the plugin-side state that every call shares: the host activity, a Resources and
 * AssetManager pair built over the plugin APK file, and a reflective handle to the host's
 * callback. initApkPluggingManager must run first, because it resets and rebuilds that state and
 * starts stats reporting and WukongManager. Until it has built the resources,
 * doHostCommandInWorker answers null to every command. After that, commands are dispatched by id
 * to version queries, WukongManager actions, user info sync or payment results. Payment results go
 * to the handler and callback registered through the two setters.
 */
package com.qihoo.sdkplugging.plugging;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.belsanex.sdk.wukong.live.LiveLog;
import com.fentenix.interfaces.callback.IPayResultCallback;
import com.qihoo.gamecenter.sdk.base.context.AppContextHolder;
import com.qihoo.gamecenter.sdk.common.stat.StatEventReporter;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.wukong.WukongManager;
import com.qihoo.gamecenter.sdk.wukong.cloudcontrol.CloudControl;
import com.qihoo.gamecenter.sdk.wukong.utils.WukongLog;
import com.qihoo.gamecenter.sdk.wukong.utils.WukongUtils;
import com.qihoo.gamecenter.sdk.wukong.userinfo.WukongUserInfo;
import com.qihoo.sdkplugging.host.PluggingCommandDef;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkPluggingWorker {
	
	public Activity mHostContext;					// Apk 插件注入的上下文环境
	public Integer mPluggingId;						// ApkPluggingManager 宿主器分配的id
	public String mApkPath;							// Apk 文件路径
	/**
	 * Built lazily from the APK path by createAssetManager and reused until init clears it; it is
	 * also the source of every asset copyFile reads.
	 */
	public AssetManager mAssetMgr;					// Apk 的AssetManager
	public Resources mRessources;					// Apk 的资源Resources对象
	public Handler mHandler;						// 支付宝支付结果的handler
	public IPayResultCallback mIPayResultCallback;  // 爱贝支付结果的回调
	public Handler mHostHandler;
	/**
	 * The public doHostCallback(Integer, Integer, Object) method found on mCallbackObj; both are
	 * null when the lookup fails or no callback was given.
	 */
	public Method mDoHostCallback;
	public Object mCallbackObj;
	private static String TAG = ApkPluggingWorker.class.getSimpleName();
	
	/**
	 * Holder class: the singleton is created on the first getInstance call, and JVM class
	 * initialization makes that happen once even with concurrent callers.
	 */
	private static class ApkPluggingWorkerObj{
		static final ApkPluggingWorker INSTANCE = new ApkPluggingWorker();
	}
	
	public static ApkPluggingWorker getInstance(){
		return ApkPluggingWorkerObj.INSTANCE;
	}
	
	// 拷贝 playerlib 的库文件到 files/playerlib 目录
	public void copyAssetPlayerLibFileToDataDir(Context context){
        // Example: on an "armeabi-v7a" device the first library is read from asset
        // "playerlib/armeabi-v7a/libijkffmpeg.so" and written to files/playerlib/libijkffmpeg.so.
        String abi = Build.CPU_ABI;
        LiveLog.logWithTag("jw", "abi:" + abi);
        String srcAssetDir = "playerlib"+ File.separator + abi + File.separator;
        String dstDataDir = context.getFilesDir().getAbsolutePath()+ File.separator + "playerlib" + File.separator;
        File dir = new File(dstDataDir);
        // mkdir creates only this last level, which is enough because getFilesDir supplies the
        // parent.
        if(!dir.exists()){
            dir.mkdir();
        }
        
        File libffmpeg = new File(dstDataDir+"libijkffmpeg.so");
        // Each library is copied only when absent, so later runs skip it; the executable bit is
        // set for the owner only.
        if(!libffmpeg.exists()){
            copyFile(srcAssetDir+"libijkffmpeg.so",libffmpeg.getAbsolutePath());
            libffmpeg.setExecutable(true, true);
        }

        File libijkplayer = new File(dstDataDir+"libijkplayer.so");
        if(!libijkplayer.exists()){
            copyFile(srcAssetDir+"libijkplayer.so",libijkplayer.getAbsolutePath());
            libijkplayer.setExecutable(true, true);
        }

        File libijksdl = new File(dstDataDir+"libijksdl.so");
        if(!libijksdl.exists()){
            copyFile(srcAssetDir+"libijksdl.so",libijksdl.getAbsolutePath());
            libijksdl.setExecutable(true, true);
        }
	}
	
	/**
	 * Streams one asset of the plugin APK to dstPath in 20480-byte chunks; if mAssetMgr is still
	 * null, the open call throws and is handled like any other copy error.
	 */
	private void copyFile(String assetPath,String dstPath){
        InputStream in = null;
        OutputStream out = null;
        try {
            in = mAssetMgr.open(assetPath);
            out = new FileOutputStream(dstPath);
            byte[] buf = new byte[1024*20];
            int len = 0;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
        } catch (Exception e) {
        	LiveLog.log("copy file error:"+Log.getStackTraceString(e));
        	// A partial copy would pass the exists check of later runs, so it is removed.
        	new File(dstPath).delete();
        }finally{
            // The two streams are closed separately, and close errors are ignored, so one failing
            // close does not skip the other.
            if(in!=null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
            if(out!=null){
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }
	
	// 创建apk文件的AssetManager
	private AssetManager createAssetManager(String apkPath){
		// The cached manager is returned even for a different apkPath, so a new path takes effect
		// only after init resets mAssetMgr.
		if(mAssetMgr != null){
			return  mAssetMgr;
		}
		if(apkPath == null || apkPath.length()<=0){
			return null;
		}
		
		try {
			//是否存在该路径
			File path = new File(apkPath);
			if(!path.exists()){
				return null;
			}
			
			// addAssetPath is not public API, so it is called by reflection; if that call fails,
			// the error is logged and the empty manager is still kept and returned.
			mAssetMgr = AssetManager.class.newInstance();
			try {
				Class argClasses[] = {String.class};
				Method method = AssetManager.class.getDeclaredMethod("addAssetPath", argClasses);
				method.invoke(mAssetMgr, apkPath);
			} catch (Throwable th1) {
				WukongLog.error(TAG, "createAssetManager error1:" + th1.getMessage());
			}
			return mAssetMgr;
		} catch (Throwable th2) {
			WukongLog.error(TAG, "createAssetManager error2:" + th2.getMessage());
			// Only a failure to create the manager itself clears the cache and yields null.
			mAssetMgr = null;
		}
		return null;
	}
		
	// 获取apk文件的resource
	private Resources getApkResource(Context context, String apkPath){
		if(mRessources != null){
			return mRessources;
		}
		if(context == null){
			return null;
		}
		
		// The return value is not needed, because createAssetManager stores its result in
		// mAssetMgr, which is checked next.
		createAssetManager(apkPath);
		if(mAssetMgr != null){
			// The plugin Resources reuse the host's display metrics and configuration, so density
			// and orientation follow the host screen.
			mRessources = new Resources(mAssetMgr, context.getResources().getDisplayMetrics(), context.getResources().getConfiguration());
			return mRessources;
		}
		return null;
	}
	
	private void getHostCallback(Object callbackObj){
		// A null callbackObj leaves both fields unchanged; init has already cleared them.
		if(callbackObj != null){
			mCallbackObj = callbackObj;
			try {
				mDoHostCallback = mCallbackObj.getClass().getMethod("doHostCallback", new Class<?>[]{Integer.class, Integer.class, Object.class});
			} catch (Exception e) {
				mDoHostCallback = null;
				mCallbackObj = null;
			}
		}
	}
	/**
	 * Calls the host callback with mPluggingId as the first argument; returns null when no
	 * callback was found or the invocation throws.
	 */
	public Object doHostCallback(Integer nCmdId, Object objParam){
		Object objRet = null;
		if(mDoHostCallback != null && mCallbackObj != null){
			try {
				objRet = mDoHostCallback.invoke(mCallbackObj, mPluggingId, nCmdId, objParam);
			} catch (Exception e) {
				objRet = null;
			}
		}
		
		return objRet;
	}
	
	public Object doHostCommandInWorker(Integer nCmdId, Object objParam){
		Object objRet = null;
		// Both fields are set only by an init that found a readable APK, so before that every
		// command, even a version query, yields null.
		if(mHostContext == null || mRessources == null){
			return objRet;
		}
		WukongLog.debug(TAG, "[doHostCommandInWorker]command="+nCmdId);
		if(nCmdId == PluggingCommandDef.COMMAND_ID_GET_PLUGGING){
			objRet = mPluggingId;
		}else if(nCmdId == PluggingCommandDef.COMMAND_ID_GET_VERSION){
			// 500 is the same version code init reports to StatEventReporter.
			objRet = 500;
		}else if(nCmdId == PluggingCommandDef.COMMAND_ID_GET_ASSET_MANAGER){
			objRet = mAssetMgr;
		}else if(nCmdId == PluggingCommandDef.COMMAND_ID_GET_RESSOURCES){
			objRet = mRessources;
		}else{
			if(nCmdId == PluggingCommandDef.COMMAND_ID_UNINIT_PLUGGING){
				// Rewritten so the uninit branch below runs: 5 and 10003 both call
				// WukongManager.uninit.
				nCmdId = PluggingCommandDef.COMMAND_ID_UNINIT_WUKONG;
			}else if(nCmdId == PluggingCommandDef.COMMAND_ID_GET_VERSION_NAME){
				WukongLog.debug(TAG, "WukongVersion.VERSION_NAME=1.3.8");
				return "1.3.8";
			}
			
			if(nCmdId == PluggingCommandDef.COMMAND_ID_SHOW_WUKONG){
				WukongManager.show();
			}else if(nCmdId == PluggingCommandDef.COMMAND_ID_SHOW_WUKONG_ROOM){
				// objParam must be a String here; any other type throws ClassCastException, which
				// ApkPlugging catches and turns into a null result.
				String roomid = (String)objParam;
				WukongLog.debug(TAG, "[doHostCommandInWorker]roomId="+roomid);
				WukongManager.showRoom(roomid);
				
			}else if(nCmdId == PluggingCommandDef.COMMAND_ID_UNINIT_WUKONG){
				WukongManager.uninit();
				
			}else if(nCmdId == PluggingCommandDef.COMMAND_ID_NOTIFY_LOGIN){
				StatEventReporter.onEvent(mHostContext, "360sdk_wukong_login_success");
				String cookies = (String)objParam;
				WukongUserInfo.setCookies(cookies);
				// Null or empty cookies are still stored, but the nickname check runs only for a
				// non-empty string.
				if(!TextUtils.isEmpty(cookies)){
					WukongUtils.checkNickName(mHostContext);
				}
					
			}else if(nCmdId == PluggingCommandDef.COMMAND_ID_SERVICE_TIME){
				objRet = CloudControl.getServerLocalTimeGap(mHostContext);
				
			}else if(nCmdId == PluggingCommandDef.COMMAND_ID_SYNC_COOKIES){
				WukongUserInfo.setCookies((String)objParam);
			}else if(nCmdId == PluggingCommandDef.COMMAND_ID_SYNC_QID){
				WukongUserInfo.setQid((String)objParam);
				// The QID is stored both in the Wukong user info and as the SDK's current user id;
				// the access-token branch below does the same with setExtra.
				CurrentUser.setUserId((String)objParam);					
			}else if(nCmdId == PluggingCommandDef.COMMAND_ID_SYNC_ACCESS_TOKEN){
				WukongUserInfo.setAccessToken((String)objParam);
				CurrentUser.setExtra((String)objParam);					
			}else if(nCmdId == PluggingCommandDef.COMMAND_ID_IAPPAY_CALLBACK){
				JSONObject raw = (JSONObject)objParam;
				// These defaults are used when keys are missing, and keys are read in order: if
				// "resultCode" is 5 and "signvalue" is absent, the callback gets 5 with an empty
				// result and an empty message.
				int resultCode = 0;
				String result = "";
				String errorMsg = "";
				try {
					resultCode = raw.getInt("resultCode");
					result = raw.getString("signvalue");
					errorMsg = raw.getString("resultInfo");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The callback set by setIappayCallback is called even when JSON parsing failed.
				mIPayResultCallback.onPayResult(resultCode, result, errorMsg);
				
			}else if(nCmdId == PluggingCommandDef.COMMAND_ID_ALIPAY_CALLBACK){
				// The handler from setAlipayHandler receives what 2, with the host's payload
				// object unchanged in obj.
				Message msg = new Message();
				msg.what = 2;
				msg.obj = objParam;
				mHandler.sendMessage(msg);
			}
		}
		return objRet;
	}
	
	// 初始化函数
	public Integer initApkPluggingManager(Integer nPluggingId, Activity aHostContext, String strApkPath, Object objTheme, Handler hostHandler, Object objCallback)
	{
		
		Integer nRet = -1;
		do 
		{
			// -1 rejects a null activity or a null or empty APK path before any state is touched.
			if(aHostContext == null || strApkPath == null || strApkPath.length() <= 0){
				nRet = -1;
				break;
			}
			mPluggingId = nPluggingId;
			mHostContext = aHostContext;
			mApkPath = strApkPath;
			mHostHandler = hostHandler;
			
			// Cleared so the lazy builders below read the new APK instead of returning objects
			// cached by an earlier init.
			mAssetMgr = null;
			mRessources = null;
			mDoHostCallback = null;
			mCallbackObj = null;
			// A missing or unreadable APK leaves mRessources null but does not change the 0
			// result; after such an init, doHostCommandInWorker answers null.
			getApkResource(aHostContext, strApkPath);
			getHostCallback(objCallback);
			
			// Set before the reporting and WukongManager calls below.
			AppContextHolder.setContext(aHostContext.getApplicationContext());
			StatEventReporter.init(aHostContext, true);
			StatEventReporter.setVersion("1.3.8", String.valueOf(500));
			StatEventReporter.onStart(aHostContext);
			WukongManager.init(aHostContext);
			
			nRet = 0;
		} while (false);
		
		return nRet;
	}
	
	/**
	 * Receives the Alipay results forwarded by the Alipay callback command.
	 */
	public void setAlipayHandler(Handler handler) {
		this.mHandler = handler;
	}
	
	/**
	 * Must be set before the host sends the iAppPay callback command, which calls it directly.
	 */
	public void setIappayCallback(IPayResultCallback callback) {
		this.mIPayResultCallback = callback;
	}

}
