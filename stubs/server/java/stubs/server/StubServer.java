package stubs.server;

// Stands in for every outside server the app calls (gateway, auth, account, device, pairing,
// presence, catalogue/EPG, play tokens and relays, VOD, TMDb, sports panel, images, update APK,
// DNS-over-HTTPS, trailers). One HTTP port (the base set as obmeno.backend) and one HTTPS port
// for the addresses the app insists on https for (auth domain, home vitrines). Paths are
// base + "/" + service + the original path (see com.obmeno.tv.network.BackendSetting); within a
// service a request is routed by the end of its path, so any prefix of the hidden base works.
// Every answer is computed from the request and the files in stubs/server/data.

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {
    public static final String PROPERTY = "obmeno.backend";
    private static StubServer shared;

    final File dataDir;
    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final JsonObject config;
    private HttpServer http;
    private HttpsServer https;
    private String url;
    private String tlsUrl;
    private String trustStore;
    Gateway gateway;
    Media media;

    /** The server of this JVM/classloader, started on first call; sets obmeno.backend if unset. */
    public static synchronized StubServer shared() {
        if (shared == null) {
            StubServer s = new StubServer(findDataDir());
            s.start();
            if (System.getProperty(PROPERTY) == null || System.getProperty(PROPERTY).trim().isEmpty()) {
                System.setProperty(PROPERTY, s.url());
            }
            shared = s;
        }
        return shared;
    }

    public static void main(String[] args) throws Exception {
        StubServer s = shared();
        System.out.println(s.url());
        System.out.println("https " + s.tlsUrl() + " truststore " + s.trustStore() + " (password stubstub, PKCS12)");
        System.out.flush();
        Thread.currentThread().join();
    }

    StubServer(File dataDir) {
        this.dataDir = dataDir;
        this.config = readJson("config.json").getAsJsonObject();
    }

    /** http://127.0.0.1:PORT, the value of obmeno.backend. */
    public String url() {
        return url;
    }

    /** https://127.0.0.1:TLSPORT: the same routes over TLS with a certificate made at start. */
    public String tlsUrl() {
        return tlsUrl;
    }

    /** PKCS12 trust store (platform CAs + this server's CA) installed as the JVM's trust store. */
    public String trustStore() {
        return trustStore;
    }

    /** The service token the stand-in auth hands to {@code username} (for tests that set a session). */
    public String token(String username) {
        return gateway.tokenOf(username);
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        http = null;
        https = null;
        synchronized (StubServer.class) {
            if (shared == this) shared = null;
        }
    }

    private void start() {
        try {
            InetAddress lo = InetAddress.getByName("127.0.0.1");
            http = HttpServer.create(new InetSocketAddress(lo, 0), 50);
            https = HttpsServer.create(new InetSocketAddress(lo, 0), 50);
            url = "http://127.0.0.1:" + http.getAddress().getPort();
            tlsUrl = "https://127.0.0.1:" + https.getAddress().getPort();
            Tls tls = new Tls();
            https.setHttpsConfigurator(new HttpsConfigurator(tls.serverContext()));
            trustStore = tls.installTrust();
            gateway = new Gateway(this);
            media = new Media(this);
            for (HttpServer server : new HttpServer[]{http, https}) {
                server.createContext("/", this::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
            }
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    /** A config value with its {http}/{https}/{tlshost} placeholders filled. */
    String cfg(String key) {
        JsonElement v = config.get(key);
        return v == null || v.isJsonNull() ? null : fill(v.getAsString());
    }

    String fill(String s) {
        return s.replace("{https}", tlsUrl).replace("{http}", url).replace("{tlshost}", tlsUrl.substring("https://".length()));
    }

    JsonElement readJson(String name) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("stub data " + name, e);
        }
    }

    private static File findDataDir() {
        String prop = System.getProperty("stubs.data");
        if (prop != null) return new File(prop);
        for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File f = new File(d, "stubs/server/data");
            if (new File(f, "config.json").isFile()) return f;
        }
        throw new IllegalStateException("stubs/server/data not found from " + new File("").getAbsolutePath());
    }

    // ---- plumbing --------------------------------------------------------------------------

    /** One request: method, service ("gw", "tmdb", ...), the path after the service, query, body. */
    static final class Req {
        String method;
        String service;
        String path;
        final Map<String, String> query = new LinkedHashMap<>();
        byte[] body;
        HttpExchange ex;

        String q(String name) {
            return query.get(name);
        }

        boolean head() {
            return "HEAD".equals(method);
        }

        JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }
    }

    /** One answer. */
    static final class Res {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        final Map<String, String> headers = new LinkedHashMap<>();

        static Res json(int status, Object body, Gson gson) {
            Res r = new Res();
            r.status = status;
            r.body = (body instanceof String ? (String) body : gson.toJson(body)).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Res bytes(String type, byte[] body) {
            Res r = new Res();
            r.type = type;
            r.body = body;
            r.headers.put("ETag", "\"" + sha256(body).substring(0, 16) + "\"");
            return r;
        }

        Res header(String k, String v) {
            headers.put(k, v);
            return this;
        }
    }

    Res json(int status, Object body) {
        return Res.json(status, body, gson);
    }

    Res notFound() {
        JsonObject o = new JsonObject();
        o.addProperty("ok", false);
        o.addProperty("error", "not_found");
        return json(404, o);
    }

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req req = new Req();
            req.ex = ex;
            req.method = ex.getRequestMethod();
            String raw = ex.getRequestURI().getRawPath();
            String p = raw.startsWith("/") ? raw.substring(1) : raw;
            int slash = p.indexOf('/');
            req.service = slash < 0 ? p : p.substring(0, slash);
            req.path = slash < 0 ? "/" : URLDecoder.decode(p.substring(slash).replace("+", "%2B"), "UTF-8");
            String rq = ex.getRequestURI().getRawQuery();
            if (rq != null) {
                for (String kv : rq.split("&")) {
                    int eq = kv.indexOf('=');
                    String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8");
                    req.query.put(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
                }
            }
            req.body = readAll(ex.getRequestBody());
            switch (req.service) {
                case "gw":
                    res = gateway.handle(req);
                    break;
                case "tmdb":
                case "tmdbimg":
                case "sports":
                case "sportsimg":
                case "dns":
                case "trailer":
                    res = media.handle(req);
                    break;
                default:
                    res = notFound();
            }
        } catch (RuntimeException e) {
            JsonObject o = new JsonObject();
            o.addProperty("ok", false);
            o.addProperty("error", String.valueOf(e));
            res = json(500, o);
        }
        send(ex, res);
    }

    private static void send(HttpExchange ex, Res res) throws IOException {
        ex.getResponseHeaders().set("Content-Type", res.type);
        res.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(res.status, head || res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head && res.body.length > 0) out.write(res.body);
        } catch (IOException ignored) {
            // the client went away mid-stream (a player closing a relay)
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static String sha256(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String sha256(String s) {
        return sha256(s.getBytes(StandardCharsets.UTF_8));
    }
}
