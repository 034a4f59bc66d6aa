package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the live API (live.example, and the p0-p3.cdn.example image hosts, port 19100 of
 * 127.0.0.1 through stubs/hosts). Its state starts from stubs/live-api.json and lives in memory.
 * Every answer is {"error_code": 0, "content": {"errno", "errmsg", "data"}}; /img/ paths give a
 * placeholder PNG and /zip/ paths a resource zip holding it as emoji face 01. Orders stay unpaid: a billing stand-in answers unpaid, and only markPaid, a
 * test's own call, changes that.
 */
public class LiveApiServer {

    public static final int PORT = 19100;

    private final JSONObject data;
    private final Set<String> followed = new HashSet<String>();
    private final Map<String, String> orders = new HashMap<String, String>();
    private final Map<String, String> cookies = new HashMap<String, String>();
    private String nickname = "";
    private HttpServer server;
    private int nextOrder = 1;
    private final byte[] placeholder;

    public LiveApiServer(File dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, 0x7E57C2);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        placeholder = png.toByteArray();
    }

    /** The data the stand-in starts from, to change before a request. */
    public JSONObject data() {
        return data;
    }

    /** The Cookie header of the last request for the path, or null. */
    public synchronized String cookieOf(String path) {
        return cookies.get(path);
    }

    public synchronized void markPaid(String orderId) {
        orders.put(orderId, "1");
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange);
            } catch (Exception e) {
                reply(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8), "text/plain");
            }
        });
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String text : new String[] {query, body}) {
            if (text == null || text.isEmpty()) {
                continue;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private synchronized void answer(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        cookies.put(path, exchange.getRequestHeaders().getFirst("Cookie"));
        Map<String, String> p = params(exchange);
        if (path.startsWith("/img/")) {
            reply(exchange, 200, placeholder, "image/png");
            return;
        }
        if (path.startsWith("/zip/")) {
            // A resource zip with one emoji face, as the cloud configuration's img_zip names it.
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip);
            out.putNextEntry(new java.util.zip.ZipEntry("face/"));
            out.putNextEntry(new java.util.zip.ZipEntry("face/face_01.png"));
            out.write(placeholder);
            out.close();
            reply(exchange, 200, zip.toByteArray(), "application/zip");
            return;
        }
        if (path.startsWith("/apk/")) {
            reply(exchange, 200, "placeholder apk".getBytes(StandardCharsets.UTF_8), "application/octet-stream");
            return;
        }
        Object result;
        int errno = 0;
        String errmsg = "";
        switch (path) {
            case "/sdk/config":
                result = new JSONObject(data.getJSONObject("config").toString()).put("time", System.currentTimeMillis() / 1000);
                break;
            case "/sdk/cats":
                result = data.getJSONObject("cats");
                break;
            case "/sdk/activity":
                result = new JSONObject().put("room", data.getJSONArray("index"));
                break;
            case "/home":
                result = new JSONObject().put("slides", data.getJSONArray("slides")).put("index", data.getJSONArray("index"))
                        .put("videos", data.getJSONArray("videos"));
                break;
            case "/live/list":
                result = liveList(p);
                break;
            case "/live/info":
            case "/live/playurl": {
                JSONObject room = room(p.get("room_id"));
                if (room == null) {
                    errno = 404;
                    errmsg = "no such room";
                    result = new JSONObject();
                } else if (path.equals("/live/playurl")) {
                    result = new JSONObject().put("url", room.getString("video_url")).put("gift", 1);
                } else {
                    result = new JSONObject().put("room_id", room.getString("id")).put("room_key", room.optString("room_key"))
                            .put("name", room.getString("name")).put("person_num", room.optString("person_num"))
                            .put("stream_status", room.optString("stream_status")).put("client_ip", "127.0.0.1")
                            .put("gift", 1).put("video_url", room.getString("video_url")).put("userinfo", room.getJSONObject("userinfo"));
                }
                break;
            }
            case "/user/info":
                result = new JSONObject().put("nickname", nickname).put("new", nickname.isEmpty() ? 1 : 0);
                break;
            case "/user/nickname":
                nickname = p.getOrDefault("nickname", "");
                result = new JSONObject();
                break;
            case "/user/profile": {
                JSONObject user = data.getJSONObject("users").optJSONObject(p.get("qid"));
                if (user == null) {
                    errno = 404;
                    errmsg = "no such user";
                    result = new JSONObject();
                } else {
                    result = new JSONObject(user.toString()).put("followed", followed.contains(p.get("qid")) ? 1 : 0);
                }
                break;
            }
            case "/user/follow":
                followed.add(p.get("qid"));
                result = new JSONObject();
                break;
            case "/gift/list":
                result = new JSONObject().put("gifts", data.getJSONArray("gifts"));
                break;
            case "/gift/balance":
                result = data.getJSONObject("balance");
                break;
            case "/gift/send": {
                JSONObject balance = data.getJSONObject("balance");
                int price = 0;
                JSONArray gifts = data.getJSONArray("gifts");
                for (int i = 0; i < gifts.length(); i++) {
                    if (gifts.getJSONObject(i).getString("id").equals(p.get("gift_id"))) {
                        price = gifts.getJSONObject(i).getInt("price");
                    }
                }
                if (balance.getInt("banana") < price) {
                    errno = 1001;
                    errmsg = "balance too low";
                } else {
                    balance.put("banana", balance.getInt("banana") - price);
                }
                result = new JSONObject();
                break;
            }
            case "/pay/order": {
                String id = "order" + nextOrder++;
                orders.put(id, "0");
                result = new JSONObject().put("order_id", id).put("code", "success")
                        .put("pay_data", "order_id=" + id + "&amount=" + p.get("amount"))
                        .put("pay_info", new JSONObject().put("appid", "1001").put("transid", id).put("status", "S")
                                .put("pay_from", "weixin".equals(p.get("channel")) ? "IPAY_WEIXIN" : p.get("channel")));
                break;
            }
            case "/chat/server":
                result = new JSONObject().put("host", "live.example").put("port", ChatServer.PORT).put("user", "viewer")
                        .put("domain", "live.example").put("ts", String.valueOf(System.currentTimeMillis() / 1000))
                        .put("sign", "standin").put("authtype", "1");
                break;
            case "/pay/status":
                result = new JSONObject().put("order_id", p.get("order_id")).put("status", orders.getOrDefault(p.get("order_id"), "2"));
                break;
            default:
                errno = 404;
                errmsg = "unknown path " + path;
                result = new JSONObject();
        }
        JSONObject answer = new JSONObject().put("error_code", 0)
                .put("content", new JSONObject().put("errno", errno).put("errmsg", errmsg).put("data", result));
        reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private JSONObject room(String id) throws Exception {
        JSONArray videos = data.getJSONArray("videos");
        for (int i = 0; i < videos.length(); i++) {
            if (videos.getJSONObject(i).getString("id").equals(id)) {
                return videos.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject liveList(Map<String, String> p) throws Exception {
        String cate = p.get("cate");
        int page = Integer.parseInt(p.getOrDefault("page", "1"));
        int count = Integer.parseInt(p.getOrDefault("count", "20"));
        JSONArray all = data.getJSONArray("videos");
        JSONArray matching = new JSONArray();
        String cname = "Hot";
        for (int i = 0; i < all.length(); i++) {
            JSONObject video = all.getJSONObject(i);
            JSONObject cls = video.getJSONObject("classification");
            if (cate == null || cate.equals(cls.getString("ename"))) {
                matching.put(video);
                if (cate != null) {
                    cname = cls.getString("cname");
                }
            }
        }
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * count; i < Math.min(matching.length(), page * count); i++) {
            items.put(matching.get(i));
        }
        return new JSONObject().put("type", new JSONObject().put("cname", cname)).put("items", items)
                .put("has_more", page * count < matching.length() ? "1" : "0");
    }

    private static void reply(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
