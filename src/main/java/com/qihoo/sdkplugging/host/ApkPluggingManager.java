/*
 * Keeps one process-wide instance that owns at most one plug-in item, under the id
 * WU_KONG_PLUGGING_ID, loaded from a zip in the app's files dir. initApkPluggingManager must run
 * first with an Activity; it calls loadDex, which builds an ApkPluggingItem and keeps it only when
 * its init returns 0. doHostCommandInManager, getActivityProxy, getWukongPluginDir and
 * getWukongPluginIsLoadOk all read that one field and answer null or false while it is null.
 * uninitPlugging releases the item and clears the field, so the manager can be initialised again
 * afterwards.
 */
package com.qihoo.sdkplugging.host;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.qihoo.apk.ApkChannelReader;
import com.qihoo.gamecenter.sdk.common.util.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ApkPluggingManager
{
    /**
     * 单例
     */
    private static class ApkPluggingManagerObj
    {
        /**
         * The JVM builds the instance when this holder class is first initialised, on the first
         * getInstance call, and class initialisation runs it once without explicit locking.
         */
        static final ApkPluggingManager INSTANCE = new ApkPluggingManager();
    }

    /**
     * 获取单例
     */
    public static ApkPluggingManager getInstance()
    {
        return ApkPluggingManagerObj.INSTANCE;
    }

    /**
     * 是否支持悟空直播互动插件
     */
    public static boolean isSupport()
    {
        // API level 14 and above counts as supported; below it getWukongPluginIsLoadOk reports
        // false even when an item exists.
        if (Build.VERSION.SDK_INT >= 14)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * loadDex
     * 
     * @param activity
     * @param pluginPath 插件 zip 路径
     */
    private void loadDex(Activity activity, String pluginPath, Handler handlerOpenActivity, HostCallback hostCallback, LoadDexCallBack cb)
    {
        // Only an existing zip leads to a new item; a missing file shows a toast and leaves
        // mWuKongPlugging as it was.
        File zipFile = new File(pluginPath);
        if (zipFile.exists())
        {
            mWuKongPlugging = new ApkPluggingItem();
            Integer reInt = mWuKongPlugging.initApkPluggingItem(PluggingCommandDef.WU_KONG_PLUGGING_ID, activity, pluginPath, null,
                    handlerOpenActivity, hostCallback, cb);
            // Any nonzero init code drops the item, so the other methods treat the plug-in as
            // absent rather than half initialised.
            if (reInt != 0)
            {
                mWuKongPlugging = null;
            }
        }
        else
        {
            CommonUtil.showToast(activity, "", "");
        }
    }

    /**
     * Null until a successful loadDex and again after uninitPlugging; it is read and written
     * without locking.
     */
    private ApkPluggingItem mWuKongPlugging   = null;

    public interface LoadDexCallBack
    {
        void finish();
    }

    public interface CopyFileCallBack
    {
        void finish();
    }

    /**
     * 获取悟空插件目录
     */
    public String getWukongPluginDir()
    {
        if(mWuKongPlugging != null)
        {
            return mWuKongPlugging.getPluggingCopyDexDir();
        }
        return null;
    }

    public boolean getWukongPluginIsLoadOk()
    {
        if(isSupport() && mWuKongPlugging != null)
        {
            return mWuKongPlugging.isLoadOk();
        }
        return false;
    }

    public void uninitPlugging()
    {
        if(mWuKongPlugging != null)
        {
            mWuKongPlugging.uninit();
            mWuKongPlugging = null;
        }
    }

    /**
     * 初始化插件管理器
     */
    public Integer initApkPluggingManager(Activity activity, Handler handlerOpenActivity, HostCallback hostCallback,
            LoadDexCallBack cb)
    {

        if (activity != null)
        {
            // The zip path is always the files dir plus "360/sdk_wukong.zip", so a files dir of
            // /x/files gives /x/files/360/sdk_wukong.zip.
            loadDex(activity, new File(activity.getFilesDir(), "360/sdk_wukong.zip").getPath(), handlerOpenActivity, hostCallback, cb);
        }
        else
        {
            // A null activity returns -1 before any work starts, the background thread below
            // included.
            return -1;
        }
        // Reads the channel of a fixed apk path on a new thread and only logs it; 0 is returned
        // without waiting for that thread.
        new Thread(new Runnable()
        {
            @SuppressLint("SdCardPath")
            @Override
            public void run()
            {
                long startTime = System.currentTimeMillis();
                String channel = ApkChannelReader.readChannel("/sdcard/demo.apk");
                // A quote splits the value: for "abc'xyz'" index is 3, firstChannel is "abc" and
                // ddChannel is "xyz", because the second substring stops one character before the
                // end.
                if (channel.contains("'"))
                {
                    int index =  channel.indexOf("'");
                    String firstChannel = channel.substring(0,index);
                    String ddChannel = channel.substring(index+1,channel.length()-1);
                    System.out.println("firstChannel:"+firstChannel+",ddChannel:"+ddChannel);
                }
                Log.i("jw", "ch:" + channel  + ",time:" + (System.currentTimeMillis() - startTime));                

            }
        }).start();
        return 0;
    }

    private void copyAssetZipFileToSD(final Context context, final String targetFileName, final String assetFileName, final CopyFileCallBack cb)
    {
        // Created on the calling thread, so that thread needs a Looper; cb.finish then runs back
        // on it after the copy, not on the worker thread.
        final Handler hl = new Handler();
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // copyFile catches and logs its own errors, so cb still fires after a failed or
                // partial copy.
                copyFile(context, assetFileName, targetFileName);

                hl.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (cb != null)
                        {
                            cb.finish();
                        }
                    }
                });
            }

        }).start();
    }

    private void copyFile(Context context, String dexfile, String targetFileName)
    {
        InputStream is = null;
        FileOutputStream fos = null;
        try
        {
            is = context.getAssets().open(dexfile);
            fos = new FileOutputStream(targetFileName);
            // 20 KB buffer; each pass writes only the bytes actually read, so the last, shorter
            // chunk adds no stale data.
            byte[] b = new byte[1024 * 20];

            int read;
            while ((read = is.read(b)) != -1)
                fos.write(b, 0, read);
            fos.flush();
        }
        catch (Exception e)
        {
            Log.i("jw", "copy file error:" + Log.getStackTraceString(e));
        }
        finally
        {
            // Each stream closes in its own try, so a failure closing the input still lets the
            // output close.
            try
            {
                if (is != null)
                {
                    is.close();
                }
            }
            catch (Exception e)
            {
            }
            try
            {
                if (fos != null)
                {
                    fos.close();
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * 执行主程序对插件的命令接口
     * 
     * @param pluginId , int ,插件唯一id
     * @param commandId , Integer 命令id
     * @param object, 根据命令id 确定数据。
     * @return 返回值
     */
    public Object doHostCommandInManager(int pluginId, Integer commandId, Object object)
    {
        Object result = null;

        // Only WU_KONG_PLUGGING_ID is routed; any other id, or a missing item, gives null, so a
        // caller cannot tell a missing handler from a command that returned null.
        switch(pluginId)
        {
        case PluggingCommandDef.WU_KONG_PLUGGING_ID:
        {
            if (mWuKongPlugging != null)
            {
                result = mWuKongPlugging.doHostCommandInItem(commandId, object);
            }
            break;
        }
        default:
        	break;
        }
        return result;
    }

    /**
     * 获取sdk插件代理 Activity.
     * @param pluginId
     */
    public ApkPluggingActivityProxy getActivityProxy(int pluginId)
    {
        switch(pluginId)
        {
        case PluggingCommandDef.WU_KONG_PLUGGING_ID:
        {
            // With no item the case falls through past the switch to the shared null return.
            if(mWuKongPlugging != null)
            {
                return mWuKongPlugging.mActivityProxy;
            }
        }
        }
        return null;
    }

    /**
     * 打开插件代理 Activity
     * 
     * @param pluginId , Integer ,插件唯一id
     * @param view_type_id , Integer 界面类型id
     */
    public void openHostProxyActivity(Context context, Integer pluginId, Integer view_type_id)
    {
        // Both ids must be positive and the view type at most
        // CALLBACK_COMMAND_ID_OPEN_ACTIVITY_MAX_TYPE_ID, so view types 1 to 100 are accepted;
        // anything else is ignored without notice.
        if(context != null && pluginId > 0 && view_type_id > 0 && view_type_id <= PluggingCommandDef.CALLBACK_COMMAND_ID_OPEN_ACTIVITY_MAX_TYPE_ID)
        {
            try
            {
                Intent it = new Intent(context, HostProxyActivity.class);
                it.putExtra(PluggingCommandDef.ACTIVITY_OPEN_PLUGGING_ID, pluginId.intValue());
                it.putExtra(PluggingCommandDef.ACTIVITY_OPEN_VIEW_TYPE_ID, view_type_id.intValue());
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK;
                // without it Android throws, and the catch below would hide that.
                if(!(context instanceof Activity))
                {
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(it);
            }
            catch(Exception e)
            {

            }
        }
    }
}
