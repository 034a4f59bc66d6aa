/*
 * Wraps the channel name in a Channel object built once in the constructor, so every getChannel
 * call on one ApkInfo returns the same instance.
 */
package com.fentenix.utils;

/** What DeviceInfo reads of the installed APK: its channel. */
public class ApkInfo {

    private final Channel channel;

    public ApkInfo(String channel) {
        this.channel = new Channel(channel);
    }

    public Channel getChannel() {
        return channel;
    }

    public static class Channel {

        private final String name;

        /**
         * Package-private, so only code in this package can make a Channel.
         */
        Channel(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
