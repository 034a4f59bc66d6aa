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
 * The network and app facts DeviceInfo reads, for the context DeviceInfo holds. The short names
 * are the ones DeviceInfo calls: a() network up, d() on mobile data, b() the app key, f() the
 * APK's info, a_2.b() the mobile network's IP.
 */
public class h {

    public static final h a = new h();

    public final MobileNetwork a_2 = new MobileNetwork();

    private static Context context() {
        return DeviceInfo.getInstance().getContext();
    }

    private static NetworkInfo active() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    public boolean a() {
        return active() != null;
    }

    public boolean d() {
        NetworkInfo info = active();
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public String b() {
        return AppInfo.getAppKey(context());
    }

    public r f() {
        return new r(AppInfo.getChannel(context()));
    }

    /** The mobile network. */
    public static class MobileNetwork {

        /** The IPv4 address of the first interface that is up and is neither loopback nor wlan0. */
        public String b() {
            try {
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
                k.c("get mobile ip fail " + e);
            }
            return "";
        }
    }
}
