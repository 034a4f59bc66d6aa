/*
 * Opens a room's chat socket and hands it to MiopReadThread, which does the authentication and the
 * reading. The channel is made non-blocking and registered for reads on a new selector before the
 * thread starts. The thread then owns channel and selector until close() stops it.
 */
package com.qihoo.gamecenter.sdk.wukong.net;

import com.qihoo.gamecenter.sdk.wukong.utils.WukongLog;

import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

/**
 * The chat connection of a live room: it opens the socket to the chat server and hands it to a
 * MiopReadThread, which authenticates, keeps it alive and reads the messages.
 */
public class MiopClient {

    /** Told of chat events: 3 with a message, 2 when the connection closed. */
    public interface MiopCallback {
        void onEvent(int event, LiveMessage message);
    }

    private MiopReadThread reader;

    /** Connects on the calling thread; false when the server cannot be reached. */
    public boolean connect(String host, int port, String user, String domain, String timestamp, String sign,
            String authType, MiopCallback callback) {
        try {
            // This open blocks until the TCP connection is made or fails; only after that is the
            // channel switched to non-blocking.
            SocketChannel channel = SocketChannel.open(new InetSocketAddress(host, port));
            channel.configureBlocking(false);
            Selector selector = Selector.open();
            channel.register(selector, SelectionKey.OP_READ);
            // The read thread gets the callback, so events arrive on that thread, not the
            // caller's.
            reader = new MiopReadThread(callback);
            reader.start(channel, selector, user, domain, timestamp, sign, authType);
            return true;
        } catch (Exception e) {
            WukongLog.error("MiopClient", host + ":" + port, e);
            return false;
        }
    }

    public void close() {
        if (reader != null) {
            // Stopping the thread is left to MiopReadThread; clearing the field makes a second
            // close() do nothing.
            reader.stop();
            reader = null;
        }
    }
}
