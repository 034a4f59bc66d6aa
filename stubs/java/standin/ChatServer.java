package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a live room's chat server (live.example, port 19110; the live API stand-in's
 * /chat/server names it). It speaks the chat frames: 2-byte version 6, 2-byte op. It answers a
 * heartbeat (op 0) with op 1, keeps the client's auth (op 2) and acks (op 4), and send delivers a
 * message as op 3: an "ack:N" text, then a block of 8-byte id, 4-byte app id, 4-byte length, text.
 */
public class ChatServer {

    public static final int PORT = 19110;

    private final List<String> received = new ArrayList<String>();
    private final List<DataOutputStream> clients = new ArrayList<DataOutputStream>();
    private ServerSocket server;
    private long nextId = 1;

    public void start() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", PORT));
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        final Socket socket = server.accept();
                        new Thread(new Runnable() {
                            public void run() {
                                serve(socket);
                            }
                        }, "chat-standin-client").start();
                    }
                } catch (IOException closed) {
                    // stopped
                }
            }
        }, "chat-standin");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() throws IOException {
        if (server != null) {
            server.close();
        }
        synchronized (this) {
            for (DataOutputStream out : clients) {
                out.close();
            }
        }
    }

    /** The auth and ack texts the clients sent, in arrival order. */
    public synchronized List<String> received() {
        return new ArrayList<String>(received);
    }

    /** Sends the message JSON to every connected client. */
    public void send(String json) throws IOException {
        byte[] text = json.getBytes(StandardCharsets.UTF_8);
        List<DataOutputStream> targets;
        long id;
        synchronized (this) {
            targets = new ArrayList<DataOutputStream>(clients);
            id = nextId++;
        }
        byte[] ack = ("ack:" + id).getBytes(StandardCharsets.UTF_8);
        for (DataOutputStream out : targets) {
            try {
                synchronized (out) {
                    out.writeShort(6);
                    out.writeShort(3);
                    out.writeShort(ack.length);
                    out.write(ack);
                    out.writeInt(16 + text.length);
                    out.writeLong(id);
                    out.writeInt(1001);
                    out.writeInt(text.length);
                    out.write(text);
                    out.flush();
                }
            } catch (IOException gone) {
                // A room that closed: its client is dropped.
                synchronized (this) {
                    clients.remove(out);
                }
            }
        }
    }

    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            synchronized (this) {
                clients.add(out);
            }
            while (true) {
                in.readShort();
                int op = in.readShort();
                if (op == 0) {
                    synchronized (out) {
                        out.writeShort(6);
                        out.writeShort(1);
                        out.flush();
                    }
                } else {
                    byte[] body = new byte[in.readShort()];
                    in.readFully(body);
                    synchronized (this) {
                        received.add(new String(body, StandardCharsets.UTF_8));
                    }
                }
            }
        } catch (IOException closed) {
            // the client went away
        }
    }
}
