/*
 * Unlike the real hosts, every answer is built from the local JSON files and generated bytes, and
 * carries only the fields and parameters that the code below reads or writes.
 */
package stubs.server;

// Stands in for the outside hosts that are not the gateway: TMDb (service "tmdb":
// /3/search/multi, /3/movie/{id}, /3/tv/{id}, /3/tv/{id}/season/{n}, from vod.json), TMDb images
// ("tmdbimg"), the sports panel ("sports": jogos.php, ligas.php, tabela.php, from sports.json),
// its images ("sportsimg"), the DNS-over-HTTPS resolvers ("dns": /dns/dns-query, RFC 8484 GET and
// POST; names listed in config.json's dns_names answer 127.0.0.1) and the trailer host
// ("trailer": /trailer/{tmdbId}.mp4 for the movies of vod.json).

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import stubs.server.StubServer.Req;
import stubs.server.StubServer.Res;

final class Media {
    private static final ZoneId BRASILIA = ZoneId.of("America/Sao_Paulo");
    private final StubServer s;
    private final JsonObject sports;

    Media(StubServer s) {
        this.s = s;
        this.sports = s.readJson("sports.json").getAsJsonObject();
    }

    Res handle(Req r) {
        String p = r.path;
        switch (r.service) {
            case "tmdb":
                return tmdb(r);
            case "tmdbimg":
            case "sportsimg":
                if (!p.endsWith(".png") && !p.endsWith(".jpg")) return s.notFound();
                // Every image, .jpg paths included, is a generated PNG sent as image/png, and the
                // size segment only picks w780 or one smaller default; TMDb's image host serves
                // JPEG for .jpg paths at the size requested.
                return Res.bytes("image/png", Assets.png(p.substring(p.lastIndexOf('/') + 1), p.contains("/w780/") ? 78 : 40, p.contains("/w780/") ? 44 : 60));
            case "trailer":
                return trailer(p);
            case "dns":
                return p.endsWith("/dns-query") ? dns(r) : s.notFound();
            default:
                if (busy()) return s.json(200, "{\"error\":\"slow down\"}");
                if (p.endsWith("/jogos.php")) return games(r.q("data"));
                if (p.endsWith("/ligas.php")) return leagues();
                if (p.endsWith("/tabela.php")) return standings(r.q("liga"));
                return s.notFound();
        }
    }

    // ---- TMDb ----------------------------------------------------------------------------

    private Res tmdbError(int status, int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("status_code", code);
        o.addProperty("status_message", message);
        return s.json(status, o);
    }

    private Res tmdb(Req r) {
        // Only the api_key query parameter is checked, so a request that TMDb would accept with a
        // bearer token in the Authorization header gets this 401 here.
        if (!String.valueOf(s.cfg("tmdb_api_key")).equals(r.q("api_key"))) {
            return tmdbError(401, 7, "Invalid API key: You must be granted a valid key.");
        }
        // Parameters such as language and page are never read, so answers do not change with them
        // as TMDb's do.
        String[] seg = r.path.replaceFirst("^/3/", "").split("/");
        if (seg.length == 2 && seg[0].equals("search") && seg[1].equals("multi")) return search(r.q("query"));
        if (seg.length < 2 || !seg[1].matches("\\d+")) return tmdbError(404, 34, "The resource you requested could not be found.");
        JsonObject item = byTmdb(Integer.parseInt(seg[1]), seg[0].equals("tv"));
        if (item == null || !(seg[0].equals("movie") || seg[0].equals("tv"))) {
            return tmdbError(404, 34, "The resource you requested could not be found.");
        }
        if (seg.length == 4 && seg[2].equals("season") && seg[3].matches("\\d+")) return season(item, Integer.parseInt(seg[3]));
        if (seg.length != 2) return tmdbError(404, 34, "The resource you requested could not be found.");
        return s.json(200, details(item, r.q("append_to_response")));
    }

    private JsonObject byTmdb(int id, boolean tv) {
        for (JsonObject i : Assets.vodItems(s.gateway.vodData)) {
            if (i.get("tmdbId").getAsInt() == id && i.has("seasons") == tv) return i;
        }
        return null;
    }

    private JsonObject details(JsonObject item, String append) {
        boolean tv = item.has("seasons");
        int id = item.get("tmdbId").getAsInt();
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.add(tv ? "name" : "title", item.get("name"));
        o.add(tv ? "original_name" : "original_title", item.get("name"));
        o.add("overview", item.get("overview"));
        o.addProperty("backdrop_path", "/backdrop-" + id + ".png");
        o.addProperty("poster_path", "/poster-" + id + ".png");
        o.add("vote_average", item.get("rating"));
        o.add("vote_count", item.get("votes"));
        o.add("popularity", item.get("popularity"));
        JsonArray genres = new JsonArray();
        for (String g : item.get("genre").getAsString().split(",\\s*")) {
            JsonObject go = new JsonObject();
            // Genre ids come from a hash of the genre name, not from TMDb's fixed genre list, so
            // they will not match ids from TMDb's genre endpoints.
            go.addProperty("id", Math.abs(g.hashCode() % 10000));
            go.addProperty("name", g);
            genres.add(go);
        }
        o.add("genres", genres);
        if (tv) {
            JsonArray seasons = item.getAsJsonArray("seasons");
            JsonArray runTime = new JsonArray();
            // Every show reports one fixed 45-minute episode run time.
            runTime.add(45);
            o.add("episode_run_time", runTime);
            o.add("first_air_date", item.get("release"));
            o.addProperty("number_of_seasons", seasons.size());
            int eps = 0;
            for (JsonElement e : seasons) eps += e.getAsJsonArray().size();
            o.addProperty("number_of_episodes", eps);
            o.add("status", item.get("status"));
        } else {
            o.add("runtime", item.get("runtime"));
            o.add("release_date", item.get("release"));
            o.add("revenue", item.get("revenue"));
            // Only Planned or Released, chosen by the release date; TMDb also uses statuses such
            // as Rumored, In Production and Canceled.
            o.addProperty("status", LocalDate.parse(item.get("release").getAsString()).isAfter(LocalDate.now()) ? "Planned" : "Released");
        }
        String a = append == null ? "" : append;
        // append_to_response is matched by substring, not split on commas, and only credits and
        // images add anything; other appends such as videos are ignored.
        if (a.contains("credits")) {
            JsonObject credits = new JsonObject();
            JsonArray cast = new JsonArray();
            // Cast entries hold only a name and a department, without the id, character, order and
            // profile_path that TMDb gives.
            for (String n : item.get("cast").getAsString().split(",\\s*")) {
                JsonObject c = new JsonObject();
                c.addProperty("name", n);
                c.addProperty("known_for_department", "Acting");
                cast.add(c);
            }
            JsonArray crew = new JsonArray();
            JsonObject d = new JsonObject();
            d.add("name", item.get("director"));
            d.addProperty("job", "Director");
            crew.add(d);
            credits.add("cast", cast);
            credits.add("crew", crew);
            o.add("credits", credits);
        }
        if (a.contains("images")) {
            JsonObject logo = new JsonObject();
            logo.addProperty("file_path", "/logo-" + id + ".png");
            logo.addProperty("iso_639_1", "pt");
            JsonArray logos = new JsonArray();
            logos.add(logo);
            JsonObject images = new JsonObject();
            images.add("logos", logos);
            o.add("images", images);
        }
        return o;
    }

    private Res season(JsonObject item, int n) {
        JsonArray seasons = item.getAsJsonArray("seasons");
        if (n < 1 || n > seasons.size()) return tmdbError(404, 34, "The resource you requested could not be found.");
        JsonArray episodes = new JsonArray();
        for (JsonObject src : Assets.sources(item, "")) {
            if (!src.get("subTitle").getAsString().startsWith(String.format("S%02d", n))) continue;
            JsonObject e = new JsonObject();
            e.addProperty("episode_number", src.get("id").getAsInt() % 100);
            e.add("name", src.get("epName"));
            e.add("overview", src.get("epOverview"));
            e.addProperty("still_path", "/still-" + item.get("tmdbId").getAsInt() + "-" + n + "-" + src.get("id").getAsInt() % 100 + ".png");
            e.add("air_date", src.get("epAirDate"));
            episodes.add(e);
        }
        // The season answer carries only season_number and episodes, without the id, name and
        // poster_path of TMDb's season object.
        JsonObject o = new JsonObject();
        o.addProperty("season_number", n);
        o.add("episodes", episodes);
        return s.json(200, o);
    }

    private Res search(String query) {
        String q = fold(query);
        JsonArray results = new JsonArray();
        for (JsonObject i : Assets.vodItems(s.gateway.vodData)) {
            // Only movies and shows can match; TMDb's multi search also returns people.
            if (q.isEmpty() || !fold(i.get("name").getAsString()).contains(q)) continue;
            boolean tv = i.has("seasons");
            JsonObject o = new JsonObject();
            o.add("id", i.get("tmdbId"));
            o.addProperty("media_type", tv ? "tv" : "movie");
            o.add("popularity", i.get("popularity"));
            o.add(tv ? "first_air_date" : "release_date", i.get("release"));
            o.addProperty("backdrop_path", "/backdrop-" + i.get("tmdbId").getAsInt() + ".png");
            o.add(tv ? "name" : "title", i.get("name"));
            o.add(tv ? "original_name" : "original_title", i.get("name"));
            results.add(o);
        }
        JsonObject out = new JsonObject();
        out.addProperty("page", 1);
        out.add("results", results);
        out.addProperty("total_results", results.size());
        // All matches come on one page, unlike TMDb, which splits results into pages of 20.
        out.addProperty("total_pages", 1);
        return s.json(200, out);
    }

    private static String fold(String v) {
        return v == null ? "" : Normalizer.normalize(v, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    private Res trailer(String p) {
        String id = p.substring(p.lastIndexOf('/') + 1).replace(".mp4", "");
        if (!id.matches("\\d+") || byTmdb(Integer.parseInt(id), false) == null) return s.notFound();
        return Res.bytes("video/mp2t", Assets.ts(Integer.parseInt(id), 10));
    }

    // ---- sports --------------------------------------------------------------------------

    private final java.util.ArrayDeque<Long> sportsCalls = new java.util.ArrayDeque<>();

    /** The panel asks clients to slow down past sports.json's "max_per_second" calls in one second. */
    private boolean busy() {
        long now = System.currentTimeMillis();
        synchronized (sportsCalls) {
            while (!sportsCalls.isEmpty() && sportsCalls.peekFirst() <= now - 1000) sportsCalls.pollFirst();
            if (sportsCalls.size() >= sports.get("max_per_second").getAsInt()) return true;
            sportsCalls.addLast(now);
            return false;
        }
    }

    private JsonObject league(String slug) {
        for (JsonElement e : sports.getAsJsonArray("leagues")) {
            if (e.getAsJsonObject().get("slug").getAsString().equals(slug)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String team(JsonObject league, int id) {
        for (JsonElement t : league.getAsJsonArray("teams")) {
            if (t.getAsJsonArray().get(0).getAsInt() == id) return t.getAsJsonArray().get(1).getAsString();
        }
        return "?";
    }

    /** Every game with its kick-off on the Brasília clock: "now±N" minutes, or day offset + HH:MM. */
    private List<JsonObject> computedGames() {
        LocalDateTime now = LocalDateTime.now(BRASILIA);
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : sports.getAsJsonArray("games")) {
            JsonObject g = e.getAsJsonObject();
            String h = g.get("horario").getAsString();
            LocalDateTime start = h.startsWith("now")
                ? now.truncatedTo(ChronoUnit.MINUTES).plusMinutes(Integer.parseInt(h.substring(3).replace("+", "")))
                : LocalDate.now(BRASILIA).plusDays(g.get("day").getAsInt()).atTime(LocalTime.parse(h));
            out.add(game(g, start, now));
        }
        return out;
    }

    /** A game as the panel answers it: status, minute, score and incidents up to now. */
    private JsonObject game(JsonObject g, LocalDateTime start, LocalDateTime now) {
        JsonObject league = league(g.get("liga").getAsString());
        long played = ChronoUnit.MINUTES.between(start, now);
        int minute = played < 0 ? -1 : played <= 45 ? (int) played : played <= 60 ? 45 : (int) Math.min(90, played - 15);
        boolean finished = played >= 110;
        int home = 0;
        int away = 0;
        JsonArray incidents = new JsonArray();
        for (JsonElement ie : g.getAsJsonArray("incidents")) {
            JsonArray i = ie.getAsJsonArray();
            if (!finished && i.get(0).getAsInt() > minute) continue;
            boolean isHome = i.get(2).getAsBoolean();
            JsonObject inc = new JsonObject();
            inc.add("type", i.get(1));
            inc.add("minute", i.get(0));
            inc.addProperty("is_home", isHome);
            inc.add("player", i.get(3));
            if ("goal".equals(i.get(1).getAsString())) {
                if (isHome) home++; else away++;
                inc.addProperty("goal_type", "regular");
                inc.addProperty("home_score", home);
                inc.addProperty("away_score", away);
            } else if ("card".equals(i.get(1).getAsString())) {
                inc.addProperty("card_type", "yellow");
            }
            incidents.add(inc);
        }
        JsonObject o = new JsonObject();
        o.add("id", g.get("id"));
        o.addProperty("bz_id", g.get("id").getAsLong() + 900000);
        o.addProperty("horario", start.toLocalTime().format(DateTimeFormatter.ofPattern("HH:mm")));
        o.addProperty("data_jogo", start.toLocalDate().toString());
        o.addProperty("status", finished ? "encerrado" : minute >= 0 ? (played > 45 && played <= 60 ? "ht" : "ao_vivo") : "agendado");
        String homeName = team(league, g.get("home").getAsInt());
        String awayName = team(league, g.get("away").getAsInt());
        o.addProperty("time1_nome", homeName);
        o.addProperty("time2_nome", awayName);
        if (minute >= 0) {
            o.addProperty("placar_time1", home);
            o.addProperty("placar_time2", away);
        }
        if (!finished && minute >= 0) o.addProperty("current_minute", minute);
        o.addProperty("period", finished ? "FT" : minute < 0 ? "" : played <= 45 ? "1T" : played <= 60 ? "INT" : "2T");
        o.addProperty("img_time1", "images/team-" + g.get("home").getAsInt() + ".png");
        o.addProperty("img_time2", "images/team-" + g.get("away").getAsInt() + ".png");
        o.addProperty("img_liga", "images/league-" + league.get("slug").getAsString() + ".png");
        o.add("liga_nome", league.get("nome"));
        o.add("liga_slug", league.get("slug"));
        o.add("canal", g.get("canal"));
        o.add("venue", g.get("venue"));
        o.add("incidents", incidents);
        o.addProperty("has_lineups", false);
        o.addProperty("_home", g.get("home").getAsInt());
        o.addProperty("_away", g.get("away").getAsInt());
        return o;
    }

    private Res games(String date) {
        if (date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return s.json(400, "{\"error\":\"data inválida\"}");
        }
        JsonArray list = new JsonArray();
        for (JsonObject g : computedGames()) {
            if (!date.equals(g.get("data_jogo").getAsString())) continue;
            g.remove("_home");
            g.remove("_away");
            list.add(g);
        }
        JsonObject out = new JsonObject();
        out.addProperty("data", date);
        out.addProperty("total", list.size());
        out.add("jogos", list);
        return s.json(200, out);
    }

    private Res leagues() {
        JsonArray list = new JsonArray();
        for (JsonElement e : sports.getAsJsonArray("leagues")) {
            JsonObject l = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.add("bz_id", l.get("bz_id"));
            o.add("nome", l.get("nome"));
            o.add("slug", l.get("slug"));
            o.add("season_nome", l.get("season_nome"));
            o.addProperty("total_times", l.getAsJsonArray("teams").size());
            list.add(o);
        }
        JsonObject out = new JsonObject();
        out.addProperty("total", list.size());
        out.add("ligas", list);
        return s.json(200, out);
    }

    /** The table from the league's finished and live games (3 points a win). */
    private Res standings(String slug) {
        JsonObject league = league(slug);
        JsonObject out = new JsonObject();
        if (league == null) {
            out.addProperty("error", "Liga não encontrada");
            return s.json(200, out);
        }
        Map<Integer, int[]> rows = new HashMap<>();
        Map<Integer, StringBuilder> form = new HashMap<>();
        Map<Integer, Boolean> live = new HashMap<>();
        for (JsonElement t : league.getAsJsonArray("teams")) {
            rows.put(t.getAsJsonArray().get(0).getAsInt(), new int[6]);
            form.put(t.getAsJsonArray().get(0).getAsInt(), new StringBuilder());
        }
        for (JsonObject g : computedGames()) {
            if (!slug.equals(g.get("liga_slug").getAsString()) || !g.has("placar_time1")) continue;
            int h = g.get("_home").getAsInt();
            int a = g.get("_away").getAsInt();
            int hs = g.get("placar_time1").getAsInt();
            int as = g.get("placar_time2").getAsInt();
            record(rows.get(h), form.get(h), hs, as);
            record(rows.get(a), form.get(a), as, hs);
            if (!"encerrado".equals(g.get("status").getAsString())) {
                live.put(h, true);
                live.put(a, true);
            }
        }
        List<Integer> order = new ArrayList<>(rows.keySet());
        order.sort((x, y) -> {
            int[] a = rows.get(x);
            int[] b = rows.get(y);
            int pa = 3 * a[1] + a[2];
            int pb = 3 * b[1] + b[2];
            if (pa != pb) return pb - pa;
            if (a[4] - a[5] != b[4] - b[5]) return (b[4] - b[5]) - (a[4] - a[5]);
            return b[4] - a[4];
        });
        JsonArray table = new JsonArray();
        int pos = 0;
        for (int id : order) {
            int[] v = rows.get(id);
            JsonObject o = new JsonObject();
            o.addProperty("pos", ++pos);
            o.addProperty("team", team(league, id));
            o.addProperty("team_id", id);
            o.addProperty("img_team", "images/team-" + id + ".png");
            o.addProperty("j", v[0]);
            o.addProperty("v", v[1]);
            o.addProperty("e", v[2]);
            o.addProperty("d", v[3]);
            o.addProperty("gp", v[4]);
            o.addProperty("gc", v[5]);
            o.addProperty("sg", v[4] - v[5]);
            o.addProperty("pts", 3 * v[1] + v[2]);
            o.addProperty("form", form.get(id).toString());
            o.addProperty("live", live.getOrDefault(id, false));
            table.add(o);
        }
        out.add("liga_nome", league.get("nome"));
        out.add("liga_slug", league.get("slug"));
        out.add("season_nome", league.get("season_nome"));
        out.addProperty("total", table.size());
        out.add("tabela", table);
        return s.json(200, out);
    }

    private static void record(int[] row, StringBuilder form, int gf, int ga) {
        row[0]++;
        row[gf > ga ? 1 : gf == ga ? 2 : 3]++;
        row[4] += gf;
        row[5] += ga;
        form.append(gf > ga ? 'V' : gf == ga ? 'E' : 'D');
    }

    // ---- DNS over HTTPS (RFC 8484) -------------------------------------------------------

    private Res dns(Req r) {
        byte[] q;
        // The POST body is taken without checking its content type, although RFC 8484 requires
        // application/dns-message.
        if ("POST".equals(r.method)) {
            q = r.body;
        } else if (r.q("dns") != null) {
            q = Base64.getUrlDecoder().decode(r.q("dns"));
        } else {
            return s.json(400, "{\"error\":\"dns ausente\"}");
        }
        if (q.length < 12) return s.json(400, "{\"error\":\"mensagem curta\"}");
        int off = 12;
        StringBuilder name = new StringBuilder();
        while (off < q.length && q[off] != 0) {
            int len = q[off] & 0xFF;
            if (name.length() > 0) name.append('.');
            name.append(new String(q, off + 1, len, StandardCharsets.US_ASCII));
            off += len + 1;
        }
        off++;
        int qtype = (q[off] & 0xFF) << 8 | q[off + 1] & 0xFF;
        int qEnd = off + 4;
        boolean known = false;
        // A real resolver looks up any name; here names outside dns_names get NXDOMAIN (RCODE 3),
        // and only type A queries for listed names get an address.
        for (JsonElement e : s.config.getAsJsonArray("dns_names")) known |= e.getAsString().equalsIgnoreCase(name.toString());
        boolean answer = known && qtype == 1;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(q[0]);
        out.write(q[1]);
        out.write(0x80 | (q[2] & 0x79));
        out.write(known ? 0x80 : 0x83);
        // Authority and additional counts are always zero, so an EDNS OPT record in the query is
        // not echoed back as a resolver would.
        out.write(new byte[]{0, 1, 0, (byte) (answer ? 1 : 0), 0, 0, 0, 0}, 0, 8);
        out.write(q, 12, qEnd - 12);
        if (answer) {
            out.write(new byte[]{(byte) 0xC0, 12, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4, 127, 0, 0, 1}, 0, 16);
        }
        Res res = Res.bytes("application/dns-message", out.toByteArray());
        res.headers.remove("ETag");
        return res;
    }
}
