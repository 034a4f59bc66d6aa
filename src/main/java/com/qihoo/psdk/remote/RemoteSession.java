/*
 * Keeps one static TCP connection to the push server and the table of apps routed over it.
 * runLongConnection connects and then blocks in a read loop that decodes framed server packets.
 * Push batches are broadcast to the owning package and acknowledged, and register and unregister
 * replies update the route table. sendRegister, sendHeartbeat and sendUnregister run on callers'
 * threads and write through writePacket, sharing the same socket and stream fields with the
 * reader. A null outputStream is the only disconnected signal, and any failed write or
 * resetConnection closes all three fields, which also ends the reader's blocking read.
 */
package com.qihoo.psdk.remote;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.psdk.util.CommonUtils;
import com.qihoo.psdk.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class RemoteSession {
    /**
     * The socket and both streams are assigned together by runLongConnection and cleared together
     * by every close path, while senders test only outputStream.
     */
    private static Socket socket = null;
    private static DataInputStream inputStream = null;
    private static OutputStream outputStream = null;
    // Registers come from callers' threads while the connection thread reads and removes routes.
    protected static Map<String, AppRoute> routes = Collections.synchronizedMap(new HashMap<String, AppRoute>());
    /**
     * Counter shown in the loopTag log separators, reset to zero on each new connection.
     */
    private static int loopNum = 0;
    /**
     * Wall-clock milliseconds of the most recent frame handled by the read loop, whatever its op.
     */
    protected static long lastHeartbeatTime = 0L;
    /**
     * Time of the last register attempt that passed the throttle in sendRegister.
     */
    private static long lastRegisterTime = 0L;

    /**
     * Marks every route unregistered at the start of each connection, so apps must register again
     * on the new socket before sendHeartbeat accepts them. Iterating a synchronizedMap view needs
     * the map's own lock held, which is why the loop sits inside synchronized (routes).
     */
    protected static void resetRouteStates() {
        Set<Map.Entry<String, AppRoute>> entries = routes.entrySet();
        synchronized (routes) {
            for (Map.Entry<String, AppRoute> entry : entries) {
                entry.getValue().registered = false;
                entry.getValue().registerTime = "";
            }
        }
    }

    /**
     * Runs one connection from connect to close on the calling thread and returns only after the
     * socket is gone. Any exception or Error ends the session and is logged, and the finally block
     * closes whatever fields are still set, so reconnecting means calling it again.
     */
    protected static void runLongConnection(Context context) {
        try {
            Logger.debug("QRemoteSession", "Start  socket: " + RemoteConfig.getHost() + ":" + RemoteConfig.getPort() + ", ts: " + CommonUtils.getTimestamp());
            resetRouteStates();
            InetAddress address = InetAddress.getByName(RemoteConfig.getHost());
            socket = new Socket();
            // Connecting waits at most 60 seconds, and reads then block for up to one hour, after
            // which a SocketTimeoutException ends the session.
            socket.connect(new InetSocketAddress(address, RemoteConfig.getPort()), 60000);
            socket.setSoTimeout(3600000);
            inputStream = new DataInputStream(socket.getInputStream());
            outputStream = socket.getOutputStream();
            Logger.debug("QRemoteSession", "Finish socket: " + RemoteConfig.getHost() + ":" + RemoteConfig.getPort() + ", ts: " + CommonUtils.getTimestamp());
            loopNum = 0;
            // Each pass reads one frame: a 2-byte magic, a 2-byte op, then an op-specific body.
            // Closing the socket from another thread makes the blocked read throw, which leaves
            // the loop through the catch.
            while (socket != null && inputStream != null) {
                byte[] magicA = new byte[2];
                inputStream.readFully(magicA);
                // the leading magic value is read but not used
                ByteUtils.toShort(magicA, 0);

                byte[] opA = new byte[2];
                inputStream.readFully(opA);
                short op = ByteUtils.toShort(opA, 0);
                if (3 == op) {
                    Logger.debug("QRemoteSession", loopTag());
                }
                Logger.debug("QRemoteSession", "op: " + PacketBuilder.opName(op));
                // Op 3 is a push batch made of a 2-byte payload length, the ack token, a 4-byte
                // data length and then packed records. A payload length of zero or less stops
                // reading the frame there, with no data length and no ack.
                if (3 == op) {
                    byte[] payloadLengthA = new byte[2];
                    inputStream.readFully(payloadLengthA);
                    short payloadLength = ByteUtils.toShort(payloadLengthA, 0);
                    Logger.debug("QRemoteSession", "pl: " + payloadLength);
                    if (payloadLength > 0) {
                        byte[] payloadA = new byte[payloadLength];
                        inputStream.readFully(payloadA);
                        String payload = new String(payloadA);
                        Logger.debug("QRemoteSession", "ack: " + payload);

                        byte[] dataLengthA = new byte[4];
                        inputStream.readFully(dataLengthA);
                        int dataLength = ByteUtils.toInt(dataLengthA, 0);
                        Logger.debug("QRemoteSession", "dl: " + dataLength);
                        Vector<PushMessage> pushMessages = new Vector<PushMessage>();
                        // Each record is an 8-byte id, a 4-byte app id and a 4-byte message
                        // length, followed by the message. For example, a dataLength of 30 holds
                        // one record with a 14-byte message: the header moves offset to 16, the
                        // message moves it to 30, and the loop stops.
                        if (dataLength > 0) {
                            byte[] data = readBytes(inputStream, dataLength);
                            int offset = 0;
                            while (offset < dataLength) {
                                // Fewer than 16 remaining bytes cannot hold a record header, so a
                                // malformed batch throws and drops the connection instead of
                                // reading past the data.
                                if (dataLength - offset < 16) {
                                    throw new IOException("Truncated push message header");
                                }
                                PushMessage pushMessage = new PushMessage();
                                byte[] trackIdA = new byte[8];
                                for (int i = 0; i < 8; i++) {
                                    trackIdA[i] = data[offset++];
                                }
                                pushMessage.id = ByteUtils.toInt(trackIdA, 0);
                                byte[] appidA = new byte[4];
                                for (int i = 0; i < 4; i++) {
                                    appidA[i] = data[offset++];
                                }
                                // The app id is kept as the decimal string of the 4-byte value so
                                // it can be looked up in routes, which is keyed by string.
                                pushMessage.appId = "" + ByteUtils.toInt(appidA, 0);
                                byte[] messageLengthA = new byte[4];
                                for (int i = 0; i < 4; i++) {
                                    messageLengthA[i] = data[offset++];
                                }
                                pushMessage.messageLength = ByteUtils.toInt(messageLengthA, 0);
                                // With a dataLength of 30 and an offset of 16, any message length
                                // above 14 or below 0 throws here.
                                if (pushMessage.messageLength < 0 || pushMessage.messageLength > dataLength - offset) {
                                    throw new IOException("Invalid push message length: " + pushMessage.messageLength);
                                }
                                byte[] message = new byte[pushMessage.messageLength];
                                for (int i = 0; i < pushMessage.messageLength; i++) {
                                    message[i] = data[offset++];
                                }
                                pushMessage.message = new String(message);
                                pushMessages.add(pushMessage);
                                Logger.debug("QRemoteSession", "----------------");
                                Logger.debug("QRemoteSession", "id: " + pushMessage.id);
                                Logger.debug("QRemoteSession", "appid: " + pushMessage.appId);
                                Logger.debug("QRemoteSession", "messageLength: " + pushMessage.messageLength);
                                Logger.debug("QRemoteSession", "message: " + pushMessage.message);
                                Logger.debug("QRemoteSession", "dl: " + dataLength + ", offset: " + offset);
                            }
                        }
                        Logger.debug("QRemoteSession", "----------------");
                        // Delivery starts only after the whole batch has parsed, so one bad record
                        // means nothing from that batch is broadcast. Messages for app ids without
                        // a route are skipped silently.
                        for (int i = 0; i < pushMessages.size(); i++) {
                            PushMessage pushMessage = pushMessages.get(i);
                            if (routes.get(pushMessage.appId) == null) {
                                //not found
                                continue;
                            }
                            String packName = routes.get(pushMessage.appId).packName;
                            if (!TextUtils.isEmpty(packName)) {
                                // The broadcast is restricted to the route's package with
                                // setPackage, names the package again in targetPack and carries
                                // the message text in payload.
                                Intent intent = new Intent();
                                intent.setAction("com.qihoo.psdk.action.notify");
                                intent.setPackage(packName);
                                intent.putExtra("targetPack", packName);
                                intent.putExtra("payload", pushMessage.message);
                                context.sendBroadcast(intent);
                            } else {
                                Logger.warn("QRemoteSession", "There's no packName in Route related to the appid " + pushMessage.appId);
                            }
                        }
                        // The ack sends the payload token back through writePacket. If that write
                        // fails the socket is closed and the next read in this loop fails.
                        if (!TextUtils.isEmpty(payload)) {
                            Logger.debug("QRemoteSession", "op: " + PacketBuilder.opName(4));
                            writePacket(PacketBuilder.buildAck(payload));
                        }
                    }
                } else if (1 == op) {

                } else if (6 == op) {
                    // Op 6 is a register reply whose body has two lines, id:<appid> and the
                    // result, in either order. Only a result of r:0 marks the stored route
                    // registered, and bodies with any other line count are ignored.
                    byte[] payloadLengthA = new byte[2];
                    inputStream.readFully(payloadLengthA);
                    short payloadLength = ByteUtils.toShort(payloadLengthA, 0);
                    Logger.debug("QRemoteSession", "pl: " + payloadLength);
                    if (payloadLength > 0) {
                        byte[] payloadA = new byte[payloadLength];
                        inputStream.readFully(payloadA);
                        String payload = new String(payloadA);
                        Logger.debug("QRemoteSession", "body: " + payload);
                        String[] lines = payload.split("\n");
                        if (2 == lines.length) {
                            String appId;
                            String result;
                            if (lines[0].startsWith("id:")) {
                                appId = lines[0];
                                result = lines[1];
                            } else {
                                appId = lines[1];
                                result = lines[0];
                            }
                            appId = appId.replace("id:", "");
                            Logger.debug("QRemoteSession", "appId: " + appId + ", r: " + result);
                            if ("r:0".equals(result)) {
                                // A reply for an app id that is not in routes, such as one already
                                // unregistered, changes nothing.
                                AppRoute appRoute = routes.get(appId);
                                if (appRoute != null) {
                                    Logger.debug("QRemoteSession", "register ok");
                                    appRoute.registered = true;
                                    appRoute.registerTime = CommonUtils.getCurrentTime();
                                }
                            }
                        }
                    }
                } else if (7 == op) {
                    // Op 7 is the unregister reply, with the same two-line body. On r:0 the route
                    // is cleared and removed, so later pushes for that app id are skipped.
                    byte[] payloadLengthA = new byte[2];
                    inputStream.readFully(payloadLengthA);
                    short payloadLength = ByteUtils.toShort(payloadLengthA, 0);
                    Logger.debug("QRemoteSession", "pl: " + payloadLength);
                    if (payloadLength > 0) {
                        byte[] payloadA = new byte[payloadLength];
                        inputStream.readFully(payloadA);
                        String payload = new String(payloadA);
                        Logger.debug("QRemoteSession", "body: " + payload);
                        String[] lines = payload.split("\n");
                        if (2 == lines.length) {
                            String appId;
                            String result;
                            if (lines[0].startsWith("id:")) {
                                appId = lines[0];
                                result = lines[1];
                            } else {
                                appId = lines[1];
                                result = lines[0];
                            }
                            appId = appId.replace("id:", "");
                            Logger.debug("QRemoteSession", "appId: " + appId + ", r: " + result);
                            if ("r:0".equals(result)) {
                                AppRoute appRoute = routes.get(appId);
                                if (appRoute != null) {
                                    Logger.debug("QRemoteSession", "unregister ok");
                                    appRoute.registered = false;
                                    appRoute.registerTime = "";
                                    routes.remove(appId);
                                }
                            }
                        }
                    }
                }
                // Updated after every frame, including op 1 and any op not listed above.
                lastHeartbeatTime = new Date().getTime();
                Logger.debug("QRemoteSession", "---------");
            }
            socket.close();
            socket = null;
            inputStream.close();
            inputStream = null;
            outputStream.close();
            outputStream = null;
        } catch (Exception ex) {
            Logger.error("QRemoteSession", ex.toString() + " in initLongConnect! ts: " + CommonUtils.getTimestamp());
            Logger.logThrowable("QRemoteSession", ex);
        } catch (Error e) {
            Logger.error("QRemoteSession", e.toString() + " in initLongConnect! ts: " + CommonUtils.getTimestamp());
            Logger.logThrowable("QRemoteSession", e);
        } finally {
            try {
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
                if (outputStream != null) {
                    outputStream.close();
                    outputStream = null;
                }
            } catch (Exception ex) {
                Logger.logThrowable("QRemoteSession", ex);
            }
        }
    }

    /**
     * Writes an unregister packet while connected and returns whether the write succeeded; the
     * route is removed only when the op 7 reply arrives. When disconnected it calls
     * RemoteServiceStarter.start and returns false.
     */
    public static boolean sendUnregister(Context context, String packName, String appId) {
        boolean ret = false;
        try {
            if (outputStream != null) {
                Logger.debug("QRemoteSession", loopTag());
                Logger.debug("QRemoteSession", "op: " + PacketBuilder.opName(5));
                ret = RemoteSession.writePacket(PacketBuilder.buildUnregister(packName, appId));
            } else {
                RemoteServiceStarter.start(context);
                ret = false;
            }
        } catch (Exception ex) {
            Logger.debug("QRemoteSession", "ts: " + CommonUtils.getTimestamp() + ", Exception  in sendUnreg!");
            Logger.logThrowable("QRemoteSession", ex);
        }
        return ret;
    }

    /**
     * Returns true only for a route that is present and registered on the current connection. Only
     * the package running this code writes an actual heartbeat packet, while other packages just
     * get their route time stamped and true, sharing that single connection's heartbeat.
     */
    public static boolean sendHeartbeat(Context context, String packName, String appId, String cid) {
        try {
            if (outputStream != null) {
                AppRoute value = routes.get(appId);
                if (value != null && value.registered) {
                    value.lastHeartbeatTime = new Date().getTime();
                    if (packName.equals(context.getPackageName())) {
                        Logger.debug("QRemoteSession", loopTag());
                        Logger.debug("QRemoteSession", "op: " + PacketBuilder.opName(0));
                        return RemoteSession.writePacket(PacketBuilder.buildHeartbeat());
                    } else {
                        Logger.debug("QRemoteSession", "op: multiplex heartbeat of " + appId);
                        return true;
                    }
                } else {
                    return false;
                }
            } else {
                RemoteServiceStarter.start(context);
                return false;
            }
        } catch (Exception ex) {
            Logger.debug("QRemoteSession", "ts: " + CommonUtils.getTimestamp() + ", Exception  in sendHeartbeat!");
            Logger.logThrowable("QRemoteSession", ex);
            return false;
        }
    }

    /**
     * Synchronized on the class like writePacket, so register attempts and all writes are
     * serialized. The route is stored, or reset to unregistered, before the packet is sent, so the
     * op 6 reply can find it by app id.
     */
    public static synchronized boolean sendRegister(Context context, String packName, String appId, String appKey, String cid) {
        boolean ret = false;
        try {
            // don't register too frequently
            long currentTime = new Date().getTime();
            // Attempts within 2 ms of the last passing one return false without writing. The time
            // is recorded before the connection check, so an attempt made while disconnected also
            // counts.
            if ((currentTime - lastRegisterTime) >= 2) {
                lastRegisterTime = currentTime;

                if (outputStream != null) {
                    AppRoute value = routes.get(appId);
                    if (value == null) {
                        AppRoute appRoute = new AppRoute(packName, new Date().getTime(), appKey);
                        routes.put(appId, appRoute);
                    } else {
                        value.lastHeartbeatTime = new Date().getTime();
                        value.registered = false;
                    }
                    Logger.debug("QRemoteSession", loopTag());
                    Logger.debug("QRemoteSession", "op: " + PacketBuilder.opName(2));
                    ret = RemoteSession.writePacket(PacketBuilder.buildRegister(appKey, packName, cid));
                } else {
                    RemoteServiceStarter.start(context);
                    ret = false;
                }
            } else {
                Logger.debug("QRemoteSession", "frequently register...");
            }
        } catch (Exception ex) {
            Logger.debug("QRemoteSession", "ts: " + CommonUtils.getTimestamp() + ", Exception  in sendRegister!");
            Logger.logThrowable("QRemoteSession", ex);
        }
        return ret;
    }

    /**
     * Used by every sender and by the reader's ack. Any failure, including a null stream after a
     * disconnect, closes the socket and streams, so isConnected turns false and the blocked reader
     * exits.
     */
    public synchronized static boolean writePacket(byte[] packet) {
        boolean ret = false;
        try {
            outputStream.write(packet);
            outputStream.flush();
            ret = true;
        } catch (Exception ex) {
            Logger.logThrowable("QRemoteSession", ex);
        } catch (Error e) {
            Logger.logThrowable("QRemoteSession", e);
        } finally {
            // a failed write drops the connection
            if (!ret) {
                try {
                    if (socket != null) {
                        socket.close();
                        socket = null;
                    }
                    if (inputStream != null) {
                        inputStream.close();
                        inputStream = null;
                    }
                    if (outputStream != null) {
                        outputStream.close();
                        outputStream = null;
                    }
                } catch (Exception ex) {
                    Logger.logThrowable("QRemoteSession", ex);
                }
            }
        }
        return ret;
    }

    /**
     * Closes and nulls all three fields from any thread, after which the reader thread's pending
     * read fails and runLongConnection returns.
     */
    public static void resetConnection() {
        try {
            Logger.warn("QRemoteSession", "Reset the connect...");
            if (socket != null) {
                socket.close();
                socket = null;
            }
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
        } catch (Exception ex) {
            Logger.logThrowable("QRemoteSession", ex);
        }
    }

    /**
     * A non-null outputStream is the connected flag, and it is assigned only after connect
     * succeeds.
     */
    public static boolean isConnected() {
        return outputStream != null;
    }

    /**
     * Pre-increments, so the first tag after connecting shows 1.
     */
    private static String loopTag() {
        return "\n*********loopNum: " + (++loopNum) + "*********";
    }

    /**
     * Reads exactly length bytes, taking up to 8192 per read, for example 8192, 8192 and 3616 for
     * 20000. The buffer grows as data arrives, so a large declared length is not allocated up
     * front. A short read just loops, and end of stream throws EOFException.
     */
    private static byte[] readBytes(DataInputStream in, int length) throws IOException {
        byte[] chunk = new byte[8192];
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(length, chunk.length));
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0) {
                throw new EOFException();
            }
            buffer.write(chunk, 0, n);
            remaining -= n;
        }
        return buffer.toByteArray();
    }
}
