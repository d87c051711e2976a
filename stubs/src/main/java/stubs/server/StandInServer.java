/*
 * Requests reach handle() through the relay, which swaps the answer's Date line for now plus
 * clockOffset before sending it back. handle() records each request in received, where await()
 * finds it. Paths given to serveFile() answer with those bytes. A request with a securityKey
 * header carries, after RSA decryption, the MD5 of the body JSON as its first 32 characters and
 * the AES key after that; the JSON is read from the junshang parameter, and a sign mismatch
 * answers state 0. Other requests echo their parameters. An error gives 500, and any code other
 * than 200 sends no body.
 */
package stubs.server;

// Stand-in for the events server (http://events.example/api/sdk/...) and the app's API server, which
// can't be had. Runs on loopback with the JDK's HttpServer and is reached as the JVM's HTTP proxy.
// It holds the RSA private key matching com.yx.core.NativeUtils.getPubRsa().
//
// The JDK's HttpServer always sets its own Date header, so a small relay in front of it (the port
// handed out) rewrites that line to now + clockOffset; the HttpServer answers "Connection: close".

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.yx.core.AESUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

public class StandInServer {
    private static final String PRIVATE_KEY = "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQC3ybvvI1KuhOjMQYxD4fa+t4EuU2Pw3bKQMs8srdHKzqe2qQrzgugNOdskXifHkeJxu0fuS97TTRjtWEP2QhvGQxbOZXd5s1S1q/HZpwynW1Upd0gyMOl5I7DIbSpZQokge9y6bSxH3hlSlNThHvwCWdrWuZIa5XYKLbf4Tg0RMD3ShKW98ZUPZx9xlSGHXdE2EZmgJ0XjreITqDCy34t8YhtTB+PYMQ8KZ0XTIFmuiByfm+n223dzC58yV6MAqCgfYO/PzkweuvR9l5BovGd1zUxyTb0LWPcbHaMDnFtD6TyjnTAF+jPXjoNo3AuUvr6qNeS1H45uapm5IFNgLiPCMfGOLBTNwxEWXYzm/aDetdCxzguN5oGsuFuJjOserZfAafs1vzyJw46dkvW/LQbYboqprR9mcMZC53bl8CwajNP/OVnYO55kMW3NH+ukIBLC5TsGZBl8arZpgkS5LYW+p3Imm7MElQCM3d7NCuT3MsG9bHjdvuus1z+3irDH60XqX2xl4AS+zRZLB4AATh20ycVtokq7tnwwRBcrML4vb9AQUTlh0Q1IZmMrd1KDF3YtO9AOHh+Zd9dStJ4nW/Hv0n5NN7GFFcKfXmCixk8c7aftOLUIWn986GToJbyHfkIai8FYzCR1Cm3L2yfSS14rMKGOwINg2QVrVFpOEZo2OOelfyJ36rs8anVZdKEg25C6Mm8hkpMr2dmhlU2LCk0Xf1Sk9efnnP70pDwjBRgvkVsldZhclbQJos1LLD4nYy8O40f9m9828G6EDllFAcMTYSqH4QYeQkY+omaEjArVIzTXab0Tug9imDjZtylCn7AkVf8uy+RXcjuEfrd+5uNK7XA3OaPK4gx8da6JthSVzTRFqPMR3wqQIMGGBXgQnpBgT8RgvirlP/Ot1VI+H5vdqkzhk1A1ZUAfT23J6UnF8lR3ywL0bTWXGLu4dlFyfpUZkX9CjkT8LuSsNue/dZklPRoE1wYlFb2ffOdIRR5nf1YA0V5YUBu5257TilvtMhCzIbrJo4xggpxRbTFLchtJeqIMpN+0YWd9iRzYhOU5tVbvPL2EPCBZOuIqaq4oCJp0swGrRC08/pyLneNkAzwIq9RxTmbA26FJKWnBzUeDl3CK1/eiL0ucO6p5VO6FUqFCnqJ0t5P1jZxNQ0X5do/9NlG7GW7vlo9i5XHC1jbTxp/1JVV797iwIz5NNaomBJQTuHKcYfKMEM1Tepj2ihroYIN6VI/Tv80DoCXdvkCzPeJMGA9Tk+q2UryOyiUJfJHTSnlNFaTnm08C2sbp40g3pHvAxs8jfCmmRfADwHyDuUJZbw2L/10FRCyk8aq7s5ljg1kI6GyH/htnM0SOltQhT0g+x9lQIgodVcp0g/iGbCyRSG9d0rdREdMKDKLIWODCuAwyodWYSajHuT/Wy8uwyg9TNYhV2ULIMzA82s5NxNd92CWJROG92wSoYfU1URDgRojmToDpm7CqqqTZJoCOG7rPa/LDK5qXnKtRlk3R8GKlCVQBRcTXqFyJ28SolgL5huOEG4UdBSF/TCyDN4BXE6rvBE2lrL40Pf0r";
    private static final DateTimeFormatter DATE = DateTimeFormatter
            .ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);

    public static final class Received {
        public final String method, path, body;

        Received(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }
    }

    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in-server");
        t.setDaemon(true);
        return t;
    });
    private final List<Received> received = new ArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final ServerSocket front;
    private final Future<?> acceptor;
    private volatile List<String> skipList = new ArrayList<>();
    private volatile int state = 1;
    private volatile String msg = "ok";
    private volatile int httpStatus = 200;
    private volatile long clockOffset;

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
        front = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        acceptor = pool.submit(this::acceptLoop);
    }

    public static StandInServer start() {
        try {
            return new StandInServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return front.getLocalPort();
    }

    public StandInServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
        }
        // the listening socket stays open until the accept loop has left accept()
        try {
            acceptor.get(5, TimeUnit.SECONDS);
        } catch (Exception ignored) {
        }
        server.stop(0);
        pool.shutdownNow();
    }

    public StandInServer skipList(String... names) {
        skipList = new ArrayList<>(Arrays.asList(names));
        return this;
    }

    public StandInServer answerState(int state, String msg) {
        this.state = state;
        this.msg = msg;
        return this;
    }

    public StandInServer httpStatus(int code) {
        httpStatus = code;
        return this;
    }

    public StandInServer clockOffset(long millis) {
        clockOffset = millis;
        return this;
    }

    public StandInServer serveFile(String path, byte[] bytes) {
        files.put(path, bytes);
        return this;
    }

    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public Received await(String path, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (received) {
            while (true) {
                for (int i = received.size() - 1; i >= 0; i--) {
                    if (received.get(i).path.equals(path)) {
                        return received.get(i);
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                try {
                    received.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
    }

    public void clear() {
        synchronized (received) {
            received.clear();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] answer;
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject params = parse("GET".equals(method) ? ex.getRequestURI().getRawQuery() : body);
            String securityKey = ex.getRequestHeaders().getFirst("securityKey");
            if (files.containsKey(path)) {
                record(method, path, params.toString());
                answer = files.get(path);
            } else if (securityKey != null) {
                String plain = rsaDecrypt(securityKey);
                String aesKey = plain.substring(32);
                String json = AESUtil.decrypt(params.getString("junshang"), aesKey);
                record(method, path, json);
                JSONObject result = new JSONObject().put("state", state).put("msg", msg);
                if (!md5(json).equals(plain.substring(0, 32))) {
                    result.put("state", 0).put("msg", "sign error");
                } else if ("/api/sdk/eventList".equals(path)) {
                    result.put("data", new JSONArray(skipList));
                } else if ("/api/sdk/addEvent".equals(path) || "/api/sdk/errorEvent".equals(path)) {
                    result.put("data", new JSONObject());
                } else {
                    result.put("data", new JSONObject(json));
                }
                answer = AESUtil.encrypt(result.toString(), aesKey).getBytes(StandardCharsets.UTF_8);
            } else {
                record(method, path, params.toString());
                JSONObject result = "GET".equals(method)
                        ? new JSONObject().put("state", state)
                        : new JSONObject().put("error", state == 1 ? 0 : state);
                answer = result.put("msg", msg).put("data", params).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            answer = null;
        }
        int code = answer == null ? 500 : httpStatus;
        if (code != 200) {
            answer = new byte[0];
        }
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
        if (answer.length > 0) {
            ex.getResponseBody().write(answer);
        }
        ex.close();
    }

    private void record(String method, String path, String body) {
        synchronized (received) {
            received.add(new Received(method, path, body));
            received.notifyAll();
        }
    }

    private static JSONObject parse(String form) throws Exception {
        Map<String, String> map = new LinkedHashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }
        return new JSONObject(map);
    }

    private static String rsaDecrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    // 前置转发：原样转发请求，把应答头里的 Date 换成 now + clockOffset
    private void acceptLoop() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                pool.execute(() -> relay(client));
            } catch (Exception e) {
                return;
            }
        }
    }

    private void relay(Socket client) {
        try (Socket c = client; Socket s = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            pool.execute(() -> {
                try {
                    c.getInputStream().transferTo(s.getOutputStream());
                } catch (IOException ignored) {
                }
            });
            InputStream in = s.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b;
            int last = 0;
            while (last != 0x0D0A0D0A && (b = in.read()) != -1) {
                head.write(b);
                last = (last << 8) | b;
            }
            String date = DATE.format(Instant.now().plusMillis(clockOffset));
            String text = head.toString(StandardCharsets.ISO_8859_1).replaceFirst("(?m)^Date: [^\r\n]*", "Date: " + date);
            OutputStream out = c.getOutputStream();
            out.write(text.getBytes(StandardCharsets.ISO_8859_1));
            in.transferTo(out);
            out.flush();
        } catch (Exception ignored) {
        }
    }
}
