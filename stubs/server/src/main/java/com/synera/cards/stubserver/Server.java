package com.synera.cards.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * A stand-in for the card server, for local runs and tests: the JDK's HTTP server on 127.0.0.1
 * answering the app's JSON API (clientjson/v2_...), the helpdesk API, the photo-card upload and
 * image URLs (a small solid-colour PNG per path, or the bytes uploaded for it). Its data lives in
 * memory, loaded from data.json at each start.
 */
public final class Server {

    /** One request: path without leading slash, form/query/multipart fields and uploaded files. */
    static final class Req {
        String method;
        String path;
        /** "http://host:port/" as the client addressed this server */
        String base;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();

        String get(String name) {
            return params.get(name);
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final State state;
    private final Api api;

    private Server(HttpServer http, ExecutorService executor) {
        this.http = http;
        this.executor = executor;
        this.state = State.load();
        this.api = new Api(state);
    }

    /** Starts a server on 127.0.0.1 at the given port (0 = a free port) with fresh data. */
    public static Server start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        Server server = new Server(http, executor);
        http.createContext("/", server::handle);
        http.setExecutor(executor);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/", the value the app takes as its base URL. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * Marks the user's waiting purchases of the card paid: a card bought by SMS becomes
     * subscribed, and LINE Pay credit orders of the card are credited. Returns false when nothing
     * was waiting. Nothing else marks a purchase paid.
     */
    public boolean markPaid(String user, String cardId) {
        synchronized (state) {
            return api.markPaid(user, cardId);
        }
    }

    /**
     * Changes one of data.json's "settings" (e.g. force_upgrade_below = "99" makes every app
     * version a forced upgrade).
     */
    public void setting(String name, String value) {
        synchronized (state) {
            state.settings.addProperty(name, value);
        }
    }

    /**
     * The user's answer to a use-point confirmation as the app sent it (v2_confirm_use_point):
     * "W" while unanswered, or "" when there is no such transaction.
     */
    public String pointUseStatus(String user, String tid) {
        synchronized (state) {
            return State.s(state.find("point_uses", "tid", tid, "user", user), "status");
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Server server = start(port);
        System.out.println(server.baseUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        new CountDownLatch(1).await();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req req = parse(ex);
            String path = req.path;
            String last = path.substring(path.lastIndexOf('/') + 1);
            if (last.startsWith("v2_")) {
                String body;
                synchronized (state) {
                    body = api.call(last, req);
                }
                send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("api/helpdesk/")) {
                String body;
                synchronized (state) {
                    body = api.helpdesk(last, req);
                }
                send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("longdocard/longdocard_sync/post_android")) {
                String body;
                synchronized (state) {
                    body = api.photoCardSync(req);
                }
                send(ex, 200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("app/") || path.startsWith("onlinecard/") || path.startsWith("sites/")
                    || path.startsWith("payment/")) {
                String html = "<html><body><h3>Stand-in page</h3><p>" + path.replace("<", "&lt;")
                        + "</p></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] uploaded;
                synchronized (state) {
                    uploaded = state.uploads.get(State.imageKey(path));
                }
                if (uploaded != null) {
                    send(ex, 200, "image/jpeg", uploaded);
                } else {
                    send(ex, 200, "image/png", png(colourOf(path)));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- request parsing ----

    private static Req parse(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        req.path = path.startsWith("/") ? path.substring(1) : path;
        String host = ex.getRequestHeaders().getFirst("Host");
        req.base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/";
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, req.params);
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            int b = type.indexOf("boundary=");
            String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
            parseMultipart(body, boundary, req);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), req.params);
        }
        return req;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> into) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(name, value);
        }
    }

    /**
     * Splits a multipart/form-data body. A part with a filename, or named "image..." , is a file;
     * the rest are fields. The app sends "image" twice (once without a filename): the last non-empty
     * one is kept.
     */
    private static void parseMultipart(byte[] body, String boundary, Req req) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = Math.max(dataStart, next - 2); // CRLF before the next boundary
            byte[] data = java.util.Arrays.copyOfRange(body, dataStart, dataEnd);
            String name = headerValue(headers, "name");
            String filename = headerValue(headers, "filename");
            if (name != null) {
                if (filename != null || name.startsWith("image")) {
                    if (data.length > 0 || !req.files.containsKey(name)) {
                        req.files.put(name, data);
                    }
                    if (filename != null) {
                        req.params.put(name, filename);
                    }
                } else {
                    req.params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- placeholder images ----

    /** A colour from the first three path segments, so every size of one image looks alike. */
    static int colourOf(String path) {
        String[] parts = path.split("/");
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < Math.min(3, parts.length); i++) {
            key.append(parts[i]).append('/');
        }
        int h = key.toString().hashCode();
        // keep it mid-bright so text-free placeholders are visible on light and dark screens
        int r = 64 + (h & 0x7f), g = 64 + ((h >> 8) & 0x7f), b = 64 + ((h >> 16) & 0x7f);
        return (r << 16) | (g << 8) | b;
    }

    /** A 64x64 solid-colour RGB PNG, written by hand (IHDR, one IDAT, IEND). */
    static byte[] png(int rgb) {
        int size = 64;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, p = 0; y < size; y++) {
            raw[p++] = 0; // filter: none
            for (int x = 0; x < size; x++) {
                raw[p++] = (byte) (rgb >> 16);
                raw[p++] = (byte) (rgb >> 8);
                raw[p++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        writeInt(out, data.length);
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
