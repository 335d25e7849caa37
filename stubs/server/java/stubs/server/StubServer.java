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
    Relays relays;
    private final Map<String, Integer> counts = new java.util.concurrent.ConcurrentHashMap<>();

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

    /** The service token of {@code username}'s session, which tests put in place (the stand-in auth never grants one). */
    public String token(String username) {
        return gateway.tokenOf(username);
    }

    /**
     * A service address of a session (config.json service_urls: "ch_url", "epg_url", "vod_url",
     * "auth_url"), for tests that put a session in place; the stand-in auth never hands these out
     * because every service it returns has expired.
     */
    public String serviceUrl(String name) {
        JsonElement v = config.getAsJsonObject("service_urls").get(name);
        return v == null ? null : fill(v.getAsString());
    }

    // ---- for tests -------------------------------------------------------------------------

    /** Origin (http://127.0.0.1:port) of relay {@code i}; /api/v1/play lists the relays in this order. */
    public String relayUrl(int i) {
        return relays.origin(i);
    }

    /**
     * Forces relay {@code i}'s answer: "ok", "busy" (503 + Retry-After), "unreachable" (502 +
     * X-P2P-Err), "forbidden" (403), "stall" (a few KB, then silence), "refused" (port closed);
     * null goes back to answering from data and state.
     */
    public void relayMode(int i, String mode) {
        relays.mode(i, mode);
    }

    /** Forces /api/v1/play: "busy" (503 + Retry-After), "forbidden" (403), "not_found" (code -4); null = from data. */
    public void playMode(String mode) {
        gateway.playMode = mode;
    }

    /** Play tokens issued so far are refused from now on (relays and VOD streams answer 403). */
    public void revokePlayTokens() {
        gateway.revokedBefore = System.nanoTime() / 1000 + 1;
    }

    /** The screen named by {@code username}'s latest presence beat (presence.php), or null. */
    public String lastScreen(String username) {
        return gateway.screens.get(username);
    }

    /** Publishes a newer release (name like "0.2.39", code above 50): gateway.php offers it to older clients. */
    public void latestVersion(String name, int code) {
        config.addProperty("latest_version_name", name);
        config.addProperty("latest_version_code", String.valueOf(code));
        Assets.resetApk();
    }

    /** How many requests reached paths ending with {@code pathEnd} (service included, e.g. "/api/v1/play", "relay0/live/101.ts"). */
    public int requests(String pathEnd) {
        int n = 0;
        for (Map.Entry<String, Integer> e : counts.entrySet()) if (e.getKey().endsWith(pathEnd)) n += e.getValue();
        return n;
    }

    void count(String key) {
        counts.merge(key, 1, Integer::sum);
    }

    public synchronized void stop() {
        if (relays != null) relays.stop();
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        http = null;
        https = null;
        synchronized (StubServer.class) {
            if (shared == this) shared = null;
        }
    }

    /** The port that obmeno.backend names (the build reserves one for the test JVM), or 0 for any. */
    private static int portOfSetting() {
        String v = System.getProperty(PROPERTY, "");
        int colon = v.lastIndexOf(':');
        try {
            return colon < 0 ? 0 : Integer.parseInt(v.substring(colon + 1).replaceAll("/.*", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Binds the named port; when another server of this JVM holds it already, any free port. */
    private static HttpServer bind(InetAddress lo, int port) throws IOException {
        try {
            return HttpServer.create(new InetSocketAddress(lo, port), 50);
        } catch (java.net.BindException e) {
            return HttpServer.create(new InetSocketAddress(lo, 0), 50);
        }
    }

    private void start() {
        try {
            InetAddress lo = InetAddress.getByName("127.0.0.1");
            http = bind(lo, portOfSetting());
            https = HttpsServer.create(new InetSocketAddress(lo, 0), 50);
            url = "http://127.0.0.1:" + http.getAddress().getPort();
            tlsUrl = "https://127.0.0.1:" + https.getAddress().getPort();
            Tls tls = new Tls();
            https.setHttpsConfigurator(new HttpsConfigurator(tls.serverContext()));
            trustStore = tls.installTrust();
            gateway = new Gateway(this);
            media = new Media(this);
            relays = new Relays(this);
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
            count(req.service + req.path);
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
