/*
 * Android service that, when created, makes sure the reporting SDK is initialized and then sends
 * one survival report on a background thread. The report carries the client header with type 1 and
 * goes out through UploadManager.sendRealtime. On failure the header is queued in ReportStorage,
 * guarded by a stored save date; on success the send date and time are stored. The service stops
 * itself after a send attempt that throws nothing, and asks to be restarted if it is killed.
 */
package com.qihoo.sdk.report.network;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.common.AppInfo;
import com.qihoo.sdk.report.common.DateStore;
import com.qihoo.sdk.report.common.Logger;
import com.qihoo.sdk.report.storage.ReportStorage;

import org.json.JSONObject;

public class SurvivalService extends Service {


    /**
     * Returned from onBind; LocalBinder declares no members, so a bound client gets only the
     * binder itself.
     */
    private IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {

    }


    public SurvivalService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the actual work
        // happens in onCreate, not per start command.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        try {
            AppInfo.init(getApplicationContext());

            // Each dependency is initialized only if it is not ready yet, so a process where the
            // SDK already started reuses its storage and channels.
            if (!ReportStorage.isReady()) {
                ReportStorage.initialize(getApplicationContext());
            }

            // UploadManager.initChannels also sets the context that UploadManager's cache and send
            // paths read, so it has to run before sendRealtime.
            if (!UploadManager.hasChannels()) {
                UploadManager.initChannels(getApplicationContext());
            }

            Logger.info("SurvivalService", "后台活跃上传服务已启动");

            Runnable sendProc = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Passing false selects the non-exception header variant.
                        JSONObject header = QHStatAgent.getClientDataJSONObject(getApplicationContext(),false);

                        JSONObject jsonData = new JSONObject();
                        jsonData.put("header", header);
                        jsonData.put("type", 1);
                        Logger.info("SurvivalService", jsonData.toString());

                        if (!UploadManager.sendRealtime(getApplicationContext(), jsonData)) {
                            Logger.info("SurvivalService", "发送失败，加入本地缓存");
                            // Only the header is queued, not the type-1 wrapper, and only when no
                            // SurvivalSaveDate is stored yet. Setting it afterwards keeps repeated
                            // failures from queuing more copies while it stays set.
                            if(!DateStore.contains(getApplicationContext(),DateStore.DateKey.SurvivalSaveDate.name())) {
                                ReportStorage.enqueue(getApplicationContext(), header, 1L, QHStatAgent.DataUploadLevel.L5);
                                DateStore.set(getApplicationContext(), DateStore.DateKey.SurvivalSaveDate.name());
                            }
                        } else {
                            recordSendDates(getApplicationContext());
                        }

                        // Reached after both outcomes; if anything above throws, the catches below
                        // log it and the service keeps running.
                        stopSelf();
                    }catch (OutOfMemoryError ex) {
                        Logger.error("SurvivalService", "", ex);
                    } catch (InternalError ex) {
                        Logger.error("SurvivalService", "", ex);
                    } catch (StackOverflowError ex) {
                        Logger.error("SurvivalService", "", ex);
                    } catch (Exception ex) {
                        // With report flag 2 set, ordinary exceptions are also sent as an SDK
                        // error report before being logged.
                        if (Logger.hasFlag(AppInfo.reportFlags(getApplicationContext()), 2)) {
                            QHStatAgent.onError(getApplicationContext(), Logger.stackTraceOf(ex), "dcsdk");
                        }
                        Logger.error("SurvivalService", "", ex);
                    }
                }
            };

            // Network I/O runs on this thread rather than on the main thread that calls onCreate.
            Thread t = new Thread(sendProc,"ss");
            t.start();
        } catch (Exception ex) {
            Logger.error("SurvivalService", "", ex);
        }

        super.onCreate();
    }

    /**
     * Records both the day and the exact time of the last successful survival send.
     */
    private static void recordSendDates(Context appContext) {
        DateStore.set(appContext, DateStore.DateKey.SurvivalSendDate.name());
        DateStore.setTime(appContext, DateStore.DateKey.SurvivalSendTime.name());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
