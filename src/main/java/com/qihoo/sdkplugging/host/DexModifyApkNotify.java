/*
 * Shares one static DexClassLoader across the process and builds it on a background thread, while
 * getDexLoader gathers every caller that asks during a load and answers them together on the
 * handler of the thread that began it. All static methods lock on the class, so queue updates, the
 * load and path changes never overlap. modifyPath moves a downloaded plug-in zip onto its
 * installed path, records its url, deletes the current item's directory and reports the outcome as
 * a stat event.
 */
package com.qihoo.sdkplugging.host;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.stat.StatEventReporter;
import com.qihoo.gamecenter.sdk.common.util.CommonUtil;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.utils.SharedPrefUtils;
import com.qihoo.gamecenter.sdk.common.util.UrlUtil;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DexModifyApkNotify
{
    /**
     * Built at most once; once set, realLoad keeps it, so later requests with other paths still
     * get this loader.
     */
    private static DexClassLoader mDexClassLoader = null;
    private static String TAG = "DexModifyApkNotify";
    /**
     * True from the first request of a batch until the posted runnable clears it; guarded by the
     * class lock.
     */
    private static boolean isDexLoading = false;
    private static final List<DexLoaderFinishCallback> waitingCallbacks = new ArrayList<DexLoaderFinishCallback>();
    
    public static synchronized void getDexLoader(final String dexPath, final String optimizedDir, final String libraryPath, final ClassLoader parentLoader, final DexLoaderFinishCallback callback)
    {
        // A caller that comes while a load runs is answered when that load ends.
        waitingCallbacks.add(callback);
        // Only the first caller of a batch starts a thread; later callers just join
        // waitingCallbacks.
        if(!isDexLoading)
        {
            isDexLoading = true;
            // Bound to the calling thread's Looper, so the callbacks run on that thread; the
            // caller needs a Looper.
            final Handler handler = new Handler();
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    realLoad(dexPath,optimizedDir,libraryPath,parentLoader);
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            List<DexLoaderFinishCallback> callbacks;
                            // Snapshot and clear under the lock, then call out after leaving it,
                            // so a callback may call getDexLoader again and start a fresh batch
                            // without deadlock.
                            synchronized (DexModifyApkNotify.class)
                            {
                                callbacks = new ArrayList<DexLoaderFinishCallback>(waitingCallbacks);
                                waitingCallbacks.clear();
                                isDexLoading = false;
                            }
                            for (DexLoaderFinishCallback waiting : callbacks)
                            {
                                // Every waiting caller gets the same value, which is null when
                                // realLoad declined to build a loader.
                                waiting.onfinished(mDexClassLoader);
                            }
                        }
                    });
                }
            }).start();
        }
    }
    
    public static synchronized void modifyPath(Context context ,String downloadFileFullPath,String localFileFullPath,String apkUrl,int apkId){
        // A null context or an empty path does nothing and reports no stat event.
        if(context != null && !TextUtils.isEmpty(downloadFileFullPath) && !TextUtils.isEmpty(localFileFullPath)){
            Logger.d(TAG,"local path = "+localFileFullPath+" download path = "+downloadFileFullPath );
            File localFile = new File(localFileFullPath);
            File downloadFile=new File(downloadFileFullPath);
            Logger.d(TAG,"downloadFile exists = "+downloadFile.exists());
            // rename replaces the installed plug-in in one step, so a missing download or a failed
            // rename leaves it in place.
            boolean result = downloadFile.renameTo(localFile);
            Logger.d(TAG,"downloadFile.renameTo = "+result);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("pluginid", String.valueOf(apkId));
            params.put("url", apkUrl);
            params.put("netType", String.valueOf(DisplayUtil.getNetType(context)));
            params.put("os", Build.VERSION.RELEASE);
            params.put("androidversion", String.valueOf(Build.VERSION.SDK_INT));
            params.put("model", Build.MODEL);
            // For apkId 7 the encoded url is stored under "zip_plugin_download_url_7".
            if(result){
                SharedPrefUtils.putString(context, "zip_plugin_download_url_"+apkId, UrlUtil.encode(apkUrl)); 
                // getWukongPluginDir is null when no item is loaded, and then nothing is deleted.
                String dir = ApkPluggingManager.getInstance().getWukongPluginDir();
                if (!TextUtils.isEmpty(dir))
                {
                    CommonUtil.delete( new File(dir));
                }
                StatEventReporter.report(context, "360sdk_plugin_update_success", params);                  
            }else{
                StatEventReporter.report(context, "360sdk_plugin_update_fail", params);                
            }
        }
    }
    
    public static synchronized void realLoad(String dexPath,String optimizedDir,String libraryPath,ClassLoader parentLoader){
        // A version code below 500 leaves the loader null, and every waiting callback then
        // receives null.
        if( mDexClassLoader == null 
                && DisplayUtil.getVersionCode()>=500){
            mDexClassLoader = new DexClassLoader(dexPath, optimizedDir, libraryPath, parentLoader);
        }
    }
}
