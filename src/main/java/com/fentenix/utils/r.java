package com.fentenix.utils;

/** What DeviceInfo reads of the installed APK: b() its channel, whose a() is the channel's name. */
public class r {

    private final Channel channel;

    public r(String channel) {
        this.channel = new Channel(channel);
    }

    public Channel b() {
        return channel;
    }

    public static class Channel {

        private final String name;

        Channel(String name) {
            this.name = name;
        }

        public String a() {
            return name;
        }
    }
}
