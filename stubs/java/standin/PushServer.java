/*
 * Simulates a single push server in process. start opens the HTTP side on port 80 and a TCP
 * listener, and an acceptor thread then hands each socket to its own serve thread, which reads
 * frames until the stream fails. The maps and lists are shared by those threads, the HTTP handler
 * and callers, and are touched only under the instance lock, while each stream's frames are
 * written under a lock on that stream so that push and replies never interleave. push finds a
 * stream only after that client registers with a key given to registerApp, and stop closes both
 * servers and every registered stream, ending those clients' serve loops.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the push server (a plain stand-in: the real one commands many phones). On port 80
 * of 127.0.0.1 (md.example and push-dev.example in stubs/hosts) it answers the md request with
 * the host and port of its TCP endpoint, and keeps the statistics posted to /api/send. The TCP
 * endpoint on port 19090 speaks the push frames (2-byte magic, 2-byte op, big-endian): it answers
 * heartbeats (op 0) with op 1, acknowledges a register (op 2) of a known app key with op 6
 * "id:<appid>\nr:0" (r:1 for an unknown key), an unregister (op 5) with op 7, keeps acks (op 4),
 * and push sends a message to a registered app as op 3, its text Base64-encoded as the client
 * decodes it.
 */
public class PushServer {

    public static final int TCP_PORT = 19090;
    static final int MAGIC = 0x5150;

    private final Map<String, String> appIds = new HashMap<String, String>();
    private final Map<String, DataOutputStream> connections = new HashMap<String, DataOutputStream>();
    private final List<String> events = new ArrayList<String>();
    private final List<String> acks = new ArrayList<String>();
    private HttpServer http;
    private ServerSocket tcp;
    private long nextMessageId = 1;

    /** The platform's apps: an app key and the app id it belongs to. */
    public synchronized void registerApp(String appKey, String appId) {
        appIds.put(appKey, appId);
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] answer = new byte[0];
                if (exchange.getRequestURI().getPath().equals("/api/send")) {
                    synchronized (PushServer.this) {
                        events.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    }
                } else {
                    answer = ("{\"host\":\"push-dev.example\",\"port\":" + TCP_PORT + "}").getBytes(StandardCharsets.UTF_8);
                }
                exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            }
        });
        http.start();
        tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress("127.0.0.1", TCP_PORT));
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        final Socket socket = tcp.accept();
                        new Thread(new Runnable() {
                            public void run() {
                                serve(socket);
                            }
                        }, "push-standin-client").start();
                    }
                } catch (IOException closed) {
                    // stopped
                }
            }
        }, "push-standin");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() throws IOException {
        if (http != null) {
            http.stop(0);
        }
        if (tcp != null) {
            tcp.close();
        }
        synchronized (this) {
            for (DataOutputStream out : connections.values()) {
                out.close();
            }
        }
    }

    /** Sends the JSON text to the app; false when the app is not registered. */
    public boolean push(String appId, String json) throws IOException {
        DataOutputStream out;
        long id;
        synchronized (this) {
            out = connections.get(appId);
            id = nextMessageId++;
        }
        if (out == null) {
            return false;
        }
        byte[] text = Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8))
                .getBytes(StandardCharsets.US_ASCII);
        byte[] ack = ("ack:" + id).getBytes(StandardCharsets.UTF_8);
        synchronized (out) {
            out.writeShort(MAGIC);
            out.writeShort(3);
            out.writeShort(ack.length);
            out.write(ack);
            out.writeInt(16 + text.length);
            out.writeLong(id);
            out.writeInt(Integer.parseInt(appId));
            out.writeInt(text.length);
            out.write(text);
            out.flush();
        }
        return true;
    }

    /** The statistics the client posted, as JSON texts. */
    public synchronized List<String> events() {
        return new ArrayList<String>(events);
    }

    public synchronized List<String> acks() {
        return new ArrayList<String>(acks);
    }

    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                in.readShort();
                int op = in.readShort();
                if (op == 0) {
                    synchronized (out) {
                        out.writeShort(MAGIC);
                        out.writeShort(1);
                        out.flush();
                    }
                    continue;
                }
                byte[] body = new byte[in.readShort()];
                in.readFully(body);
                Map<String, String> fields = fields(new String(body, StandardCharsets.UTF_8));
                if (op == 2) {
                    String appId;
                    synchronized (this) {
                        appId = appIds.get(fields.get("key"));
                        if (appId != null) {
                            connections.put(appId, out);
                        }
                    }
                    reply(out, 6, "id:" + (appId == null ? "" : appId) + "\nr:" + (appId == null ? 1 : 0));
                } else if (op == 5) {
                    synchronized (this) {
                        connections.remove(fields.get("id"));
                    }
                    reply(out, 7, "id:" + fields.get("id") + "\nr:0");
                } else if (op == 4) {
                    synchronized (this) {
                        acks.add(new String(body, StandardCharsets.UTF_8));
                    }
                }
            }
        } catch (IOException closed) {
            // the client went away
        }
    }

    private static void reply(DataOutputStream out, int op, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        synchronized (out) {
            out.writeShort(MAGIC);
            out.writeShort(op);
            out.writeShort(body.length);
            out.write(body);
            out.flush();
        }
    }

    private static Map<String, String> fields(String body) {
        Map<String, String> fields = new HashMap<String, String>();
        for (String line : body.split("\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                fields.put(line.substring(0, colon), line.substring(colon + 1));
            }
        }
        return fields;
    }
}
