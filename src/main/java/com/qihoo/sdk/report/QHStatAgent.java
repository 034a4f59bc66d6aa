package com.qihoo.sdk.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.qihoo.sdk.report.common.AppInfo;
import com.qihoo.sdk.report.common.CrashHandler;
import com.qihoo.sdk.report.common.DateStore;
import com.qihoo.sdk.report.common.EventBuilder;
import com.qihoo.sdk.report.common.JsonUtil;
import com.qihoo.sdk.report.common.Logger;
import com.qihoo.sdk.report.common.NetworkMonitor;
import com.qihoo.sdk.report.common.PrefStore;
import com.qihoo.sdk.report.common.SessionStore;
import com.qihoo.sdk.report.config.CacheFlusher;
import com.qihoo.sdk.report.config.ReportConfig;
import com.qihoo.sdk.report.event.EventDispatcher;
import com.qihoo.sdk.report.location.LocationInfo;
import com.qihoo.sdk.report.network.SurvivalService;
import com.qihoo.sdk.report.network.UploadManager;
import com.qihoo.sdk.report.social.PlatformData;
import com.qihoo.sdk.report.storage.ReportStorage;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用统计 <br/>
 * 应用统计代理类，用于采集应用统计的用户行为并发送到服务端
 */
public class QHStatAgent {

	/** sdk版本 **/
	public final static String sdkVersion = "2.1.0s";

	public final static String TAG = "QHStatAgent";

	private static Handler mainHandler;
	private static Handler timelyHandler;

    private static boolean locationAllowed = true;

	private static String channel;

	/** 应用启动时间 **/
	private static long resumeTime = 0;

	/** sessionId **/
	private static String sessionId = null;

	private static long pageStartTime = 0;
	private static String currentPageId = null;
	/**
	 * Created eagerly when the class loads, and its constructor assigns mainHandler and
	 * timelyHandler, so every static method can post to them. Fields declared below this line that
	 * have initializers are set after the constructor runs, so the constructor must not write to
	 * them.
	 */
	private static QHStatAgent instance = new QHStatAgent();

	private static boolean initialized = false;
	private static boolean activityTrackEnabled = true;
	private static boolean uploading = false;
	private static boolean uploadFailed = false;

	private static boolean loggingEnabled = false;

	private static boolean survivalRegistered = false;

	/**
	 * Starts two looper threads. mainHandler runs storage, page and upload work one job at a time.
	 * timelyHandler handles resume and pause, so those do not wait behind a backlog on the main
	 * queue.
	 */
	private QHStatAgent() {

		HandlerThread mainHandlerThread = new HandlerThread("QHStatAgent");
		mainHandlerThread.start();

		HandlerThread timelyHandlerThread = new HandlerThread("QHStatAgent_Timely");
		timelyHandlerThread.start();

		mainHandler = new Handler(mainHandlerThread.getLooper());
		timelyHandler = new Handler(timelyHandlerThread.getLooper());
	}

	/**
	 * 开启保活服务
	 * 
	 * @param context
	 */
	protected static void startSurvivalService(Context context) {
		final Intent intent = new Intent(context, SurvivalService.class);
		context.startService(intent);
	}

	/**
	 * 上传基础数据
	 * 
	 * @param context
	 * @param uploadWhenComplete
	 */
	private static void reportClientData(final Context context, final Boolean uploadWhenComplete) {
		final JSONObject clientData = getClientDataJSONObject(context, false);
		Logger.log(TAG, clientData.toString());
		// Passes 3 when uploadWhenComplete is true and 0 otherwise. A null Boolean throws when
		// unboxed.
		long type = uploadWhenComplete ? 3 : 0;
		ReportStorage.enqueue(context, clientData, type, DataUploadLevel.L5);
		if (Logger.isOnline(context)) {
			Logger.uploadData(context, uploadWhenComplete);
		} else {
			Logger.log("clientData", clientData.toString());
			// Offline data stays queued. The flag lets reportIfDue start an upload once the
			// network returns.
			setUploadFailed(true);
		}

	}

	/**
	 * 上传页面事件
	 * 
	 * @param context
	 * @param pageId
	 * @param startTime
	 * @param endTime
	 * @param bizData
	 * @param extData
	 * @param abTestTag
	 */
	private static void reportPage(final Context context, final String pageId, final long startTime,
								   final long endTime, final String bizData, final String extData, final AbTestTag abTestTag) {
		Runnable pageRunnable = new Runnable() {
			public void run() {
				try {
					if (!initialized) {
						init(context);
					}
					// The previous page must be read before prePage is overwritten, or every page
					// would name itself as its referer.
					String referer = PrefStore.get(context, "prePage", null);
					Logger.log(TAG, "referer=" + referer);
					PrefStore.put(context, "prePage", pageId);
					Logger.log(TAG, "setReferer=" + pageId);
					// The depth starts at 1 for the first page and grows by one per reported page.
					// It is never reset in this class.
					long pageDepths = PrefStore.get(context, "PageDepths", 1L);
					Logger.log(TAG, "pageDepths=" + pageDepths);
					PrefStore.put(context, "PageDepths", pageDepths + 1);
					// If the start time is 0 because onPageStart never ran, the duration equals
					// the end timestamp.
					long duration = endTime - startTime;
					if (AppInfo.reportConfig(context).isEnabled(11)
							&& AppInfo.reportFlagsSet(context, "activity")) {

						// The level is stored per data type under "DataUploadLevelPage". An
						// unknown stored name makes valueOf throw. The catch below then drops this
						// page record.
						String level = PrefStore.get(context, "DataUploadLevel" + DataType.Page.name(), "L5");
						JSONObject activityInfo = EventBuilder.buildPage(pageId, startTime, endTime, duration,
								bizData, referer, pageDepths, extData, abTestTag);
						Logger.log(TAG, activityInfo.toString());
						ReportStorage.enqueue(context, SessionStore.getSessionKey(context), activityInfo,
								DataUploadLevel.valueOf(level));
						if (QHConfig.isDebugMode(context)) {
							if (Logger.isOnline(context)) {
								Logger.log("activityInfo", activityInfo.toString());
								Logger.uploadData(context, true);
							}
						}
					} else {
						Logger.log(TAG, "ActivityFlag:" + AppInfo.reportConfig(context).isEnabled(11) + ",shouldReport:" + AppInfo.reportFlagsSet(context, "activity"));
					}
				} catch (OutOfMemoryError e) {
					Logger.log(TAG, "", e);
				} catch (Exception e) {
					// Internal failures are reported only when flag 2 is set. They go out with
					// type "dcsdk", which sendErrorReport caps at three per count held in AppInfo.
					if (Logger.hasFlag(AppInfo.reportFlags(context), 2)) {
						onError(context, Logger.stackTraceOf(e), "dcsdk");
					}
					Logger.log(TAG, "", e);
				}
			}
		};
		// All page jobs run one after another on the main thread, so the read-then-write of
		// prePage and PageDepths is never interleaved between two reportPage calls.
		mainHandler.post(pageRunnable);
	}

    /**
     * 上传自定义事件
     * 
     */
	private static void sendEvent(final Context context, final String eventId, final String label, final HashMap params,
			final int number, DataUploadLevel uploadLevel, SamplingPlan samplingPlan, String extData, AbTestTag abTestTag) {

		Logger.log(TAG, "onEvent:" + eventId + ",DataUploadLevel:" + uploadLevel.name());
		// init is synchronized and returns at once after the first success, so calling it on every
		// event is cheap.
		init(context);
		EventDispatcher.dispatch(mainHandler, context.getApplicationContext(), eventId, label, params, number, uploadLevel, samplingPlan, extData, abTestTag);
	}

    /**
     * 上传页面停留时间
     * 
     */
	private static void reportDuration(Context context, String pageId, long start, long end) {
		if (!initialized) {
			init(context);
		}
		SessionStore.recordDuration(context, pageId, end - start);
		if (activityTrackEnabled) {
			reportPage(context, pageId, start, end, null, null, AbTestTag.A);
		}
	}

    /**
     * 获取渠道号
     * 
     */
    public static String getChannel(Context context) {
		// The context is ignored. The value is null until setChannel runs. The "ch" field in the
		// client data comes from Logger.channelOf, not from this field.
		return channel;
	}

	/**
	 * 获取基础数据，会根据server端的配置返回相应的数据字段。<br/>
	 * getAll为true时返回全部字段。
	 * 
	 * @param context
	 * @param getAll
	 * @return 基础数据
	 */
	public static JSONObject getClientDataJSONObject(Context context, boolean getAll) {

		// These lookups are outside the try block, so their failures reach the caller instead of
		// returning partial data.
		context = context.getApplicationContext();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WindowManager wMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wMgr.getDefaultDisplay().getMetrics(dm);

		JSONObject clientData = new JSONObject();
		try {
			ReportConfig reportFlags = AppInfo.reportConfig(context);
			// With a null config, every later isEnabled call throws, even when getAll is true,
			// because isEnabled is evaluated before getAll. The catch below then returns an object
			// holding only "limit".
			if (reportFlags == null) {
				JsonUtil.putSafe(clientData, "limit", "isnull");
			}
			// The default keeps the md5 and device-hash inputs non-null when the device id is
			// unavailable.
			String imei = "";
			try {
				if (tm != null) {
					if (tm.getDeviceId() != null) {
						imei = tm.getDeviceId();
					}
				}
			} catch (Exception e) {
			}
			// Stays null when there is no TelephonyManager, and becomes "" when the lookup throws.
			String providersName = null;
			try {
				if (tm != null) {
					providersName = tm.getSimOperator();
				}
			} catch (Exception e) {
				providersName = "";
			}

			// Each optional field is added only when its config bit is on or getAll is true.
			// Unconditional fields are always added until an exception stops the build.
			if (reportFlags.isEnabled(0) || getAll) {
				JsonUtil.put(clientData, "mo", Build.MODEL);
			}

			JsonUtil.put(clientData, "vc", Logger.versionCode(context));

			if (reportFlags.isEnabled(7) || getAll) {

				try {
					JsonUtil.put(clientData, "ma", wifiManager.getConnectionInfo().getMacAddress());
				} catch (Exception e) {
				}
			}

			JsonUtil.put(clientData, "sv", sdkVersion);
			clientData.put("ti", Logger.timestamp());
			clientData.put("os", "android");
			clientData.put("sc", dm.widthPixels + "x" + dm.heightPixels);
			clientData.put("ov", Logger.osVersion(context));

			if (reportFlags.isEnabled(9) || getAll) {
				clientData.put("im", imei);
			}

			clientData.put("m1", Logger.md5(imei));
			if (reportFlags.isEnabled(13) || getAll) {
				clientData.put("cp", Logger.cpuInfo());
			}
			clientData.put("m2", Logger.deviceHash(context, imei));
			clientData.put("sn", 0);
			clientData.put("ls", PrefStore.get(context, "TotalSession", 0L));
			clientData.put("ts", PrefStore.get(context, "TodaySession", 0L));
			if (reportFlags.isEnabled(3) || getAll) {
				clientData.put("bo", Build.BOARD);
			}
			clientData.put("ct", System.currentTimeMillis());
			if (reportFlags.isEnabled(1) || getAll) {
				clientData.put("op", Logger.operatorName(providersName));
			}

			if (reportFlags.isEnabled(2) || getAll) {
				clientData.put("co", Locale.getDefault().getCountry());
			}

			clientData.put("n", Logger.networkName(context));
			clientData.put("ne", Logger.networkType(context));
			if (reportFlags.isEnabled(5) || getAll) {
				clientData.put("mf", Build.MANUFACTURER);
			}

			if (reportFlags.isEnabled(4) || getAll) {
				clientData.put("br", Build.BRAND);
			}
			if (reportFlags.isEnabled(10) || getAll) {
				clientData.put("la", Locale.getDefault().getLanguage());
			}

			clientData.put("ch", Logger.channelOf(context));
			clientData.put("pa", context.getPackageName());
			clientData.put("k", Logger.appKey(context));

			if (reportFlags.isEnabled(8) || getAll) {
				clientData.put("tag", PrefStore.get(context, "tag", null));
			}

			if (reportFlags.isEnabled(6) || getAll) {
				clientData.put("u", PrefStore.get(context, "uid", null));
			}

			if (reportFlags.isEnabled(18) || getAll) {
				JsonUtil.putSafe(clientData, "bid", Logger.buildId(context));
			}

			clientData.put("vn", AppInfo.versionName());
			clientData.put("lv", AppInfo.libVersion());

			// Coordinates are included if either bit 14 (longitude) or bit 15 (latitude) is on.
			// Values from QHConfig win only when both are non-null; otherwise the looked-up
			// location is used.
			if (reportFlags.isEnabled(14) || reportFlags.isEnabled(15) || getAll) {
				if (QHConfig.getLongitude() != null && QHConfig.getLatitude() != null) {
					if (reportFlags.isEnabled(15) || getAll) {
						clientData.put("lt", QHConfig.getLatitude());
					}
					if (reportFlags.isEnabled(14) || getAll) {
						clientData.put("lo", QHConfig.getLongitude());
					}
				} else {
                    // locationAllowed is only assigned at its declaration, so this always passes
                    // true.
                    LocationInfo locationInfo = Logger.getLocation(context, locationAllowed);

                    if (reportFlags.isEnabled(15) || getAll) {
						clientData.put("lt", locationInfo.latitude);
					}
					if (reportFlags.isEnabled(14) || getAll) {
						clientData.put("lo", locationInfo.longitude);
					}
				}
			}

			JsonUtil.putSafe(clientData, "tz", AppInfo.timeZoneOffset());
			// AB TEST
			Context abTestContext = AppInfo.abTestContext();

			// The AB test values are read through AppInfo's context, not the one passed in.
			JsonUtil.putSafe(clientData, "abt", PrefStore.get(abTestContext,
					"AbTestCase", null));
			JsonUtil.putSafe(clientData, "ab", PrefStore.get(abTestContext, "AbTestTag", null));

			if (Logger.hasFlag(AppInfo.reportFlags(context), 4)) {
				JsonUtil.putSafe(clientData, "al", AppInfo.appList());
			}

			if (Logger.hasFlag(AppInfo.reportFlags(context), 1)) {
				JsonUtil.putSafe(clientData, "sf", AppInfo.featureSet(context));
			}
		} catch (Exception e) {

			if (Logger.hasFlag(AppInfo.reportFlags(context), 2)) {
				onError(context, Logger.stackTraceOf(e), "dcsdk");
			}
			Logger.log(TAG, "", e);
		}
		return clientData;
	}

	/**
	 * 获取QHStatAgent实例
	 * 
	 * @return QHStatAgent实例
	 */
	public static QHStatAgent getQHStatAgent() {
		return instance;
	}

	/**
	 * 是否已记录保活发送日期
	 * 
	 * @param context
	 * @return
	 */
	private static boolean hasSurvivalSendDate(Context context) {
		return DateStore.has(context, DateStore.DateKey.SurvivalSendDate.name());
	}

	/**
	 * 判断是否到达保活数据的发送间隔
	 * 
	 * @param context
	 * @return
	 */
	private static boolean shouldSendSurvival(Context context) {
		long survivalInterval = AppInfo.survivalInterval(context);
		return DateStore.isDue(context, DateStore.DateKey.SurvivalSendTime.name(), survivalInterval);
	}

	/**
	 * 全局初始化
	 * 
	 * @param context
	 */
	public static synchronized void init(Context context) {

		if (!initialized) {
			try {
				final Context appContext = context.getApplicationContext();
				AppInfo.init(appContext);
				UploadManager.initChannels(appContext);

				startListener(appContext);
				// Warm-up and cache flush run on the main queue, so init returns without waiting
				// for them. Their errors are swallowed.
				Runnable initRunnable = new Runnable() {
					public void run() {
						try {
							AppInfo.warmUp(appContext);
							try {
								CacheFlusher.flush(appContext);
							} catch (Exception e) {
								Logger.log(TAG, "", e);
							}
						} catch (OutOfMemoryError e) {
						} catch (StackOverflowError e) {
						} catch (Exception e) {
						}
					}
				};
				mainHandler.post(initRunnable);
			} catch (Exception e) {
				if (Logger.hasFlag(AppInfo.reportFlags(context), 2)) {
					onError(context, Logger.stackTraceOf(e), "dcsdk");
				}
				Logger.log(TAG, "", e);
			}
			// Set even when the try block failed, so a failed init is never retried and the
			// listener is never registered twice.
			initialized = true;
		}

	}

	/**
	 * 是否输出运行log.
	 * 
	 * @return 是否输出运行log
	 */
	public static boolean isLoggingEnabled() {
		return loggingEnabled;
	}

	/**
	 * down sdk事件上报
	 * 
	 * @param context
	 * @param type
	 * @param from
	 * @param position
	 * @param at
	 * @param si
	 * @param rid
	 * @param label
	 * @param uploadLevel
	 */
	public static void onDownEvent(Context context, String si, long type, String from, String position, String at,
			String rid, String label, DataUploadLevel uploadLevel, SamplingPlan samplingPlan) {
		HashMap params = new HashMap();
		params.put("si", si);
		params.put("type", String.valueOf(type));
		params.put("fm", from);
		params.put("pos", position);
		params.put("at", at);
		params.put("rid", rid);
		params.put("label", label);
		onEvent(context, "__DC_DOWN__", params, 1, uploadLevel, samplingPlan);
	}

	/**
	 * 注册自动捕获异常上报<br/>
	 * 这里是直接设置自定义的unCatchExceptionHandler
	 * 
	 * @param context
	 */
	public static void onError(final Context context) {
		init(context);
		final Context appContext = context.getApplicationContext();
		// The Thread is never started. Its run method executes on the main handler's thread, but
		// the handler it installs is process-wide.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				CrashHandler crashHandler = CrashHandler.getInstance();
				crashHandler.init(appContext);
				Thread.setDefaultUncaughtExceptionHandler(crashHandler);
			}
		});
		mainHandler.post(thread);
	}

	/**
	 * 错误上报
	 * 
	 * @param context
	 * @param crashData
	 */
	public static void onError(Context context, String crashData) {
		onError(context, crashData, null);
	}

	/**
	 * 错误上报
	 * 
	 * @param context
	 * @param data
	 */
	public static void onError(final Context context, final String data, final String type) {
		final Context appContext = context.getApplicationContext();
		Runnable crashRunnable = new Runnable() {
			public void run() {
				try {
					sendErrorReport(appContext, data, type);
				} catch (OutOfMemoryError e) {
					Logger.log(TAG, "", e);
				} catch (Exception e) {
				}
			}
		};
		mainHandler.post(crashRunnable);
	}

	/**
	 * 自定义事件上报<br/>
	 * 默认上报层级是L5 SamplingPlan为A
	 * 
	 * @param context
	 * @param eventId
	 */
	public static void onEvent(Context context, String eventId) {
		sendEvent(context, eventId, null, null, 1, DataUploadLevel.L5, SamplingPlan.A, null, null);
	}

	/**
	 * 自定义事件上报<br/>
	 * 默认上报层级是L5 SamplingPlan为A<br/>
	 * 这里没有label标签
	 * 
	 * @param context
	 * @param eventId
	 */
	public static void onEvent(Context context, String eventId, int number) {
		sendEvent(context, eventId, null, null, number, DataUploadLevel.L5, SamplingPlan.A, null, null);
	}

	/**
	 * 自定义事件上报<br/>
	 * 默认上报层级是L5 SamplingPlan为A<br/>
	 * 这里有label标签
	 * 
	 * @param context
	 * @param eventId
	 * @param label
	 */
	public static void onEvent(Context context, String eventId, String label, int number) {
		sendEvent(context, eventId, label, null, number, DataUploadLevel.L5, SamplingPlan.A, null, null);
	}

	/**
	 * 自定义事件上报
	 * 
	 * @param context
	 * @param eventId
	 * @param label
	 * @param edt
	 * @param uploadLevel
	 */
	public static void onEvent(Context context, String eventId, String label, int edt, DataUploadLevel uploadLevel,
			SamplingPlan samplingPlan) {
		sendEvent(context, eventId, label, null, edt, uploadLevel, samplingPlan, null, null);
	}

	/**
	 * 自定义事件上报<br/>
	 * 默认上报层级是L5 SamplingPlan为A<br/>
	 * 这里有k-v数据集合
	 * 
	 * @param context
	 * @param eventId
	 * @param map
	 */
	public static void onEvent(Context context, String eventId, HashMap map) {
		sendEvent(context, eventId, null, map, 1, DataUploadLevel.L5, SamplingPlan.A, null, null);
	}

	/**
	 * 自定义事件上报<br/>
	 * 默认上报层级是L5 SamplingPlan为A<br/>
	 * 这里有k-v数据集合，也可用于多值的上报
	 * 
	 * @param context
	 * @param eventId
	 * @param map
	 * @param number
	 */
	public static void onEvent(Context context, String eventId, HashMap map, int number) {
		sendEvent(context, eventId, null, map, number, DataUploadLevel.L5, SamplingPlan.A, null, null);
	}

	/**
	 * 自定义事件上报
	 * 
	 * @param context
	 * @param eventId
	 * @param map
	 * @param edt
	 * @param uploadLevel
	 */
	public static void onEvent(Context context, String eventId, HashMap map, int edt, DataUploadLevel uploadLevel,
			SamplingPlan samplingPlan) {
		sendEvent(context, eventId, null, map, edt, uploadLevel, samplingPlan, null, null);
	}

	/**
	 * 自定义事件上报<br/>
	 * 扩展字段总入口
	 * 
	 * @param context
	 * @param eventId
	 * @param map
	 * @param edt
	 * @param uploadLevel
	 * @param samplingPlan
	 * @param inExt
	 * @param abTestTag
	 */
	public static void onEvent(Context context, String eventId, HashMap map, int edt, DataUploadLevel uploadLevel,
			SamplingPlan samplingPlan, String inExt, AbTestTag abTestTag) {
		sendEvent(context, eventId, null, map, edt, uploadLevel, samplingPlan, inExt, abTestTag);
	}

	/**
	 * 上报页面结束事件
	 * 
	 * @param context
	 * @param pageId
	 */
	public static void onPageEnd(Context context, String pageId) {
		onPageEnd(context, pageId, null, null, AbTestTag.A);
	}

	/**
	 * 上报页面结束事件
	 * 
	 * @param context
	 * @param pageId
	 * @param dt
	 */
	public static void onPageEnd(Context context, String pageId, String dt) {
		onPageEnd(context, pageId, dt, null, AbTestTag.A);
	}

	/**
	 * 上报页面结束事件
	 * 
	 * @param context
	 * @param pageId
	 * @param idt
	 * @param inext
	 * @param abTestTag
	 */
	public static void onPageEnd(Context context, String pageId, String idt, String inext, AbTestTag abTestTag) {
		// The end time is taken on the caller's thread. The start time and page come from the last
		// onPageStart. Example: onPageStart("A") at 1000, then onPageEnd("B") at 4000, reports A
		// and then B, each from 1000 to 4000 with duration 3000. Because A is reported first, B's
		// referer is A.
		long end = System.currentTimeMillis();

		String startPageId = currentPageId;
		long start = pageStartTime;
		Logger.log("Page", "End:" + pageId + "," + end + ",startId=" + startPageId);

		// A null pageId throws here. A null startPageId (no onPageStart yet) fails the comparison,
		// so a page with a null id and start time 0 is reported.
		if (!pageId.equalsIgnoreCase(startPageId)) {
			reportPage(context.getApplicationContext(), startPageId, start, end, idt, inext, abTestTag);
		}
		reportPage(context.getApplicationContext(), pageId, start, end, idt, inext, abTestTag);

	}

	/**
	 * 上报页面进入事件
	 * 
	 * @param context
	 * @param pageId
	 */
	public static void onPageStart(Context context, String pageId) {
		if (!initialized) {
			init(context);
		}

		pageStartTime = System.currentTimeMillis();
		currentPageId = pageId;
		Logger.log("Page", "Start:" + currentPageId + "," + pageStartTime);
	}

	/**
	 * 上报页面暂停事件
	 * 
	 * @param context
	 */
	public static void onPause(Context context) {

		// onPause without a prior onResume is ignored. resumeTime is never cleared, so a second
		// onPause reports from the same resume time.
		if (resumeTime <= 0) {
			if (isLoggingEnabled()) {
				Log.w(TAG, "start is 0");
			}
			return;
		}

		// Values are copied on the caller's thread before posting, so a following onResume cannot
		// change the duration being reported.
		final String session = sessionId;

		final long start = resumeTime;

		final long now = System.currentTimeMillis();

		final Context appContext = context.getApplicationContext();

		Runnable pauseTickRunnable = new Runnable() {
			public void run() {
				try {
					SessionStore.recordPause(appContext, now);
					// The page id here is the name stored at onResume. reportDuration posts its
					// page record onward to the main queue.
					reportDuration(appContext, session, start, now);
				} catch (Exception e) {
					if (Logger.hasFlag(AppInfo.reportFlags(appContext), 2)) {
						onError(appContext, Logger.stackTraceOf(e), "dcsdk");
					}
				}
			}
		};
		timelyHandler.post(pauseTickRunnable);
	}

	/**
	 * 推送事件上报
	 * 
	 * @param context
	 * @param pushId
	 * @param action
	 */
	public static void onPushEvent(final Context context, final String pushId, final long action) {

		onPushEvent(context, pushId, action, null);
	}

	/**
	 * 推送事件上报
	 * 
	 * @param context
	 * @param pushId
	 * @param action
	 * @param extra
	 */
	public static void onPushEvent(final Context context, final String pushId, final long action, final String extra) {

		try {

			final Context appContext = context.getApplicationContext();
			final HashMap params = new HashMap();
			params.put("id", pushId);
			params.put("type", String.valueOf(action));
			params.put("label", extra);

			Runnable pushEventRunnable = new Runnable() {
				public void run() {
					try {
						// The push path sets up storage and upload channels itself instead of
						// calling init, so it works before init has run.
						if (!ReportStorage.isReady()) {
							ReportStorage.initialize(appContext);
						}
						if (!UploadManager.hasChannels()) {
							UploadManager.initChannels(appContext);
						}
						ReportConfig config = AppInfo.reportConfig(appContext);
						if (config.isEnabled(16)) {
							JSONObject pushEventInfo = EventBuilder.buildEvent(appContext, "__DC_PUSH__", null, params, 1, null, null);
							// Actions 1 and 3 are sent with type 1. Any other action gets type 0,
							// which omits the "type" key.
							boolean instantUpload = action == 1 || action == 3;
							// A real-time send is tried first. On failure the event is queued
							// locally unless performance level 2 is set.
							boolean isOK = postToNetwork(appContext, "event", pushEventInfo, null, instantUpload ? 1 : 0);
							if (!isOK) {
								if (!QHConfig.isPerformanceLevel(2)) {
									Logger.log(TAG, "发送失败，加入本地缓存");
									ReportStorage.enqueue(appContext, pushEventInfo, false, DataUploadLevel.L5);
								}
							}
						}
					} catch (OutOfMemoryError e) {
						Logger.log(TAG, "", e);
					} catch (Exception e) {
						if (Logger.hasFlag(AppInfo.reportFlags(appContext), 2)) {
							onError(appContext, Logger.stackTraceOf(e), "dcsdk");
						}
						Logger.log(TAG, "", e);
					}
				}
			};
			mainHandler.post(pushEventRunnable);
		} catch (Exception e) {
			if (isLoggingEnabled()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 上报页面恢复事件，记录开始时间并上传剩余的存储数据
	 * 
	 * @param context
	 */
	public static void onResume(Context context) {
		final Context appContext = context.getApplicationContext();
		try {
			resumeTime = System.currentTimeMillis();
			sessionId = Logger.pageName(context);
			Logger.log("Session", "onResume------->" + sessionId);
		} catch (Exception e) {
			Logger.log(TAG, "", e);
		}
		Runnable resumeRunnable = new Runnable() {
			public void run() {
				try {
					uploadPendingData(appContext);
				} catch (OutOfMemoryError e) {
					Logger.log(TAG, "", e);
				} catch (Exception e) {
					if (Logger.hasFlag(AppInfo.reportFlags(appContext), 2)) {
						onError(appContext, Logger.stackTraceOf(e), "dcsdk");
					}
				}
			}
		};
		timelyHandler.post(resumeRunnable);
	}

	/**
	 * 社交分享事件上报
	 * 
	 * @param context
	 * @param platformData
	 */
	public static void onSocialEvent(Context context, final PlatformData platformData) {
		final Context appContext = context.getApplicationContext();
		if (!initialized) {
			init(context);
		}
		Runnable socialRunnable = new Runnable() {
			public void run() {
				try {
					if (AppInfo.reportConfig(appContext).isEnabled(17)) {
						JSONObject socialEventInfo = EventBuilder.buildSocial(platformData);
						ReportStorage.enqueue(appContext, socialEventInfo);
						if (QHConfig.isDebugMode(appContext) && Logger.isOnline(appContext)) {
							try {
								Logger.uploadData(appContext, true);
							} catch (Exception e) {
								Logger.log(TAG, "fail to post socialEventContent");
							}
						}
					}
				} catch (OutOfMemoryError e) {
					Logger.log(TAG, "", e);
				} catch (Exception e) {
					if (Logger.hasFlag(AppInfo.reportFlags(appContext), 2)) {
						onError(appContext, Logger.stackTraceOf(e), "dcsdk");
					}
					Logger.log(TAG, "Exception occurred in onSocialEvent()", e);
				}
			}
		};
		mainHandler.post(socialRunnable);
	}

	/**
	 * 状态事件上报，默认上报层级是L5 SamplingPlan为A
	 * 
	 * @param context
	 * @param eventId
	 * @param number
	 */
	public static void onStatusEvent(Context context, String eventId, int number) {
		sendEvent(context, eventId, null, null, number, DataUploadLevel.L5, SamplingPlan.A, null, null);
	}

	/**
	 * 状态事件上报，默认上报层级是L5 SamplingPlan为A
	 * 
	 * @param context
	 * @param eventId
	 * @param label
	 * @param number
	 */
	public static void onStatusEvent(Context context, String eventId, String label, int number) {
		sendEvent(context, eventId, label, null, number, DataUploadLevel.L5, SamplingPlan.A, null, null);
	}

	/**
	 * 状态事件上报，默认上报层级是L5
	 * 
	 * @param context
	 * @param eventId
	 * @param label
	 * @param number
	 * @param samplingPlan
	 * @param inExt
	 * @param abTestTag
	 */
	public static void onStatusEvent(Context context, String eventId, String label, int number,
			SamplingPlan samplingPlan, String inExt, AbTestTag abTestTag) {
		sendEvent(context, eventId, label, null, number, DataUploadLevel.L5, samplingPlan, inExt, abTestTag);
	}

	/**
	 * 是否统计页面停留时长
	 * 
	 * @param context
	 * @param enabled
	 */
	public static void openActivityDurationTrack(Context context, boolean enabled) {
		init(context);
		activityTrackEnabled = enabled;
	}

	/**
	 * 发送错误信息
	 * 
	 * @param context
	 * @param data
	 */
	private static void sendErrorReport(Context context, String data, String type) {
		init(context);
		if (type != null && type.equalsIgnoreCase("dcsdk")) {
			// Only "dcsdk" reports are capped. The first three go through and the fourth and later
			// return here. Other types are never counted.
			if (AppInfo.errorCount >= 3) {
				return;
			}
			AppInfo.errorCount++;
		}

		JSONObject errInfo = EventBuilder.buildError(data, context, type);

		Logger.log(TAG, errInfo.toString());
		Context appContext = context.getApplicationContext();
		ReportStorage.enqueue(appContext, SessionStore.getSessionKey(appContext), errInfo, true);
		if (QHConfig.isDebugMode(context.getApplicationContext())) {
			if (Logger.isOnline(context.getApplicationContext())) {
				Logger.uploadData(context, true);
			}
		}
	}

	/**
	 * 发送数据到网络
	 * 
	 * @param context
	 * @param parent
	 * @param data
	 * @param child
	 * @param action
	 */
	private static boolean postToNetwork(Context context, String parent, JSONObject data, String child, long action) {
		JSONObject content = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			array.put(data);

			// With child null the result is {"event":[data]}. With a child it is
			// {parent:{child:[data]}}.
			if (child == null) {
				content.put(parent, array);
			} else {
				JSONObject pl = new JSONObject();
				pl.put(child, array);
				content.put(parent, pl);
			}

			if (action > 0) {
				content.put("type", action);
			}
		} catch (JSONException e) {
			Logger.log(TAG, "", e);
		}
		Logger.log(TAG, content.toString());

		try {
			// Flush failures are only logged, so the real-time send below still runs.
			CacheFlusher.flush(context);
		} catch (OutOfMemoryError e) {
			Logger.log(TAG, "", e);
		} catch (InternalError e) {
			Logger.log(TAG, "", e);
		} catch (StackOverflowError e) {
			Logger.log(TAG, "", e);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return UploadManager.sendRealtime(context, content);
	}

	/**
	 * 开启网络监听<br/>
	 * 
	 * @param context
	 */
	private static void startListener(Context context) {
		Logger.log(TAG, "startListener");
		NetworkMonitor.register(context.getApplicationContext(), new NetworkMonitor.NetworkMonitorListener() {

			@Override
			public void onConnectivityChanged(boolean networkIsAvailable, int networkClass) {
				Logger.log(TAG, "onConnectivityChanged:networkIsAvailable=" + networkIsAvailable + ",networkClass="
						+ networkClass);
				if (networkIsAvailable) {
					reportIfDue();
				}
			}

			@Override
			public void onScreenOn(boolean networkIsAvailable, int networkClass) {
				Logger.log(TAG, "onScreenOn:networkIsAvailable=" + networkIsAvailable + ",networkClass=" + networkClass);
				if (networkIsAvailable) {
					reportIfDue();
				}
			}

			/**
			 * 网络可用时根据发送日期尝试上报数据
			 */
			private void reportIfDue() {
				// Nothing is uploaded until a start date has been recorded.
				if (DateStore.has(context, DateStore.DateKey.StartDate.name())) {
					if (!DateStore.has(context, DateStore.DateKey.LastSendDate.name())) {
						// Nothing in this class resets uploadFailed to false; only setUploadFailed
						// changes it.
						if (uploadFailed) {// 检查上次是否上传失败
							Logger.log(TAG, "立即上报");
							// uploading prevents a second retry from being posted while one is
							// still queued. The flag is cleared after the upload call returns.
							if (!uploading) {
								uploading = true;
								Runnable rebootUploadRunnable = new Runnable() {
									@Override
									public void run() {
										Logger.uploadData(context, true);
										uploading = false;
									}
								};
								mainHandler.post(rebootUploadRunnable);
							}
						}
					} else {
						Thread uploadThread = new Thread(new Runnable() {
							public void run() {
								try {
									Thread.sleep(1000);
									if (ReportStorage.hasPending(context)) {
										Logger.log(TAG, "has data, starting...");
										Logger.uploadData(context, false);
									}
								} catch (Exception e) {
								}
							}
						});// 等待1秒执行上传
						uploadThread.start();
					}
				}
			}

			@Override
			public void onScreenOff(boolean networkIsAvailable, int networkClass) {
			}
		});

	}

	/**
	 * 上传剩余的存储数据(onResume时)
	 * 
	 * @param context
	 */
	private static void uploadPendingData(final Context context) {
		init(context);
		// A null result throws when unboxed in the if below.
		Boolean uploadWhenComplete = SessionStore.shouldUpload(context);
		if (uploadWhenComplete) {
			reportClientData(context, uploadWhenComplete);
		}
	}

	/**
	 * 上传数据
	 * 
	 * @param context
	 */
	public static void upload(Context context) {
		Logger.uploadData(context, true);
	}

	/**
	 * 数据类型
	 */
	public enum DataType {
		/**
		 * The name forms the preference key "DataUploadLevelPage", so renaming it changes which
		 * key is read.
		 */
		Page
	}

	/**
	 * 数据上报层级
	 */
	public enum DataUploadLevel {
		/**
		 * These names are stored as strings and parsed with valueOf in reportPage, so renaming a
		 * constant breaks stored levels.
		 */
		L1,
		L5,
		L9
	}

	/**
	 * 采样计划
	 */
	public enum SamplingPlan {
		A,
		B
	}

	/**
	 * 设置上报策略
	 * 
	 * @param context
	 * @param uploadPolicy
	 *            上报策略，取值0或1
	 */
	@SuppressLint("InlinedApi")
	public static void setDefaultReportPolicy(Context context, int uploadPolicy) {
		init(context);
		context = context.getApplicationContext();
		Logger.log("reportType", uploadPolicy + "");
		// Only 0 and 1 are accepted; any other value changes nothing and stores nothing. Moving
		// from 0 to 1 triggers an upload, and moving from 1 to 0 clears the policy.
		if (uploadPolicy == 0
				|| uploadPolicy == 1) {
			if (uploadPolicy == 1
					&& Logger.reportPolicy(context) == 0) {
				Logger.uploadData(context, false);
			} else if (uploadPolicy == 0
					&& Logger.reportPolicy(context) == 1) {
				Logger.clearPolicy(context);
			}
			PrefStore.put("QH_SDK_ReportPolicy", context, "local_report_policy", Long
					.valueOf(uploadPolicy));
		}
	}

	/**
	 * 是否输出运行log.
	 * 
	 * @param loggingEnabled
	 */
	public static void setLoggingEnabled(boolean loggingEnabled) {
		QHStatAgent.loggingEnabled = loggingEnabled;
	}

	/**
	 * 设置 渠道
	 * 
	 * @param context
	 * @param channelId
	 */
	public static void setChannel(Context context, String channelId) {
		channel = channelId;
	}

	/**
	 * 设置标签
	 * 
	 * @param context
	 * @param tag
	 */
	public static void setTags(Context context, final String tag) {
		final Context appContext = context.getApplicationContext();
		// The write happens later on the main queue. It appears as "tag" in the client data only
		// when bit 8 is on or getAll is true.
		Runnable tagRunnable = new Runnable() {
			public void run() {
				PrefStore.put(appContext, "tag", tag);
			}
		};
		mainHandler.post(tagRunnable);
	}

	/**
	 * 设置上传失败状态
	 * 
	 * @param uploadFailed
	 */
	public static void setUploadFailed(boolean uploadFailed) {
		QHStatAgent.uploadFailed = uploadFailed;
	}

	/**
	 * 设置用户ID
	 * 
	 * @param context
	 * @param uid
	 */
	public static void setUserId(Context context, final String uid) {
		final Context appContext = context.getApplicationContext();
		Runnable uidRunnable = new Runnable() {
			public void run() {
				PrefStore.put(appContext, "uid", uid);
			}
		};
		mainHandler.post(uidRunnable);
	}

	/**
	 * 保活反馈：注册网络监听，满足条件时启动保活服务，只注册一次
	 * 
	 * @param context
	 */
	public static void survivalFeedback(final Context context) {
		final Context appContext = context.getApplicationContext();
		
		Logger.log("survivalFeedback", "registed=" + survivalRegistered);
		// The flag is set only after registering, so one listener serves all later calls.
		if (!survivalRegistered) {
			NetworkMonitor.register(appContext, new NetworkMonitor.NetworkMonitorListener() {

				@Override
				public void onConnectivityChanged(boolean networkIsAvailable, int networkClass) {
					Logger.log("survivalFeedback", "onConnectivityChanged:networkIsAvailable=" + networkIsAvailable + ",networkClass=" + networkClass);
					handleNetworkChange(networkIsAvailable, networkClass);
				}

				@Override
				public void onScreenOn(boolean networkIsAvailable, int networkClass) {
					Logger.log("survivalFeedback", "onScreenOn:networkIsAvailable=" + networkIsAvailable + ",networkClass=" + networkClass);
					handleNetworkChange(networkIsAvailable, networkClass);
				}

				@Override
				public void onScreenOff(boolean networkIsAvailable, int networkClass) {
				}

				/**
				 * 根据网络状态和发送记录决定是否启动保活服务
				 * 
				 * @param networkIsAvailable
				 * @param networkClass
				 */
				private void handleNetworkChange(boolean networkIsAvailable, int networkClass) {
					Logger.log("survivalFeedback", "当前网络名称：" + networkClass + ",networkIsAvailable:" + networkIsAvailable);
					try {
						// In debug mode the service starts on every callback, whatever dates are
						// recorded.
						if (QHConfig.isDebugMode(context.getApplicationContext())) {// 调试模式
							Logger.log("survivalFeedback", "当前开启了调试模式");
							startSurvivalService(appContext);
						} else {
							// For network class -101 only the absence of a send date is checked.
							// For any other class the send interval must also be due.
							if (networkClass == -101) {
								if (!hasSurvivalSendDate(appContext)) {
									startSurvivalService(appContext);
								}
							} else {
								if (shouldSendSurvival(appContext)) {
									if (!hasSurvivalSendDate(appContext)) {
										startSurvivalService(appContext);
									}
								}
							}
						}
					} catch (Exception e) {
						Logger.log(TAG, "", e);
					}
				}

			});
			survivalRegistered = true;
		}
	}

}
