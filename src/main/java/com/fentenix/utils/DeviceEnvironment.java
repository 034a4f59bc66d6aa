/*
 * Answers network and app questions for DeviceInfo, fetching DeviceInfo's context afresh on every
 * call, so that context has to be in place before any method here is used. Both connectivity
 * checks share active(), which counts a network only when it exists and is connected. The app key
 * and channel come from AppInfo, and the IP lookup walks the device's network interfaces.
 */
package com.fentenix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fentenix.DeviceInfo;
import com.qihoo.gamecenter.sdk.common.AppInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The network and app facts DeviceInfo reads, for the context DeviceInfo holds: whether the
 * network is up and on mobile data, the app key, the APK's info and the mobile network's IP.
 */
public class DeviceEnvironment {

    public static final DeviceEnvironment INSTANCE = new DeviceEnvironment();

    public final MobileNetwork mobileNetwork = new MobileNetwork();

    private static Context context() {
        return DeviceInfo.getInstance().getContext();
    }

    /**
     * Returns null when the system has no ConnectivityManager, no active network, or one that is
     * not yet connected, so both callers read null as offline.
     */
    private static NetworkInfo active() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    public boolean isNetworkConnected() {
        return active() != null;
    }

    public boolean isMobileNetwork() {
        NetworkInfo info = active();
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public String getAppKey() {
        return AppInfo.getAppKey(context());
    }

    /**
     * Builds a new ApkInfo on each call, reading the channel again.
     */
    public ApkInfo getApkInfo() {
        return new ApkInfo(AppInfo.getChannel(context()));
    }

    /** The mobile network. */
    public static class MobileNetwork {

        /** The IPv4 address of the first interface that is up and is neither loopback nor wlan0. */
        public String getIpAddress() {
            try {
                // Interfaces and their addresses are taken in the order the system lists them, so
                // the first IPv4 match wins and IPv6 addresses are passed over.
                for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    if (intf.isUp() && !intf.isLoopback() && !"wlan0".equals(intf.getDisplayName())) {
                        for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                            if (addr instanceof Inet4Address) {
                                return addr.getHostAddress();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while listing interfaces is logged and ends in the empty result
                // below, as does finding no match.
                DeviceInfoLog.error("get mobile ip fail " + e);
            }
            return "";
        }
    }
}
