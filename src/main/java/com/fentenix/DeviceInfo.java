/*
 * Keeps one shared instance that collects device and app identifiers and fronts a few Context
 * calls. A caller must pass a Context to setContext first; until then, the service, receiver and
 * Android ID lookups return null or "". The device id, model, OS version and Wi-Fi IP are stored
 * in fields after their first lookup, so later calls return the stored value. Network state, app
 * key and APK channel come from DeviceEnvironment.INSTANCE.
 */
package com.fentenix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fentenix.utils.ApkInfo;
import com.fentenix.utils.DeviceEnvironment;
import com.fentenix.utils.DeviceInfoLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

public class DeviceInfo {

    public static final String TAG = DeviceInfo.class.getSimpleName();

    public int errorCode = 0;

    public String channelId = "";

    public String packageName = "";

    private String deviceId;

    private String model;

    private String osVersion;

    private String ipAddress;

    private Context context;

    /**
     * Volatile so a thread that reads the field outside the lock sees a fully constructed object.
     */
    private static volatile DeviceInfo instance;

    public static DeviceInfo getInstance() {
        // Double-checked locking: the unsynchronized check skips the lock once the instance
        // exists, and the second check stops two racing threads from each creating one.
        if (null == instance) {
            synchronized (DeviceInfo.class) {
                if (null == instance) {
                    instance = new DeviceInfo();
                }
            }
        }
        return instance;
    }

    public final Intent registerReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        if (null != context)
            return context.registerReceiver(receiver, intentFilter);
        else
            return null;
    }

    public final Object getSystemService(String name) {
        if (null != context)
            return context.getSystemService(name);
        else
            return null;
    }

    public final void setContext(Context context) {
        // Only the application context is kept, so the long-lived singleton does not hold an
        // Activity; a null argument throws here.
        this.context = context.getApplicationContext();
    }

    public final Context getContext() {
        return context;
    }

    public final void setChannelId(String cid) {
        this.channelId = cid;
    }

    /**
     * Looks for the interface whose display name is "wlan0" and returns its first IPv4 address,
     * skipping IPv6 ones. A found address is stored and returned on every later call, even after
     * the network changes. When nothing is found or enumeration fails, null is returned and
     * nothing is stored, so the next call scans again.
     */
    private String getWlanIpAddress() {
        if (this.ipAddress != null) {
            return this.ipAddress;
        }
        String result = null;
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (intf.getDisplayName().equals("wlan0")) {
                    List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                    for (InetAddress addr : addrs) {
                        if (addr instanceof Inet4Address) {
                            result = addr.getHostAddress();
                            this.ipAddress = result;
                            return result;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            Log.e(TAG, "getHardwareAddress fail", e);
            return null;
        }
        return result;
    }

    public final String getDeviceId() {
        if (null != this.deviceId)
            return this.deviceId;
        // Without a context, getSystemService returns null, the next call throws, and "N/A" is
        // stored.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        try {
            this.deviceId = telephonyManager.getDeviceId();
        } catch (Exception e) {
            // The fallback is stored in the field, so a failed lookup is never retried.
            this.deviceId = "N/A";
            DeviceInfoLog.error("get device id fail" + e.toString());
        }
        return this.deviceId;
    }

    public final String getIpAddress() {
        // Returns "" when there is no connection. A non-mobile connection uses the wlan0 scan, and
        // a mobile one asks DeviceEnvironment's mobileNetwork.
        if (DeviceEnvironment.INSTANCE.isNetworkConnected()) {
            if (!DeviceEnvironment.INSTANCE.isMobileNetwork())
                return this.getWlanIpAddress();
            else
                return DeviceEnvironment.INSTANCE.mobileNetwork.getIpAddress();
        }
        return "";
    }

    public static String getAppKey() {
        return DeviceEnvironment.INSTANCE.getAppKey();
    }

    public static String getAppChannel() {
        ApkInfo apkInfo = DeviceEnvironment.INSTANCE.getApkInfo();
        // With no APK info, the channel is "".
        if (null == apkInfo)
            return "";
        return apkInfo.getChannel().getName();
    }

    public final String getModel() {
        if (this.model != null) {
            return this.model;
        }
        this.model = android.os.Build.MODEL;
        return this.model;
    }

    public final String getOsVersion() {
        if (this.osVersion != null) {
            return this.osVersion;
        }
        this.osVersion = android.os.Build.VERSION.RELEASE;
        return this.osVersion;
    }

    public final String getAndroidId() {
        if (this.context != null) {
            // Not stored; each call queries the content resolver, and a missing value becomes "".
            String androidId = Settings.System.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return androidId == null ? "" : androidId;
        }
        return "";
    }
}
