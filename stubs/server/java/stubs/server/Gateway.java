package stubs.server;

// Stands in for the gateway family (service "gw"): gateway.php (plain config), the auth domain
// (/api/v2/auth, /api/v2/register), account.php, redeem.php, device.php, pair.php, presence.php,
// the home vitrines, the channel list (ch_url) and EPG (epg_url), play tokens (/api/v1/play,
// /api/v1/vod/play), the relays and their MPEG-TS stream, the VOD sync JSON (vod_url), the
// prebuilt vod.db (vod_db_url), binvod/enrich-on-demand.php, the update APK and the gateway's
// images (logos mirror, loading screens). Data: users.json, channels.json, vod.json, config.json.
// Licence stays in force: every service returned is expired, demo/trial, recharge and redeem
// are refused.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import stubs.server.StubServer.Req;
import stubs.server.StubServer.Res;

final class Gateway {
    private static final DateTimeFormatter SQL_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private final StubServer s;
    private final JsonObject usersData;
    private final JsonObject channelsData;
    final JsonObject vodData;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** The device table, per user, changed by bind/unbind. */
    private final Map<String, List<JsonObject>> devices = new HashMap<>();
    /** The screen each user's latest presence beat named. */
    final Map<String, String> screens = new java.util.concurrent.ConcurrentHashMap<>();
    private final Map<String, JsonObject> pairings = new HashMap<>();
    private final Map<String, Deque<Long>> vodPlays = new HashMap<>();
    private final ZoneId zone;

    Gateway(StubServer s) {
        this.s = s;
        usersData = s.readJson("users.json").getAsJsonObject();
        channelsData = s.readJson("channels.json").getAsJsonObject();
        vodData = s.readJson("vod.json").getAsJsonObject();
        zone = ZoneId.of(channelsData.get("epg_timezone").getAsString());
        for (JsonElement e : usersData.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            String name = u.get("username").getAsString();
            users.put(name.toLowerCase(Locale.ROOT), u);
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement d : u.getAsJsonArray("devices")) list.add(d.getAsJsonObject().deepCopy());
            devices.put(name.toLowerCase(Locale.ROOT), list);
        }
        // Tickets a signed-in device issued before and shows (users.json "pairings"): pending from now.
        for (JsonElement e : usersData.getAsJsonArray("pairings")) {
            JsonObject t = e.getAsJsonObject();
            long expires = System.currentTimeMillis() + config().get("pair_ttl_seconds").getAsInt() * 1000L;
            pairings.put(str(t, "token"), pendingTicket(user(str(t, "username")), str(t, "code"), expires));
        }
    }

    Res handle(Req r) {
        String p = r.path;
        if (p.equals("/") || p.isEmpty() || p.endsWith("/gw/") || p.endsWith("/gw")) return ok(new JsonObject());
        if (p.endsWith("/gateway.php")) return gatewayConfig(r);
        if (p.endsWith("/api/v2/auth")) return auth(r);
        if (p.endsWith("/api/v2/register")) return register(r);
        if (p.endsWith("/account.php")) return account(r);
        if (p.endsWith("/redeem.php")) return redeem(r);
        if (p.endsWith("/device.php")) return device(r);
        if (p.endsWith("/pair.php")) return pair(r);
        if (p.endsWith("/presence.php")) return presence(r);
        if (p.endsWith("/relay.php")) return relayEnroll(r);
        if (p.endsWith("vitrines.json")) return vitrines();
        if (p.endsWith("/channels")) return channels(r);
        if (p.endsWith("/epg")) return epg(r);
        if (p.endsWith("/api/v1/play")) return play(r);
        if (p.endsWith("/api/v1/vod/play")) return vodPlay(r);
        if (p.contains("/stream/vod/")) return vodStream(r);
        if (p.endsWith("/vod/catalog")) return vodCatalog(r);
        if (p.endsWith("/vod/vod.db")) return vodDb(r);
        if (p.endsWith("/binvod/enrich-on-demand.php")) return enrich(r);
        if (p.endsWith(".apk")) return Res.bytes("application/vnd.android.package-archive", Assets.apk(s.cfg("latest_version_name")));
        if (p.endsWith(".png")) return image(p);
        return s.notFound();
    }

    // ---- config, auth, account -----------------------------------------------------------

    private Res gatewayConfig(Req r) {
        JsonObject out = new JsonObject();
        if (!"obmeno".equals(r.q("app"))) {
            out.addProperty("ok", false);
            out.add("config", JsonNull.INSTANCE);
            return s.json(400, out);
        }
        JsonObject cfg = new JsonObject();
        for (String k : new String[]{"auth_domain", "api_domain", "product_domain", "background_image_url",
            "latest_version_code", "latest_version_name", "apk_url", "update_changelog", "update_mandatory",
            "loading_screen_images", "epg_url", "vod_db_url", "vod_cache_version", "home_vitrines_url",
            "tmdb_api_key", "tsdb_api_key", "p2p_keys", "block_virtualized", "sports_poster_top", "sports_poster_bottom"}) {
            cfg.addProperty(k, s.cfg(k));
        }
        cfg.addProperty("apk_sha256", StubServer.sha256(Assets.apk(s.cfg("latest_version_name"))));
        if (!older(String.valueOf(r.q("v")), s.cfg("latest_version_name"))) {
            for (String k : new String[]{"latest_version_code", "latest_version_name", "apk_url", "apk_sha256", "update_changelog", "update_mandatory"}) {
                cfg.remove(k);
            }
        }
        out.addProperty("ok", true);
        out.add("config", cfg);
        return s.json(200, out);
    }

    /** True when version {@code v} ("0.2.38") comes before {@code latest}. */
    private static boolean older(String v, String latest) {
        String[] a = v.split("\\.");
        String[] b = latest.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length && a[i].matches("\\d+") ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length && b[i].matches("\\d+") ? Integer.parseInt(b[i]) : 0;
            if (x != y) return x < y;
        }
        return false;
    }

    String tokenOf(String username) {
        return "tk" + StubServer.sha256("obmeno-stub|" + username.toLowerCase(Locale.ROOT)).substring(0, 30);
    }

    /** The user a service token belongs to, or null. */
    private JsonObject userOfToken(String token) {
        if (token == null) return null;
        for (JsonObject u : users.values()) {
            if (tokenOf(u.get("username").getAsString()).equals(token)) return u;
        }
        return null;
    }

    private JsonObject user(String username) {
        return username == null ? null : users.get(username.trim().toLowerCase(Locale.ROOT));
    }

    private Res auth(Req r) {
        JsonObject b = r.json();
        JsonObject u = user(str(b, "username"));
        JsonObject out = new JsonObject();
        if (u == null) return authFail(out, -11, "Conta não encontrada");
        if (!u.get("password").getAsString().equals(str(b, "password"))) return authFail(out, -10, "Senha incorreta");
        if (bool(u, "blocked")) return authFail(out, -12, "Conta suspensa");
        String name = u.get("username").getAsString();
        LocalDateTime end = LocalDate.now(zone).minusDays(usersData.get("expired_days_ago").getAsInt()).atTime(23, 59, 59);
        JsonObject keys = new JsonObject();
        keys.addProperty("user_id", str(u, "user_id"));
        keys.addProperty("peer_id", "p" + StubServer.sha256(name + "|" + str(b, "did")).substring(0, 16));
        keys.addProperty("session_key", UUID.randomUUID().toString().replace("-", ""));
        JsonObject user = new JsonObject();
        user.addProperty("user_id", str(u, "user_id"));
        user.addProperty("user_name", name);
        user.addProperty("user_status", 0);
        user.addProperty("reg_time", str(u, "reg_time"));
        user.addProperty("start_time", str(u, "reg_time"));
        user.addProperty("end_time", end.format(SQL_TIME));
        // The service has expired: it carries no token and no channel/EPG/VOD address (the app
        // reads a service without ch_url as expired). Tests put their own session in place with
        // StubServer.token(user) and StubServer.serviceUrl(name).
        JsonObject service = new JsonObject();
        service.addProperty("auth_url", s.serviceUrl("auth_url"));
        service.addProperty("name", str(u, "service") + " (expirado)");
        service.addProperty("type", 1);
        service.addProperty("enabledLive", false);
        service.addProperty("enabledPlayback", false);
        service.addProperty("enabledVoD", false);
        out.addProperty("code", 0);
        out.addProperty("result", "ok");
        out.add("keys", keys);
        out.add("user", user);
        out.add("service", service);
        return s.json(200, out);
    }

    private Res authFail(JsonObject out, int code, String text) {
        out.addProperty("code", code);
        out.addProperty("result", text);
        return s.json(200, out);
    }

    private Res register(Req r) {
        JsonObject out = new JsonObject();
        out.addProperty("code", -12);
        out.addProperty("result", str(r.json(), "did") == null ? "did ausente" : "Cadastro indisponível");
        return s.json(200, out);
    }

    private Res account(Req r) {
        JsonObject b = r.json();
        String action = r.q("action");
        JsonObject out = new JsonObject();
        out.addProperty("ok", false);
        if ("demo".equals(action)) {
            out.addProperty("demo", false);
            out.addProperty("error", str(b, "deviceId") == null && str(b, "device_id") == null ? "device_id ausente" : "Teste grátis indisponível");
            out.addProperty("note", "trial_denied");
            return s.json(403, out);
        }
        if ("recharge".equals(action)) {
            String code = str(b, "code") == null ? "" : str(b, "code").trim().toUpperCase(Locale.ROOT);
            boolean seen = usersData.getAsJsonArray("recharge_codes_seen").contains(new com.google.gson.JsonPrimitive(code));
            out.addProperty("error", code.isEmpty() ? "Código ausente" : seen ? "Código já utilizado" : "Código inválido");
            return s.json(400, out);
        }
        out.addProperty("error", "ação desconhecida");
        return s.json(400, out);
    }

    private Res redeem(Req r) {
        String code = str(r.json(), "code");
        JsonObject out = new JsonObject();
        out.addProperty("ok", false);
        out.addProperty("error", code == null || code.trim().isEmpty() ? "Código ausente" : "Código inválido");
        return s.json(200, out);
    }

    // ---- devices, pairing, presence ------------------------------------------------------

    private Res device(Req r) {
        JsonObject b = r.json();
        JsonObject u = user(str(b, "username"));
        String did = str(b, "did");
        JsonObject out = new JsonObject();
        int limit = usersData.get("device_limit").getAsInt();
        out.addProperty("limit", limit);
        if (u == null || did == null || did.isEmpty()) {
            out.addProperty("ok", false);
            out.addProperty("error", u == null ? "usuario_invalido" : "did_ausente");
            return s.json(200, out);
        }
        String key = u.get("username").getAsString().toLowerCase(Locale.ROOT);
        String now = LocalDateTime.now(zone).format(SQL_TIME);
        synchronized (devices) {
            List<JsonObject> list = devices.get(key);
            JsonObject mine = find(list, did);
            String action = r.q("action");
            out.addProperty("ok", true);
            if (bool(u, "blocked")) {
                out.addProperty("blocked", true);
                out.addProperty("blocked_by", str(u, "blocked_by"));
            } else if ("unbind".equals(action)) {
                out.addProperty("removed", mine != null && list.remove(mine) ? 1 : 0);
            } else if ("bind".equals(action)) {
                if (mine == null && list.size() >= limit) {
                    out.addProperty("limit_reached", true);
                } else {
                    if (mine == null) {
                        mine = new JsonObject();
                        mine.addProperty("did", did);
                        mine.addProperty("name", str(b, "name") == null ? "TV" : str(b, "name"));
                        mine.addProperty("ip", r.ex.getRemoteAddress().getAddress().getHostAddress());
                        mine.addProperty("bound_at", now);
                        list.add(mine);
                    }
                    mine.addProperty("last_seen", now);
                    out.addProperty("bound", true);
                }
            } else if ("check".equals(action)) {
                out.addProperty("bound", mine != null);
            } else {
                out.addProperty("ok", false);
                out.addProperty("error", "ação desconhecida");
            }
            JsonArray arr = new JsonArray();
            list.forEach(d -> arr.add(d.deepCopy()));
            out.add("devices", arr);
        }
        return s.json(200, out);
    }

    private static JsonObject find(List<JsonObject> list, String did) {
        for (JsonObject d : list) if (did.equals(str(d, "did"))) return d;
        return null;
    }

    /** A pairing ticket of [user]'s account, waiting for a device to claim it by [code] or its token. */
    private static JsonObject pendingTicket(JsonObject user, String code, long expires) {
        JsonObject p = new JsonObject();
        p.addProperty("username", user.get("username").getAsString());
        p.addProperty("password", user.get("password").getAsString());
        p.addProperty("code", code);
        p.addProperty("expires", expires);
        p.addProperty("state", "pending");
        return p;
    }

    private Res pair(Req r) {
        JsonObject b = r.json();
        String action = r.q("action");
        JsonObject out = new JsonObject();
        long now = System.currentTimeMillis();
        int ttl = config().get("pair_ttl_seconds").getAsInt();
        synchronized (pairings) {
            if ("start".equals(action)) {
                JsonObject u = user(str(b, "username"));
                if (u == null || !u.get("password").getAsString().equals(str(b, "password"))) {
                    out.addProperty("ok", false);
                    out.addProperty("error", "Credenciais inválidas");
                    return s.json(401, out);
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1_000_000));
                pairings.put(token, pendingTicket(u, code, now + ttl * 1000L));
                out.addProperty("ok", true);
                out.addProperty("token", token);
                out.addProperty("code", code);
                out.addProperty("expires_in", ttl);
                return s.json(200, out);
            }
            if ("status".equals(action)) {
                JsonObject p = pairings.get(str(b, "token"));
                if (p == null) {
                    out.addProperty("ok", false);
                    out.addProperty("error", "Token inválido");
                    return s.json(404, out);
                }
                out.addProperty("ok", true);
                out.addProperty("state", state(p, now));
                if (p.has("tv_model")) out.addProperty("tv_model", str(p, "tv_model"));
                return s.json(200, out);
            }
            if ("claim".equals(action)) {
                String token = str(b, "token");
                String code = str(b, "code");
                JsonObject p = token != null ? pairings.get(token) : null;
                if (p == null && code != null) {
                    for (JsonObject c : pairings.values()) if (code.trim().equals(str(c, "code")) && "pending".equals(state(c, now))) p = c;
                }
                if (p == null || (code != null && !code.trim().equals(str(p, "code")))) {
                    out.addProperty("ok", false);
                    out.addProperty("error", "Código inválido");
                    return s.json(404, out);
                }
                if (!"pending".equals(state(p, now))) {
                    out.addProperty("ok", false);
                    out.addProperty("error", "claimed".equals(state(p, now)) ? "Código já utilizado" : "Código expirado");
                    return s.json(410, out);
                }
                p.addProperty("state", "claimed");
                p.addProperty("tv_model", r.header("User-Agent") == null ? "TV" : r.header("User-Agent"));
                out.addProperty("ok", true);
                out.addProperty("username", str(p, "username"));
                out.addProperty("password", str(p, "password"));
                out.addProperty("tv_model", str(p, "tv_model"));
                return s.json(200, out);
            }
        }
        out.addProperty("ok", false);
        out.addProperty("error", "ação desconhecida");
        return s.json(400, out);
    }

    private static String state(JsonObject p, long now) {
        String st = str(p, "state");
        return "pending".equals(st) && now > p.get("expires").getAsLong() ? "expired" : st;
    }

    private Res presence(Req r) {
        JsonObject b = r.json();
        JsonObject u = user(str(b, "username"));
        JsonObject out = new JsonObject();
        if (u == null || !"beat".equals(r.q("action"))) {
            out.addProperty("ok", false);
            out.addProperty("error", u == null ? "usuario_invalido" : "ação desconhecida");
            return s.json(200, out);
        }
        if (str(b, "screen") != null) screens.put(u.get("username").getAsString(), str(b, "screen"));
        synchronized (devices) {
            JsonObject mine = find(devices.get(u.get("username").getAsString().toLowerCase(Locale.ROOT)), String.valueOf(str(b, "did")));
            if (mine != null) {
                mine.addProperty("last_seen", LocalDateTime.now(zone).format(SQL_TIME));
            }
            out.addProperty("ok", true);
            out.addProperty("bound", mine != null);
            out.addProperty("blocked", bool(u, "blocked"));
        }
        return s.json(200, out);
    }

    // ---- home vitrines, channels, EPG ----------------------------------------------------

    private Res vitrines() {
        JsonObject v = vodData.getAsJsonObject("vitrines");
        JsonObject out = new JsonObject();
        out.addProperty("v", 1);
        out.addProperty("generatedAt", System.currentTimeMillis());
        for (String k : v.keySet()) {
            JsonArray cards = new JsonArray();
            for (JsonElement chid : v.getAsJsonArray(k)) {
                JsonObject c = new JsonObject();
                c.add("chid", chid);
                cards.add(c);
            }
            out.add(k, cards);
        }
        return s.json(200, out);
    }

    private Res unauthorized() {
        JsonObject o = new JsonObject();
        o.addProperty("code", -11);
        o.addProperty("error", "token inválido");
        return s.json(401, o);
    }

    private JsonObject tag(int id) {
        for (JsonElement t : channelsData.getAsJsonArray("tags")) {
            if (t.getAsJsonObject().get("id").getAsInt() == id) return t.getAsJsonObject();
        }
        return null;
    }

    JsonObject channel(int chid) {
        for (JsonElement c : channelsData.getAsJsonArray("channels")) {
            if (c.getAsJsonObject().get("chid").getAsInt() == chid) return c.getAsJsonObject();
        }
        return null;
    }

    private Res channels(Req r) {
        if (userOfToken(r.q("t")) == null) return unauthorized();
        JsonArray out = new JsonArray();
        int sid = 0;
        for (JsonElement e : channelsData.getAsJsonArray("channels")) {
            JsonObject c = e.getAsJsonObject();
            int chid = c.get("chid").getAsInt();
            JsonObject ch = new JsonObject();
            ch.addProperty("chid", chid);
            ch.addProperty("id", "ch" + chid);
            ch.addProperty("sid", ++sid);
            ch.addProperty("type", 1);
            ch.addProperty("level", 0);
            ch.addProperty("hasPlayBack", false);
            ch.addProperty("description", c.get("name").getAsString());
            JsonObject name = new JsonObject();
            name.addProperty("init", c.get("name").getAsString());
            ch.add("name", name);
            JsonObject img = new JsonObject();
            String logo = s.url() + "/gw/logos/" + c.get("logo").getAsString() + ".png";
            img.addProperty("small", logo);
            img.addProperty("big", logo);
            JsonObject lo = new JsonObject();
            lo.addProperty("id", chid);
            lo.add("image", img);
            ch.add("logo", lo);
            JsonObject src = new JsonObject();
            src.addProperty("id", chid * 10);
            src.addProperty("address", "live:" + chid);
            src.addProperty("mediaType", "ts");
            src.addProperty("bType", 0);
            src.addProperty("kbps", c.get("kbps").getAsInt());
            JsonArray sources = new JsonArray();
            sources.add(src);
            ch.add("sources", sources);
            JsonArray tags = new JsonArray();
            for (JsonElement t : c.getAsJsonArray("tags")) {
                JsonObject td = tag(t.getAsInt());
                JsonObject tg = new JsonObject();
                tg.addProperty("id", td.get("id").getAsInt());
                tg.addProperty("sid", td.get("sid").getAsInt());
                tg.addProperty("type", 0);
                tg.addProperty("restrictedAccess", false);
                JsonObject tn = new JsonObject();
                tn.addProperty("init", td.get("name").getAsString());
                tg.add("name", tn);
                tags.add(tg);
            }
            ch.add("tags", tags);
            out.add(ch);
        }
        return s.json(200, out);
    }

    /** Each channel's programmes from yesterday to the day after tomorrow, from its group's one-day template. */
    private Res epg(Req r) {
        if (userOfToken(r.q("t")) == null) return unauthorized();
        JsonObject templates = channelsData.getAsJsonObject("epg_template");
        LocalDate today = LocalDate.now(zone);
        JsonArray out = new JsonArray();
        for (JsonElement e : channelsData.getAsJsonArray("channels")) {
            JsonObject c = e.getAsJsonObject();
            int chid = c.get("chid").getAsInt();
            JsonArray tpl = templates.getAsJsonArray(c.getAsJsonArray("tags").get(0).getAsString());
            JsonArray progs = new JsonArray();
            for (int day = -1; day <= 2; day++) {
                ZonedDateTime midnight = today.plusDays(day).atStartOfDay(zone);
                for (int i = 0; i < tpl.size(); i++) {
                    JsonArray slot = tpl.get(i).getAsJsonArray();
                    int startMin = slot.get(0).getAsInt();
                    int endMin = i + 1 < tpl.size() ? tpl.get(i + 1).getAsJsonArray().get(0).getAsInt() : 1440;
                    long start = midnight.plusMinutes(startMin).toInstant().toEpochMilli();
                    JsonObject p = new JsonObject();
                    p.addProperty("id", chid + "-" + start / 60000);
                    p.addProperty("name", slot.get(1).getAsString());
                    p.addProperty("time", start);
                    p.addProperty("endTime", midnight.plusMinutes(endMin).toInstant().toEpochMilli());
                    p.add("playbackUrl", JsonNull.INSTANCE);
                    progs.add(p);
                }
            }
            JsonObject g = new JsonObject();
            g.addProperty("id", chid);
            g.addProperty("hasPlayBack", false);
            g.add("epg", progs);
            out.add(g);
        }
        return s.json(200, out);
    }

    // ---- play tokens, relays, streams ----------------------------------------------------

    /** A play token: the channel (or VOD source) id, its expiry and issue time, signed with the session token. */
    private String playToken(String id, String session, int ttl) {
        long issued = System.nanoTime() / 1000;
        long exp = System.currentTimeMillis() / 1000 + ttl;
        return id + "." + exp + "." + issued + "." + StubServer.sha256(id + "|" + exp + "|" + issued + "|" + session).substring(0, 16);
    }

    /** Tokens issued before this instant (System.nanoTime()/1000) are refused. */
    volatile long revokedBefore = Long.MIN_VALUE;
    /** null: /api/v1/play answers from data; else ok, busy, forbidden, not_found. */
    volatile String playMode;

    /** Null when the play token is good for {@code id}, else the reason. */
    String checkPlayToken(String t, String id) {
        String[] parts = t == null ? new String[0] : t.split("\\.");
        if (parts.length != 4 || !parts[0].equals(id) || !parts[1].matches("\\d+") || !parts[2].matches("-?\\d+")) return "token_invalido";
        if (Long.parseLong(parts[1]) < System.currentTimeMillis() / 1000) return "token_expirado";
        if (Long.parseLong(parts[2]) < revokedBefore) return "token_revogado";
        for (JsonObject u : users.values()) {
            String session = tokenOf(u.get("username").getAsString());
            if (StubServer.sha256(id + "|" + parts[1] + "|" + parts[2] + "|" + session).substring(0, 16).equals(parts[3])) return null;
        }
        return "token_invalido";
    }

    private Res play(Req r) {
        JsonObject out = new JsonObject();
        String session = r.q("t");
        String mode = playMode;
        if ("busy".equals(mode)) {
            out.addProperty("code", -5);
            return s.json(503, out).header("Retry-After", "2");
        }
        if (userOfToken(session) == null || "forbidden".equals(mode)) {
            out.addProperty("code", -11);
            return s.json(403, out);
        }
        String key = str(r.json(), "key");
        if (key == null || !key.matches("live:\\d+")) {
            out.addProperty("code", -2);
            return s.json(400, out);
        }
        int chid = Integer.parseInt(key.substring(5));
        if (channel(chid) == null || "not_found".equals(mode)) {
            out.addProperty("code", -4);
            return s.json(404, out);
        }
        int ttl = config().get("play_ttl_seconds").getAsInt();
        String pt = playToken(String.valueOf(chid), session, ttl);
        JsonArray urls = new JsonArray();
        for (int i = 0; i < s.relays.size() && i < 3; i++) urls.add(s.relays.origin(i) + "/live/" + chid + ".ts?t=" + pt);
        out.addProperty("code", 0);
        out.add("urls", urls);
        out.addProperty("ttl_seconds", ttl);
        out.addProperty("chid", chid);
        return s.json(200, out);
    }

    private Res vodPlay(Req r) {
        JsonObject out = new JsonObject();
        String session = r.q("t");
        if (userOfToken(session) == null) {
            out.addProperty("code", -11);
            return s.json(403, out);
        }
        long now = System.currentTimeMillis();
        synchronized (vodPlays) {
            Deque<Long> calls = vodPlays.computeIfAbsent(session, k -> new ArrayDeque<>());
            while (!calls.isEmpty() && calls.peekFirst() < now - 10_000) calls.pollFirst();
            if (calls.size() >= 20) {
                out.addProperty("code", -7);
                return s.json(429, out).header("Retry-After", String.valueOf(1 + (calls.peekFirst() + 10_000 - now) / 1000));
            }
            calls.addLast(now);
        }
        String key = str(r.json(), "key");
        if (key == null || !key.matches("vod://\\d+/\\d+")) {
            out.addProperty("code", -2);
            return s.json(400, out);
        }
        String[] parts = key.substring(6).split("/");
        JsonObject item = Assets.vodItem(vodData, Integer.parseInt(parts[0]));
        if (item == null || !Assets.sourceIds(item).contains(Integer.parseInt(parts[1]))) {
            out.addProperty("code", -4);
            return s.json(404, out);
        }
        int ttl = config().get("vod_play_ttl_seconds").getAsInt();
        out.addProperty("code", 0);
        out.addProperty("url", s.url() + "/gw/stream/vod/" + parts[1] + ".ts?t=" + playToken(parts[1], session, ttl));
        out.addProperty("ttl_seconds", ttl);
        return s.json(200, out);
    }

    private Res vodStream(Req r) {
        String id = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".ts", "");
        String why = checkPlayToken(r.q("t"), id);
        if (why != null) return s.json(403, "{\"error\":\"" + why + "\"}");
        return Res.bytes("video/mp2t", Assets.ts(Integer.parseInt(id), 120));
    }

    /** relay.php: enroll (a WireGuard peer computed from the user and device) and diag (kept, acknowledged). */
    private Res relayEnroll(Req r) {
        JsonObject b = r.json();
        JsonObject out = new JsonObject();
        if ("diag".equals(r.q("action"))) {
            lastDiag = b;
            return ok(out);
        }
        JsonObject u = user(str(b, "username"));
        if (!"enroll".equals(r.q("action")) || u == null || str(b, "pubkey") == null) {
            out.addProperty("ok", false);
            out.addProperty("error", u == null ? "usuario_invalido" : "pedido_invalido");
            return s.json(200, out);
        }
        byte[] peer = new byte[32];
        byte[] h = StubServer.sha256("peer|" + u.get("username").getAsString()).getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        System.arraycopy(h, 0, peer, 0, 32);
        out.addProperty("ok", true);
        out.addProperty("address", "10.7.0." + (2 + Math.floorMod(String.valueOf(str(b, "did")).hashCode(), 250)) + "/32");
        out.addProperty("dns", "10.7.0.1");
        out.addProperty("peer_public_key", java.util.Base64.getEncoder().encodeToString(peer));
        out.addProperty("endpoint", "127.0.0.1:51820");
        out.addProperty("allowed_ips", "0.0.0.0/0");
        return s.json(200, out);
    }

    volatile JsonObject lastDiag;

    // ---- VOD -----------------------------------------------------------------------------

    private Res vodCatalog(Req r) {
        if (userOfToken(r.q("t")) == null) return unauthorized();
        return s.json(200, Assets.vodJson(vodData, s.url()));
    }

    private Res vodDb(Req r) {
        if (userOfToken(r.q("t")) == null) return unauthorized();
        Assets.Built db = Assets.vodDb(vodData, s.url());
        Res res = Res.bytes("application/octet-stream", r.head() ? new byte[0] : db.bytes);
        res.headers.put("ETag", "\"" + StubServer.sha256(db.bytes).substring(0, 16) + "\"");
        res.headers.put("Last-Modified", db.lastModified);
        return res;
    }

    private Res enrich(Req r) {
        JsonObject out = new JsonObject();
        String chid = r.q("chid");
        JsonObject item = chid == null || !chid.matches("\\d+") ? null : Assets.vodItem(vodData, Integer.parseInt(chid));
        boolean series = item != null && item.has("seasons");
        if (item == null || series != "tv".equals(r.q("type"))) {
            out.addProperty("ok", false);
            return s.json(200, out);
        }
        out.addProperty("ok", true);
        out.add("vod", Assets.vodMeta(item, s.url()));
        return s.json(200, out);
    }

    private Res image(String p) {
        String name = p.substring(p.lastIndexOf('/') + 1);
        boolean wide = p.contains("/img/");
        return Res.bytes("image/png", Assets.png(name, wide ? 64 : 48, wide ? 36 : 48));
    }

    // ---- helpers -------------------------------------------------------------------------

    private JsonObject config() {
        return s.config;
    }

    private Res ok(JsonObject o) {
        o.addProperty("ok", true);
        return s.json(200, o);
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean bool(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }
}
