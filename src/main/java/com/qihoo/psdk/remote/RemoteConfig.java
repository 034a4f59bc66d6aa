/*
 * Holds the push endpoint URLs as static constants and the long-connection host and port as
 * mutable statics. setHost and setPort must run before RemoteSession connects, because it reads
 * both through the getters.
 */
package com.qihoo.psdk.remote;

public class RemoteConfig {
    protected static final String mdUrl = getMdUrl();

    public static final String sendUrl = getSendUrl();

    private static String host = "";
    private static int port = 0;

    public static String getSendUrl() {
        return "http://push-dev.example/api/send";
    }

    public static void setPort(int port) {
        RemoteConfig.port = port;
    }

    public static void setHost(String host) {
        RemoteConfig.host = host;
    }

    public static String getHost() {
        return host;
    }

    public static int getPort() {
        return port;
    }

    private static String getMdUrl() {
        return "http://md.example/?product=mgame&version=1";
    }
}
