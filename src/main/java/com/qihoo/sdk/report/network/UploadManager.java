/*
 * Sends JSON reports through the configured network channels and drains the local report queue.
 * initChannels builds the channel list from a digit string and stores the application context that
 * the other paths read. sendRealtime and sendCachedData both go through sendToChannels, which
 * flushes cached config, completes the header via prepareReport, then tries channels in order
 * until one succeeds. A failed attempt leaves the channel id and error in preferences, and later
 * reports carry them as header pp and er until a success clears them.
 */
package com.qihoo.sdk.report.network;

import android.content.Context;

import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.common.AppInfo;
import com.qihoo.sdk.report.common.CacheFile;
import com.qihoo.sdk.report.common.DateStore;
import com.qihoo.sdk.report.common.JsonUtil;
import com.qihoo.sdk.report.common.Logger;
import com.qihoo.sdk.report.common.PrefStore;
import com.qihoo.sdk.report.common.SessionStore;
import com.qihoo.sdk.report.config.CacheFlusher;
import com.qihoo.sdk.report.storage.ReportStorage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadManager {
    /**
     * Set only by initChannels; before it runs, this is null for every static path that reads it,
     * including prepareReport and sendCachedData.
     */
    private static Context appContext;
    // selects AppInfo.secureUrl instead of AppInfo.url
    public static boolean useSecureUrl = true;
    /**
     * Filled by initChannels and never cleared, so a second call appends more entries.
     */
    private static List<NetworkChannel> channels = new ArrayList<NetworkChannel>();

    public static long getSendCount(Context context) {
        // Falls back to 1 when reading the stored count throws.
        long sendCount = 1;
        try {
            sendCount = AppInfo.getSendCount(context);
        } catch (Exception ex) {
            Logger.error("Network", "", ex);
        }
        return sendCount;
    }

    /**
     * Synchronized on the class, the same lock sendToChannels holds, so two increments through
     * here cannot interleave their read and write.
     */
    public static synchronized void incrementSendCount(Context context) {
        AppInfo.setSendCount(context, AppInfo.getSendCount(context) + 1L);
    }

    static String buildPayload(JSONObject data) throws Exception {
        String jsonData=data.toString();
        Logger.info("sendData", jsonData);
        // The JSON text goes through Logger.encode and is sent as the content field of a form body
        // alongside p=sdk.
        String payload = "p=sdk&content=" + Logger.encode(jsonData);
        Logger.info("sendData", payload);
        return payload;
    }

    /**
     * Completes data in place and returns the same object. Any exception is reported under flag 2
     * and swallowed, so callers may get a partly completed report. Reads appContext, not the
     * context argument.
     */
    static JSONObject prepareReport(Context context, JSONObject data) {
        try {
            JSONObject head;
            if (!data.has("header")) {
                // A report without a header gets a fresh one, using the exception variant when the
                // report holds an "exception" key.
                boolean isException = data.has("exception");
                head=QHStatAgent.getClientDataJSONObject(appContext, isException);
                data.put("header", head);
            } else {
                head = data.getJSONObject("header");
            }

            // 发送计数
            try {
                // tt carries the persistent send counter, which each successful send increments.
                head.put("tt", getSendCount(appContext));
            } catch (Exception ex) {
                if (Logger.hasFlag(AppInfo.reportFlags(appContext), 2)) {
                    QHStatAgent.onError(appContext, Logger.stackTraceOf(ex), "dcsdk");
                }
                Logger.error("Network", "", ex);
            }

            // 记录上一条发送的IP
            if (Logger.hasFlag(AppInfo.reportFlags(appContext), 0)) {
                String lastIP = PrefStore.get(appContext, "LastIP", null);
                JsonUtil.put(head, "LIP", lastIP);
            }

            // With config item 12 enabled, the current terminate record is added to the report's
            // terminate array, unless an entry with the same session id, compared ignoring case,
            // is already there.
            if(AppInfo.reportConfig(appContext).isEnabled(12)) {
                JSONObject terminate = SessionStore.getCurrentTerminate(appContext);
                if (terminate != null) {
                    boolean found = false;

                    JSONArray terminates = JsonUtil.getArray(data, "terminate");
                    for (int i = 0; i < terminates.length(); i++) {
                        JSONObject itm = terminates.getJSONObject(i);
                        if (itm.getString("session").equalsIgnoreCase(terminate.getString("session"))) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        terminates.put(terminate);
                    }

                    // sn is only updated, never added: with two terminates present and a new one
                    // appended, an existing sn becomes 3.
                    if (head.has("sn")) {
                        head.put("sn", terminates.length());
                    }
                }else{
                    Logger.info("QHStatAgent","currentTerminate is null");
                }
            }
        } catch (Exception ex) {
            if (Logger.hasFlag(AppInfo.reportFlags(appContext), 2)) {
                QHStatAgent.onError(appContext, Logger.stackTraceOf(ex), "dcsdk");
            }
        }

        return data;
    }

    public static boolean hasChannels() {
        return channels.size() != 0;
    }

    public static boolean sendRealtime(Context context, JSONObject data) {
        Logger.info("QHStatAgent","实时上报");
        boolean success = false;
        // The cache file is found from appContext, held open for the duration of the send, and
        // released and closed in finally even when the send fails.
        String cfgPath = AppInfo.getCachePath(appContext, "report");

        final CacheFile cache = new CacheFile(cfgPath);
        try {
            // An IOException from opening leaves success false without sending anything.
            cache.open();
            success = sendToChannels(context, data);
        } catch (IOException ex) {
            Logger.error("Network", "", ex);
        } finally {
            cache.release();
            cache.close();
        }

        return success;
    }

    public static void flushCachedData() {
        sendCachedData();
    }

    /**
     * Drains the ReportStorage queue oldest first. It stops when the cache is empty, when a send fails (the
     * entry is kept unless performance level 2 is set), or when a send throws. Entries that can't
     * be decoded or parsed, and "{}" entries, are removed, so they never block the queue.
     */
    public static void sendCachedData() {
        byte[] content;

        while (true) {
            //send cached
            content = ReportStorage.readFirst(appContext);
            // An empty read means the queue is empty and ends the drain.
            if (content.length <= 0) {
                return;
            }

            JSONObject json = null;
            try {
                String fileData = Logger.decode(content);
                // An entry whose decoded text is exactly "{}" carries nothing and is dropped.
                if(fileData.equals("{}")){
                    ReportStorage.removeFirst(appContext);
                    continue;
                }

                json = new JSONObject(fileData);
                Logger.info("QHStatAgent", "FileData: " + json.toString());
            } catch (Exception ex) {
                Logger.info("QHStatAgent", Logger.toText(content));
                Logger.error("Network", "", ex);
                ReportStorage.removeFirst(appContext);
                if (Logger.hasFlag(AppInfo.reportFlags(appContext), 2)) {
                    QHStatAgent.onError(appContext, Logger.stackTraceOf(ex), "dcsdk");
                }
                continue;
            }
            if (json == null) {
                return;
            } else {
                try {
                    boolean success = sendToChannels(appContext, json);
                    // Every attempt updates the SDK's upload-failed state with its outcome.
                    QHStatAgent.setUploadFailed(!success);

                    // With performance level 2, a failed entry is discarded and the drain moves
                    // on; otherwise the entry stays at the head and the drain stops until the next
                    // flush.
                    if (success || QHConfig.isPerformanceLevel(2)) {
                        ReportStorage.removeFirst(appContext);
                    } else {
                        break;
                    }
                } catch (Exception ex) {
                    Logger.error("Network", "Got exception while trying to submit event data: " + json.toString(), ex);
                    QHStatAgent.setUploadFailed(true);

                    break;
                }
            }
        }

    }

    public static void initChannels(Context context) {
        NetworkChannel channel = null;
        // Appending "" turns a null config into the text "null", which yields no channels.
        String config = AppInfo.getChannelConfig(context) + "";

        // Reads the first ten characters, one digit per channel, in order. A config of "1" gives
        // one HTTP channel, while "11" adds the same shared HttpNetwork instance twice.
        for (int i = 0; i < 10; i++) {
            channel = createChannel(context, config, i);
            if (channel != null) {
                channels.add(channel);
            }
        }
        Logger.info("Network", "共有" + channels.size() + "个协议");

        // Keeps the application context rather than the caller's, so an Activity or Service passed
        // in is not retained here.
        appContext = context.getApplicationContext();
    }

    private static NetworkChannel createChannel(Context context, String config, int index) {
        NetworkChannel result = null;
        // Indexes at or past the end also end up null, because the substring below throws and the
        // exception is swallowed. For "1", index 1 passes this check, but substring(1, 2) fails.
        if (config == null || config.length() < index) {
            return result;
        }
        int next = index;
        try {
            next = index + 1;
            int type = Integer.parseInt(config.substring(index, next));
            // Only type 1 maps to a channel; other digits and non-digits give null, which
            // initChannels skips.
            switch (type) {
                case 1:
                    result = HttpNetwork.getInstance(type);
                    break;
            }
        } catch (Exception ex) {
        }

        return result;
    }

    /**
     * Holds the class lock for the whole send, so realtime and cached sends run one at a time.
     */
    private static synchronized boolean sendToChannels(Context context, JSONObject data) {
        boolean success = false;

        if (!hasChannels()) {
            Logger.warn("Network", "网络接口尚未初始化！");
            return success;
        }

        try {
            // Cached config is flushed before each send; a failure here is logged and the send
            // goes ahead.
            CacheFlusher.flush(appContext);
        } catch (Exception ex) {
            Logger.error("Network", "", ex);
        }

        try {
            data = prepareReport(context, data);

            Iterator<NetworkChannel> iter = channels.iterator();
            while (iter.hasNext()) {
                NetworkChannel channel = iter.next();
                if (channel != null) {
                    Logger.info("Network", "NetworkId:" + channel.getId());
                    try {
                        // A stored id above 0 means an earlier attempt failed; its channel id and
                        // error are attached as header pp and er.
                        long lastPId = PrefStore.get(context, "Network_PP", 0L);
                        if (lastPId > 0) {
                            JsonUtil.putNested(data, "header", "pp", lastPId);
                            String er = PrefStore.get(context, "Network_ER", null);
                            if (er != null) {
                                // Swaps the ASCII colon, double quote, comma and square brackets
                                // in the stored error for their full-width forms.
                                er = er
                                        .replace(":", "：")
                                        .replace("\"", "“")
                                        .replace(",", "，")
                                        .replace("[", "【")
                                        .replace("]", "】");
                            }
                            JsonUtil.putNested(data, "header", "er", er);
                        }

                        // The payload is rebuilt per channel because a failure on the previous
                        // channel may have changed pp and er.
                        String payload = buildPayload(data);
                        SendResult result = channel.send(context, payload);

                        // The first successful channel ends the loop. Each failure overwrites the
                        // stored id and error, so when every channel fails, only the last one's
                        // are kept.
                        if (result.isSuccess()) {
                            success = true;

                            break;
                        } else {
                            PrefStore.put(context, "Network_PP", channel.getId());
                            PrefStore.put(context, "Network_ER", result.getResponse());
                        }
                    } catch (Exception ex) {
                        // A send that throws is a failure too, recorded for the next report.
                        PrefStore.put(context, "Network_PP", channel.getId());
                        PrefStore.put(context, "Network_ER", ex.getMessage());
                    }
                }
            }
        } catch (OutOfMemoryError ex) {
            // Errors and exceptions from preparing or iterating end the send as a failure, without
            // touching the send counter or stored dates.
            Logger.error("Network", "", ex);
            return false;
        } catch (InternalError ex) {
            Logger.error("Network", "", ex);
            return false;
        } catch (StackOverflowError ex) {
            Logger.error("Network", "", ex);
            return false;
        } catch (Exception ex) {
            Logger.error("Network", "", ex);
            return false;
        }

        // After a success, the last send date, the send counter, the cleared pp and er pair and
        // the current version as LastVersion are recorded. Exceptions here are ignored and keep
        // the result true, while the listed JVM errors turn it into false.
        if (success) {
            try {
                try {
                    DateStore.set(appContext, DateStore.DateKey.LastSendDate.name());

                    incrementSendCount(context);

                    PrefStore.remove(context, "Network_PP");
                    PrefStore.remove(context, "Network_ER");

                    // 记录上一条发送版本
                    PrefStore.put(context, "LastVersion", AppInfo.getVersion());
                } catch (Exception ex0) {
                }
            } catch (OutOfMemoryError ex) {
                Logger.error("Network", "", ex);
                return false;
            } catch (InternalError ex) {
                Logger.error("Network", "", ex);
                return false;
            } catch (StackOverflowError ex) {
                Logger.error("Network", "", ex);
                return false;
            }
        }

        return success;
    }
}
