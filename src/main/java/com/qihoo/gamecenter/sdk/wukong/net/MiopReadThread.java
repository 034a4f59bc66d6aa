/*
 * Runs a read loop over a SocketChannel on its own thread and decodes a binary frame protocol,
 * using the Selector passed to start to learn when data can be read. start stores the channel,
 * buffers and credentials, launches the thread, writes an authentication frame and schedules a
 * heartbeat frame every 300 ms on a Timer. run drains readable data into readBuffer and appends it
 * to packetBuffer. parseFrames then consumes every complete frame and copies any partial tail back
 * to the front of packetBuffer to wait for the next read. OpCode 3 frames whose payload starts
 * with "ack:" carry a batch of messages: valid ones go to the listener as onEvent(3, LiveMessage),
 * and the payload is echoed back as an opCode 4 frame. End of stream or an I/O error stops the
 * instance, reports onEvent(2, null) and closes the channel and selector; an outside call to stop
 * ends the loop within one 500 ms select timeout.
 */
package com.qihoo.gamecenter.sdk.wukong.net;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import com.qihoo.gamecenter.sdk.wukong.utils.WukongLog;

/**
 * miop中的读线程，用做miop服务器与客户端之间沟通的读写线程
 *
 */
public class MiopReadThread implements Runnable {

    /**
     * miop log tag
     */
    private final String logTag = "WKTVMiopClientReadThreadEx";

    /**
     * socket channel
     */
    private SocketChannel channel;

    /**
     * 当前selector
     */
    private Selector selector;

    /**
     * 读线程开启标志，设置false时，停止线程
     */
    private volatile boolean running = true;

    /**
     * 定时器，用做发送心跳包定时发送
     */
    private Timer timer;

    /**
     * 认证包 u: 字段中 @ 前的用户部分
     */
    private String user;

    /**
     * 认证包 u: 字段中 @ 后的部分
     */
    private String domain;

    /**
     * 时间戳
     */
    private String timestamp;

    /**
     * 签名
     */
    private String sign;

    /**
     * 验证方式
     */
    private String authType;

    /**
     * 从对端服务器读到数据的buffer
     */
    private ByteBuffer readBuffer;

    /**
     * 将从对端读到的数据读到该buffer中，以保证拿到完整的数据包；
     */
    private ByteBuffer packetBuffer;

    /**
     * 向使用者传递接收到的消息、连接关闭事件等.
     */
    private MiopClient.MiopCallback listener = null;

    /**
     *
     * @param listener 回调接口
     *
     */
    public MiopReadThread(MiopClient.MiopCallback listener) {
        // The listener may be null; dispatchMessages and the disconnect path both check for that
        // before calling it.
        this.listener = listener;
    }

    /**
     *
     * 将从对端读到的数据放到buffer中
     *
     */
    private synchronized ByteBuffer appendToBuffer(ByteBuffer src, int len) {

        // packetBuffer holds unparsed bytes in [0, limit). New bytes are written from the old
        // limit onward, and position is reset to 0 so parsing starts at the oldest byte. For
        // example, 3 leftover bytes plus a 10-byte read give position 3 and limit 13, then
        // position 0. Copying from src.array() at index 0 works because run clears readBuffer
        // before every read round.
        this.packetBuffer.position(this.packetBuffer.limit());
        this.packetBuffer.limit(this.packetBuffer.limit() + len);
        this.packetBuffer.put(src.array(), 0, len);
        this.packetBuffer.position(0);
        return packetBuffer;

    }

    /**
     * 对连接收到的数据进行解析，
     * 可以解析opCode为：1, 3, 6, 7, 11, 15
     *
     */
    private void parseFrames(SocketChannel socketChannel, ByteBuffer byteBuffer) {
        // The label lets a failed sub-parse inside the switch leave the whole loop. Since the loop
        // needs more than 4 bytes, a lone 4-byte header is kept until more data arrives.
        frames:
        while (byteBuffer.remaining() > 4) {
            // 包头: 2字节协议版本 + 2字节opCode
            short protocolVer = byteBuffer.getShort();
            short opCode = byteBuffer.getShort();
            System.out.println("opCode == == == " + opCode);
            if (protocolVer == (short) 6) {
                switch (opCode) {
                    // OpCode 1 frames are just the 4-byte header. continue moves on to the next
                    // header from the current position, and the consumed header is dropped by a
                    // later slice or by the leftover copy.
                    case (short) 1:
                        continue;
                    case (short) 3:
                        if (!parseOpCodeMessage(socketChannel, byteBuffer)) {
                            // 数据不完整, 保留从包头开始的数据等待后续读取
                            byteBuffer = byteBuffer.slice();
                            byteBuffer.position(0);
                            break frames;
                        }
                        break;
                    case (short) 6:
                        if (!parseOpCode6Message(byteBuffer)) {
                            // 终止循环
                            break frames;
                        }
                        break;
                    case (short) 7:
                        if (!parseOpCode7Message(byteBuffer)) {
                            // 终止循环
                            break frames;
                        }
                        break;
                    case (short) 11:
                        if (!parseOpCode11Message(byteBuffer)) {
                            // 终止循环
                            break frames;
                        }
                        break;
                    case (short) 15:
                        if (!parseOpCode15Message(byteBuffer)) {
                            // 终止循环
                            break frames;
                        }
                        break;
                }
                // 丢弃已处理的数据
                byteBuffer = byteBuffer.slice();
                byteBuffer.position(0);
            } else {
                break;
            }
        }
        //处理完后，剩余数据
        int remaining = byteBuffer.remaining();

        // The leftover is copied into a fresh array first, because byteBuffer may be a slice
        // sharing packetBuffer's storage, and resetBuffer rewrites that storage in place.
        if (remaining > 0) {
            byte[] remainingBytes = new byte[remaining];
            byteBuffer.get(remainingBytes);
            resetBuffer(remainingBytes);
        } else {
            // With nothing left over, packetBuffer becomes empty (limit 0) and the next read is
            // appended at index 0.
            resetBuffer(null);
        }
    }

    /**
     * The body is a 2-byte signed length followed by that many bytes. When the length field is
     * missing, position moves back 4 bytes; when the payload is short, it moves back 6. Either way
     * it lands on the frame header, so the whole frame is kept for the next read. Because short is
     * signed, lengths of 32768 or more read as negative and return false, which ends the frame
     * loop.
     */
    private boolean parseOpCode6Message(ByteBuffer byteBuffer) {
        if (2 > byteBuffer.remaining()) {
            byteBuffer.position(byteBuffer.position() - 4);
            return false;
        }
        short dataLen = byteBuffer.getShort();
        if (dataLen <= 0) {
            // an empty frame is whole: the frames after it are parsed on
            return dataLen == 0;
        }
        if (dataLen > byteBuffer.remaining()) {
            byteBuffer.position(byteBuffer.position() - 4 - 2);
            return false;
        }
        byte[] dataBytes = new byte[dataLen];
        byteBuffer.get(dataBytes);
        // new String(byte[]) decodes with the platform default charset.
        String result = new String(dataBytes);
        if (result != null) {
            System.out.println("opCode == 6 res = " + result);
        }
        return true;
    }

    /**
     * Same length, rewind and return rules as parseOpCode6Message; the payload is only printed.
     */
    private boolean parseOpCode7Message(ByteBuffer byteBuffer) {
        if (2 > byteBuffer.remaining()) {
            byteBuffer.position(byteBuffer.position() - 4);
            return false;
        }
        short dataLen = byteBuffer.getShort();
        if (dataLen <= 0) {
            // an empty frame is whole: the frames after it are parsed on
            return dataLen == 0;
        }
        if (dataLen > byteBuffer.remaining()) {
            byteBuffer.position(byteBuffer.position() - 4 - 2);
            return false;
        }
        byte[] dataBytes = new byte[dataLen];
        byteBuffer.get(dataBytes);
        String result = new String(dataBytes);
        if (result != null) {
            System.out.println("opCode == 7 res = " + result);
        }
        return true;
    }

    /**
     * Same length, rewind and return rules as parseOpCode6Message; the payload is only printed.
     */
    private boolean parseOpCode11Message(ByteBuffer byteBuffer){
        if (2 > byteBuffer.remaining()) {
            byteBuffer.position(byteBuffer.position() - 4);
            return false;
        }
        short dataLen = byteBuffer.getShort();
        if (dataLen <= 0) {
            // an empty frame is whole: the frames after it are parsed on
            return dataLen == 0;
        }
        if (dataLen > byteBuffer.remaining()) {
            byteBuffer.position(byteBuffer.position() - 4 - 2);
            return false;
        }
        byte[] dataBytes = new byte[dataLen];
        byteBuffer.get(dataBytes);
        String result = new String(dataBytes);
        if (result != null) {
            System.out.println("opCode == 11 res = " + result);
        }
        return true;
    }

    /**
     * Same length, rewind and return rules as parseOpCode6Message; the payload is only printed.
     */
    private boolean parseOpCode15Message(ByteBuffer byteBuffer){
        if (2 > byteBuffer.remaining()) {
            byteBuffer.position(byteBuffer.position() - 4);
            return false;
        }
        short dataLen = byteBuffer.getShort();
        if (dataLen <= 0) {
            // an empty frame is whole: the frames after it are parsed on
            return dataLen == 0;
        }
        if (dataLen > byteBuffer.remaining()) {
            byteBuffer.position(byteBuffer.position() - 4 - 2);
            return false;
        }
        byte[] dataBytes = new byte[dataLen];
        byteBuffer.get(dataBytes);
        String result = new String(dataBytes);
        if (result != null) {
            System.out.println("opCode == 15 res = " + result);
        }
        return true;
    }

    /**
     * 解析opCode为3的数据包
     * @return 数据不完整时返回false, 此时position已重置到包头
     */
    private boolean parseOpCodeMessage(SocketChannel socketChannel,ByteBuffer byteBuffer) {
        // Each shortfall rewinds by exactly the bytes read so far, so position returns to the
        // frame header: 4 for the header, plus 2 for the length, plus dataLen, plus 4 for
        // messageLen. For example, dataLen 8 and messageLen 100 with only 50 bytes left rewinds by
        // 4+2+8+4 = 18.
        String ack = "ack:";

        if (2 > byteBuffer.remaining()) {
            // 长度不够
            // 重置下position
            byteBuffer.position(byteBuffer.position() - 4);
            return false;
        }
        // 取长度
        short dataLen = byteBuffer.getShort();
        // A zero or negative length counts as a complete frame; only the header and the length
        // field are consumed.
        if (dataLen <= 0) {
            // 数据也为空
            return true;
        }
        // 判断长度
        if (dataLen > byteBuffer.remaining()) {
            // 长度不够
            // 重置下position
            byteBuffer.position(byteBuffer.position() - 4 - 2);
            return false;
        }
        // 分配目标byte数组
        byte[] dataBytes = new byte[dataLen];
        // 取值
        byteBuffer.get(dataBytes);
        // 转string
        String result = new String(dataBytes);
        // 包含ack则解析协议
        if (result != null && result.startsWith(ack)) {
            if (4 > byteBuffer.remaining()) {
                // 长度不够
                // 重置下position
                byteBuffer.position(byteBuffer.position() - 4 - 2 - dataLen);
                return false;
            }
            // 取业务协议数据的长度
            int messageLen = byteBuffer.getInt();
            if (messageLen > 0) {
                // 业务协议有数据,说明是正常业务数据
                if (messageLen > byteBuffer.remaining()) {
                    // 数据长度不够
                    byteBuffer.position(byteBuffer.position() - 4 - 2 - dataLen - 4);
                    return false;

                }
                // 分配空间
                byte[] messageBytes = new byte[messageLen];
                // 取值
                byteBuffer.get(messageBytes);
                // 解析业务协议
                dispatchMessages(messageBytes);

                // The acknowledgement is written only after dispatchMessages has returned, so
                // every listener callback for the batch runs before the server is answered.
                sendData(dataBytes);
            }
        }
        return true;
    }

    /**
     * 解析业务消息，并将有效的消息通知给listener
     *
     */
    private void dispatchMessages(byte[] messageBytes) {
        //使用一个新的byteBuffer来存放messageBytes，防止对byteBuffer进行操作，影响到前面取数据的操作
        ByteBuffer buffer = ByteBuffer.allocate(messageBytes.length);
        buffer.put(messageBytes);
        buffer.position(0);

        // Each record is an 8-byte id, a 4-byte appid, a 4-byte payload length and the payload.
        // The loop stops at the first record that is truncated.
        while (true) {
            if (buffer.remaining() <= 0) {
                break;
            }
            // At least one byte past the 16-byte record header is required, so a final record with
            // an empty payload is never read.
            if (buffer.remaining() <= (8 + 4 + 4)) {
                break;
            }
            long id = buffer.getLong();
            // The 4-byte appid is widened to long only so LiveMessage receives it as one.
            long appid = buffer.getInt();
            int pro = buffer.getInt();
            // A length of zero or less skips only that record's 16-byte header, and parsing
            // continues with the next record.
            if (pro <= 0) {
                continue;
            }
            if (buffer.remaining() < pro) {
                break;
            }
            byte[] tempMessage = new byte[pro];
            buffer.get(tempMessage);
            String result = new String(tempMessage);

            out:
            if (result != null) {
                WukongLog.debug(logTag, "messageId=" + id + ", appId=" + appid + ", message=" + result);

                if (listener == null) {
                    break out;
                }

                // Only messages for which LiveMessage.isValid returns true are delivered. Delivery
                // happens on the read thread, so onEvent must not block for long.
                LiveMessage liveMessage = new LiveMessage(id, appid, result);
                // 检查数据是否有效.
                boolean isValid = liveMessage.isValid();
                if (isValid) {
                    // 有效的数据, 通知使用者.
                    listener.onEvent(3, liveMessage);

                } else {
                    WukongLog.debug(logTag, "msg data invalid!");
                }
            }
        }
    }


    /**
     * 释放占有的所有资源
     */
    private synchronized void releaseResources() {

        WukongLog.debug(logTag, "threadClear");

        if (this.readBuffer != null) {
            readBuffer.clear();
            this.readBuffer = null;
        }
        if (this.packetBuffer != null) {
            packetBuffer.clear();
            this.packetBuffer = null;
        }

        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            channel = null;
        }
        if (selector != null) {
            try {
                selector.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            selector = null;
        }
    }

    private synchronized void resetBuffer(byte[] datas) {
        // clear followed by limit(0) empties the buffer. When data is given, limit is set to its
        // length and the put leaves position at that same limit, which appendToBuffer then uses as
        // the append point.
        packetBuffer.clear();
        packetBuffer.position(0);
        packetBuffer.limit(0);
        if (datas != null) {
            packetBuffer.limit(datas.length);
            packetBuffer.put(datas, 0, datas.length);
        }
    }

    /**
     * 发送心跳包
     */
    private synchronized void sendHeartbeat() {
        // A heartbeat is a bare header: version 6 and opCode 0, with no length field. Because this
        // method and releaseResources both lock the instance, it sees the channel either open or
        // already null.
        ByteBuffer sendBuffer = ByteBuffer.allocate(4);
        sendBuffer.putShort((short) 6);
        sendBuffer.putShort((short) 0);
        sendBuffer.position(0);
        if (channel != null) {
            try {
                channel.write(sendBuffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendData(byte[] bytes) {
        // The frame is 6 + n bytes: version 6, opCode 4, an n-byte length as short, then the
        // payload; an 8-byte payload gives 14 bytes. The buffer is filled exactly to capacity, so
        // rewinding position to 0 is enough to send every byte.
        ByteBuffer sendBuffer = ByteBuffer.allocate(bytes.length + 4 + 2);
        sendBuffer.putShort((short) 6);
        sendBuffer.putShort((short) 4);
        sendBuffer.putShort((short) bytes.length);
        sendBuffer.put(bytes);
        sendBuffer.position(0);
        try {
            channel.write(sendBuffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 发送认证请求包，格式为:u:user@domain\nts:timestamp\nsign:sign\nauthtype:authType
     */
    private void sendAuth() {
        // The text is sent as an opCode 2 frame. Its length field is the byte count after getBytes
        // in the default charset, not the character count.
        String auth = "u:" + user + "@" + domain + "\n" + "ts:" + timestamp + "\n" + "sign:" + sign + "\n" + "authtype:" + authType;
        // 日志中不输出签名
        WukongLog.debug(logTag, "u:" + user + "@" + domain + "\n" + "ts:" + timestamp + "\n" + "authtype:" + authType);

        byte[] authData = auth.getBytes();
        ByteBuffer authBuffer = ByteBuffer.allocate(authData.length + 4 + 2);
        authBuffer.putShort((short) 6);
        authBuffer.putShort((short) 2);
        authBuffer.putShort((short) authData.length);
        authBuffer.put(authData);
        authBuffer.position(0);
        try {
            channel.write(authBuffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置线程及定时器关闭标记
     */
    public synchronized void stop() {

        // Setting running to false makes run exit after its current select, which waits at most
        // 500 ms. Cancelling the Timer stops further heartbeats. After this, start does nothing,
        // so an instance cannot be restarted.
        WukongLog.debug(logTag, "stop");
        this.running = false;
        if (null != timer) {
            timer.cancel();
        }
    }

    /**
     * 初始化线程需要的成员变量
     * @param channel  通道
     * @param selector 该线程的selector
     */
    public void init(SocketChannel channel, Selector selector,
                     String user, String domain , String timestamp,
                     String sign, String authType) {
        this.channel = channel;
        this.selector = selector;

        // readBuffer takes at most 1 MiB per read round, and packetBuffer can hold up to 5 MiB of
        // unparsed bytes. packetBuffer starts empty, with limit 0.
        this.readBuffer = ByteBuffer.allocate(1024 * 1024);
        this.packetBuffer = ByteBuffer.allocate(1024 * 1024 * 5);
        this.packetBuffer.limit(0);
        this.timer = new Timer();
        this.user = user;
        this.domain = domain;
        this.timestamp = timestamp;
        this.sign = sign;
        this.authType = authType;
    }

    /**
     * 开启读线程
     */
    public synchronized void start(SocketChannel channel, Selector selector,
                                   String user, String domain , String timestamp,
                                   String sign, String authType) {

        // running starts true and is only ever set back to false by stop. A start after stop
        // therefore returns at once, without touching the channel or starting any thread.
        if (!running) {
            WukongLog.debug(logTag, "start mStart = false");
            return;
        }
        //初始化线程所需变量
        init(channel, selector, user, domain, timestamp, sign , authType);
        //开启线程
        new Thread(this).start();

        //发送验证包
        sendAuth();

        //定时器发送心跳包
        timer.schedule(new TimerTask() {
            // The heartbeat runs on the Timer's own thread, with the first call immediately and
            // then every 300 ms until stop cancels the timer.
            @Override
            public void run() {
                sendHeartbeat();
            }
        }, 0, 300);

    }

    @Override
    public void run() {

        // Becomes false on end of stream or on an exception, which sends run down the disconnect
        // path.
        boolean connect = true;
        while (running) {
            try {
                // select returns 0 when the 500 ms timeout passes; the inner loop then exits so
                // the outer loop can re-check running.
                while (this.selector.select(500) > 0) {
                    Set<SelectionKey> selectedKeys = this.selector.selectedKeys();
                    Iterator<SelectionKey> keyIterator = selectedKeys.iterator();

                    while (keyIterator.hasNext()) {
                        SelectionKey key = keyIterator.next();
                        if (key.isReadable()) {
                            SocketChannel socketChannel = (SocketChannel) key.channel();
                            int numRead = 0;
                            int pos = 0;

                            // 清空读缓存
                            this.readBuffer.clear();

                            // Reads until read returns 0 (no data right now, or readBuffer is
                            // full) or -1 (the peer closed the stream). pos adds up the bytes
                            // received in this round.
                            do {
                                // 缓冲区的数据读进bytebuffer
                                numRead = socketChannel.read(this.readBuffer);
                                pos += numRead;

                            } while (numRead != 0 && numRead != -1);

                            if (numRead == -1) {
                                connect = false;
                                WukongLog.debug(logTag, "connect close numRead == -1");
                            }
                            if (!connect) {
                                break;
                            }
                            // appendToBuffer returns packetBuffer itself, so the assignment leaves
                            // the field pointing at the same buffer.
                            if (pos > 0) {

                                this.packetBuffer = this.appendToBuffer(this.readBuffer, pos);
                                // 尝试解出数据
                                parseFrames(socketChannel, packetBuffer);
                            }
                        }
                        // The handled key is removed from the selected set so that the next select
                        // reports it again only when new data arrives.
                        selectedKeys.remove(key);
                    }

                    if (!connect) {
                        break;
                    }
                }
            } catch (IOException e) {
                connect = false;
                WukongLog.debug(logTag, "connect close IOException");
                e.printStackTrace();
            } catch (ClosedSelectorException ce) {
                connect = false;
                WukongLog.debug(logTag, "connect close ClosedSelectorException");
                ce.printStackTrace();
            }

            // Only a lost connection calls onEvent(2, null); when the loop ends because stop was
            // called from outside, no event is sent.
            if (!connect) {
                stop();
                if (this.listener != null) {
                    this.listener.onEvent(2, null);
                }
                break;
            }

        }

        // Reached on both exit paths, so the channel, selector and buffers are always released
        // when the thread ends.
        releaseResources();

    }

}
