package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the statistics collector (stat.example, mapped to 127.0.0.1 by stubs/hosts): https
 * on port 19443 with a self-signed certificate made at its first start in the JVM, and http on port 19080. It decodes
 * each posted "p=sdk&content=..." body the way the agent encodes it (URL-safe Base64 of the JSON)
 * and keeps the JSON texts in arrival order. It answers 200, or the status set by answerWith.
 */
public class CollectorServer {

    public static final int HTTPS_PORT = 19443;
    public static final int HTTP_PORT = 19080;

    private final List<String> received = new ArrayList<String>();
    private volatile int status = 200;
    private volatile int plainPosts;
    private HttpsServer https;
    private HttpServer http;
    // One certificate a JVM: the platform's https client keeps the trust it was first given.
    private static SSLContext sslContext;

    public void start() throws Exception {
        if (sslContext == null) {
            sslContext = selfSignedContext();
        }
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                receive(exchange);
            }
        };
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        https.createContext("/", handler);
        https.start();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
        http.createContext("/", handler);
        http.start();
    }

    /**
     * Makes this JVM's default https sockets trust the stand-in's certificate, as installing its
     * CA would on a phone. Call it before the first https request of the process.
     */
    public void trust() {
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
    }

    public void answerWith(int status) {
        this.status = status;
    }

    /** The JSON texts received so far, oldest first. */
    public synchronized List<String> received() {
        return new ArrayList<String>(received);
    }

    /** How many posts came over plain http. */
    public int plainPosts() {
        return plainPosts;
    }

    public void stop() {
        if (https != null) {
            https.stop(0);
        }
        if (http != null) {
            http.stop(0);
        }
    }

    private void receive(HttpExchange exchange) throws IOException {
        if (!(exchange instanceof HttpsExchange)) {
            plainPosts++;
        }
        InputStream in = exchange.getRequestBody();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        int answer = status;
        if (answer == 200) {
            for (String field : body.split("&")) {
                int eq = field.indexOf('=');
                if (eq > 0 && field.substring(0, eq).equals("content")) {
                    String content = URLDecoder.decode(field.substring(eq + 1), "UTF-8");
                    synchronized (this) {
                        received.add(new String(Base64.getUrlDecoder().decode(content), StandardCharsets.UTF_8));
                    }
                }
            }
        }
        exchange.sendResponseHeaders(answer, -1);
        exchange.close();
    }

    private static SSLContext selfSignedContext() throws Exception {
        File dir = java.nio.file.Files.createTempDirectory("collector").toFile();
        File store = new File(dir, "collector.p12");
        char[] password = "standin".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "collector", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=stat.example", "-ext", "SAN=dns:stat.example", "-keystore", store.getPath(),
                "-storetype", "PKCS12", "-storepass", "standin", "-keypass", "standin")
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(store);
        try {
            keys.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("collector", keys.getCertificate("collector"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        store.delete();
        dir.delete();
        return context;
    }
}
