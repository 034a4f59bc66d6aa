/*
 * Receiver for two in-app actions. A notify action carries an encoded push payload for a target
 * package; if the target is this app, the payload is decoded, parsed and, if asked, checked for
 * repeats by checksum after a random delay. It is then shown as a notification or alert, or
 * broadcast again to the app as a message with an arrival report. A local action carries a typed
 * command: status toast, alias or tags, click and download stats, recording a finished download as
 * pending, and throttled start and start-by events. Every failure, including a null bundle, is
 * caught and logged.
 */
package com.qihoo.psdk.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.qihoo.psdk.AliasTagManager;
import com.qihoo.psdk.ConfigReader;
import com.qihoo.psdk.EventQueue;
import com.qihoo.psdk.SessionManager;
import com.qihoo.psdk.StatEvent;
import com.qihoo.psdk.StatsReporter;
import com.qihoo.psdk.SystemChecks;
import com.qihoo.psdk.util.AlertNotifier;
import com.qihoo.psdk.util.CommonUtils;
import com.qihoo.psdk.util.Logger;

import java.util.Date;
import java.util.HashMap;
import java.util.Random;

public class QLocalReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			Bundle bundle = intent.getExtras();
			String info = null;
			Logger.log("QLocalReceiver", "action: " + action);

			if ("com.qihoo.psdk.action.notify".equals(action)) {
				String targetPack = bundle.getString("targetPack");
				Logger.log("QLocalReceiver", "Notify targetPack: " + targetPack);
				
				// Payloads addressed to any other package are ignored by this receiver.
				if (context.getPackageName().equals(targetPack)) {
					String payload = bundle.getString("payload");
					Logger.log("QLocalReceiver", "Encode payload: " + payload);
					payload = CommonUtils.decode(payload);
					Logger.log("QLocalReceiver", "Decode payload: " + payload);
					
					PushMessage pushMsg = new PushMessage(payload);
					if (pushMsg.isValid()) {
						Logger.log("QLocalReceiver", "checkRepeat: " + pushMsg.checkRepeat);
						if (pushMsg.checkRepeat) {
							int delay = 0;
							
							try {
								Random random = new Random();
								// nextInt() % 2000 lies in -1999..1999, and a negative value is
								// negated into 0..1999, so the sleep below lasts 100 to 2099 ms;
								// for example -750 becomes 750 and sleeps 850 ms.
								delay = random.nextInt() % 2000;
								if(delay < 0)
									delay = -delay;
							} catch(Exception e) {
								Logger.log("QLocalReceiver", e);
							}
							// The random sleep comes before the checksum lookup, so receivers that
							// handle the same payload reach SystemChecks.isRepeated at staggered
							// times.
							Thread.sleep(delay + 100);
							String msgSum = CommonUtils.checksum(pushMsg.payload);
							boolean bRepeat = SystemChecks.isRepeated(context, msgSum);
							Logger.log("QLocalReceiver", "randDelay:" + delay + ", msgSum: " + msgSum + ", bRepeat: " + bRepeat);
							
							// A payload whose checksum was already seen stops here, and no
							// notification, alert or message follows.
							if (bRepeat)
								return;
						}
						
						// Notifications and alerts need notifying to be allowed unless the message
						// is forced; a notification that is not allowed fails the later tests too,
						// since its type is not "message", and nothing is shown.
						if ("notification".equals(pushMsg.type)
								&& (SystemChecks.isNotifyAllowed(context) || pushMsg.force)) {
							NotificationHelper.show(
									context, pushMsg, payload);
						} else if ("alert".equals(pushMsg.type)
								&& (SystemChecks.isNotifyAllowed(context) || pushMsg.force)) {
							AlertNotifier.show(context, pushMsg, payload);
						} else if ("message".equals(pushMsg.type)) {
								// Only the message's payload field is forwarded, and the broadcast
								// is limited to this app's package.
								Intent msgIntent = new Intent();
							
								msgIntent.setAction("com.qihoo.psdk.app.msg");
								msgIntent.putExtra("payload", pushMsg.payload);
								msgIntent.setPackage(context.getPackageName());
								context.sendBroadcast(msgIntent);

							// Report message SDK arrived
							String msgId = CommonUtils.checksum(payload);
							// The arrival msgId is the checksum of the whole decoded payload,
							// while the repeat check above used pushMsg.payload.
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("msgId", msgId);
							params.put("custom", "1");
							StatsReporter.report("arrived", params);
						}
					}
				}
			} else if ("com.qihoo.psdk.action.local".equals(action)) {
				String type = bundle.getString("type");
				info = bundle.getString("data");
				String targetPack = bundle.getString("targetPack");
				Logger.log("QLocalReceiver", "type: " + type + ", data: " + info + ", targetPack: "
						+ targetPack);
				// Local commands are acted on only when targetPack names this app.
				if (context.getPackageName().equals(targetPack)) {
					if("get_status".equals(type)){
						Toast.makeText(context, RemoteServiceConnection.getStatus(), Toast.LENGTH_LONG).show();
					} else if("set_alias".equals(type)){
						AliasTagManager.setAlias(info);
					} else if("set_tags".equals(type)){
						AliasTagManager.setTags(info);
					} else if("notify_click".equals(type)){
						HashMap<String, String> params  = new HashMap<String, String>();
						params.put("msgId", info);
						StatsReporter.report("click", params);
					} else if("down_start".equals(type)){
						HashMap<String, String> params  = new HashMap<String, String>();
						params.put("msgId", info);
						StatsReporter.report("downstart", params);
					} else if("down_finish".equals(type)){
						HashMap<String, String> params  = new HashMap<String, String>();
						params.put("msgId", info);
						StatsReporter.report("downfinish", params);
						String appPackName = bundle.getString("appPackName");
						int appVersionCode = bundle.getInt("appVersionCode");
						
						int i;
						boolean bFound = false;
						// A linear scan of the shared SessionManager.pendingApps by package name
						// keeps one entry per package; an existing entry is left as it is, even if
						// its msgId or versionCode differ.
						for (i = 0; i < SessionManager.pendingApps.size(); i++) {
							if(SessionManager.pendingApps.get(i).appPackName.equals(appPackName)){
								bFound = true;
								break;
							}
						}
						
						if(!bFound) {
							PendingAppInfo pendingApp = new PendingAppInfo();
							pendingApp.msgId = info;
							pendingApp.appPackName = appPackName;
							pendingApp.versionCode = appVersionCode;
							SessionManager.pendingApps.add(pendingApp);
						}
					} else if("app_start".equals(type)){
						/*
						 * Record app start time. If more than 30 minutes have
						 * passed since the previous start, it's a new session.
						 */
						String qhId = "";
						// lastAppStartTime starts at 0, so the first start is always reported. A
						// skipped start does not move the timestamp, so the window counts from the
						// last reported start: with starts at t, t+20 min and t+31 min, only t and
						// t+31 min are reported.
						long thisStartMillis = (new Date()).getTime();
						if(thisStartMillis - lastAppStartTime > 1800000L){
							lastAppStartTime = thisStartMillis;
							qhId = CommonUtils.buildQhId(context,
									ConfigReader.getString(context, "QHOPENSDK_APPID", null),
									CommonUtils.getChannel(context));

							// Report startup event
							EventQueue.enqueueFrom(new StatEvent("start", null), qhId);
						}
					} else if("start_by".equals(type)){
						/*
						 * Record the start-by time. If more than 15 minutes have
						 * passed since the previous start-by event, report it again.
						 */
						String qhId = "";
						long thisStartMillis = (new Date()).getTime();
						// The event name is "starby_" followed by the data extra, so data "3"
						// gives "starby_3"; a missing extra gives "starby_null" through string
						// concatenation.
						String eventName = "starby_";
						eventName += bundle.getString("data");
						Logger.log("QLocalReceiver", "qhId: " + eventName);
						
						// The 900000 ms window is shared by all start-by events whatever their
						// name, so a different start reason within 15 minutes of the last reported
						// one is also dropped.
						if(thisStartMillis - lastStartByTime > 900000L){
							lastStartByTime = thisStartMillis;
							
							qhId = CommonUtils.buildQhId(context,
									ConfigReader.getString(context, "QHOPENSDK_APPID", null),
									CommonUtils.getChannel(context));

							// Fire startup reason event 2 s later, without holding up the main thread
							final String startByEvent = eventName;
							final String startByQhId = qhId;
							// The final copies let the anonymous Runnable capture the values. new
							// Handler() needs a Looper on the calling thread, which the main
							// thread has when a receiver is registered without a handler.
							new Handler().postDelayed(new Runnable() {
								public void run() {
									EventQueue.enqueueFrom(new StatEvent(startByEvent, null), startByQhId);
								}
							}, 2000);
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.log("QLocalReceiver", e);
		} catch (Error e) {
			Logger.log("QLocalReceiver", e);
		}
	}
	
	/**
	 * Previous startup ms
	 */
	private static long lastAppStartTime = 0;
	/**
	 * Previous ms when app starts by something else
	 */
	private static long lastStartByTime = 0;
}
