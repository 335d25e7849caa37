/*
 * Static helpers that build each payload in memory and return it as bytes or JSON; the app-facing
 * lookup for string fields goes through Gateway.str, and the PNG colour comes from
 * StubServer.sha256. A PNG is made by deflating filter-free RGB scanlines and framing them as
 * CRC-checked chunks. A Ts object keeps per-PID continuity counters, a frame count and an audio
 * sample count, so repeated next calls continue the timestamps; its H.264 payloads are written bit
 * by bit through Bits and escaped in nal. The APK and vod.db are built once under the class lock
 * and then cached; vod.db is filled from the same vodItems, sources and vodMeta that shape the
 * JSON.
 */
package stubs.server;

// Stands in for the files the servers hand out: placeholder PNGs (logos, posters, backdrops,
// loading screens, sports crests; one solid colour from the name), a small MPEG-TS stream (H.264
// frames of one PCM macroblock, coloured by the channel/source id), the update APK (a small zip
// whose SHA-256 the config carries), and the VOD catalogue in its two served forms: the JSON sync
// array and the prebuilt SQLite vod.db in VodDatabase v2's schema with Room's identity hash.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Assets {
    private Assets() {
    }

    // ---- PNG -----------------------------------------------------------------------------

    static byte[] png(String name, int w, int h) {
        byte[] c = StubServer.sha256(name).substring(0, 6).getBytes(StandardCharsets.US_ASCII);
        int rgb = Integer.parseInt(new String(c, StandardCharsets.US_ASCII), 16) & 0x7f7f7f | 0x303030;
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] buf = new byte[raw.length + 64];
        int n = d.deflate(buf);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10}, 0, 8);
        chunk(out, "IHDR", new byte[]{0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0}, 13);
        chunk(out, "IDAT", buf, n);
        chunk(out, "IEND", new byte[0], 0);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data, int len) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int32(out, len);
        out.write(t, 0, 4);
        out.write(data, 0, len);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data, 0, len);
        int32(out, (int) crc.getValue());
    }

    private static void int32(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    // ---- APK -----------------------------------------------------------------------------

    private static byte[] apk;

    static synchronized void resetApk() {
        apk = null;
    }

    static synchronized byte[] apk(String version) {
        if (apk == null) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    ZipEntry e = new ZipEntry("stub-update.txt");
                    e.setTime(0);
                    zip.putNextEntry(e);
                    zip.write(("ObmeNo TV stub update " + version + "\n").getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
                apk = bytes.toByteArray();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return apk;
    }

    // ---- MPEG-TS -------------------------------------------------------------------------

    private static final int PMT_PID = 0x1000;
    private static final int VIDEO_PID = 0x100;
    private static final int AUDIO_PID = 0x101;

    /** {@code seconds} of the stream for {@code id} (a VOD file, a trailer). */
    static byte[] ts(int id, int seconds) {
        return new Ts(id).next(25 * seconds);
    }

    /**
     * An endless MPEG-TS stream: 16x16 H.264 video at 25 fps (picture coloured by {@code id}) and
     * silent AAC-LC 44.1 kHz stereo in ADTS; PAT/PMT every second; PTS/PCR and continuity counters
     * run on from one {@link #next} to the next.
     */
    static final class Ts {
        private final int id;
        private final int[] cc = new int[0x2000];
        private int frame;
        private long audioSamples;

        Ts(int id) {
            this.id = id;
        }

        /** The next {@code frames} video frames (40 ms each) with their audio. */
        byte[] next(int frames) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] pat = psi(0x00, new byte[]{0, 1, (byte) 0xC1, 0, 0, 0, 1, (byte) (0xE0 | PMT_PID >> 8), (byte) PMT_PID});
            byte[] pmt = psi(0x02, new byte[]{0, 1, (byte) 0xC1, 0, 0, (byte) (0xE0 | VIDEO_PID >> 8), (byte) VIDEO_PID, (byte) 0xF0, 0,
                0x1B, (byte) (0xE0 | VIDEO_PID >> 8), (byte) VIDEO_PID, (byte) 0xF0, 0,
                0x0F, (byte) (0xE0 | AUDIO_PID >> 8), (byte) AUDIO_PID, (byte) 0xF0, 0});
            for (int n = 0; n < frames; n++, frame++) {
                if (frame % 25 == 0) {
                    packets(out, 0, pat, cc, -1);
                    packets(out, PMT_PID, pmt, cc, -1);
                }
                long pts = 9000 + frame * 3600L;
                packets(out, VIDEO_PID, pes(0xE0, pts, accessUnit(id, frame)), cc, pts - 3000);
                // audio frames of 1024 samples up to the end of this video frame
                while (audioSamples * 90000 / 44100 < (frame + 1) * 3600L) {
                    packets(out, AUDIO_PID, pes(0xC0, 9000 + audioSamples * 90000 / 44100, adts()), cc, -1);
                    audioSamples += 1024;
                }
            }
            return out.toByteArray();
        }
    }

    private static byte[] pes(int streamId, long pts, byte[] payload) {
        ByteArrayOutputStream pes = new ByteArrayOutputStream();
        int len = streamId == 0xE0 ? 0 : payload.length + 8;
        pes.write(new byte[]{0, 0, 1, (byte) streamId, (byte) (len >> 8), (byte) len, (byte) 0x80, (byte) 0x80, 5}, 0, 9);
        pes.write((int) (0x21 | (pts >> 29) & 0x0E));
        pes.write((int) (pts >> 22));
        pes.write((int) (0x01 | (pts >> 14) & 0xFE));
        pes.write((int) (pts >> 7));
        pes.write((int) (0x01 | (pts << 1) & 0xFE));
        pes.write(payload, 0, payload.length);
        return pes.toByteArray();
    }

    /** One ADTS frame (AAC-LC, 44.1 kHz, stereo) holding a silent channel pair. */
    private static byte[] adts() {
        byte[] raw = {0x21, 0x00, 0x49, (byte) 0x90, 0x02, 0x19, 0x00, 0x23, (byte) 0x80};
        int len = 7 + raw.length;
        byte[] f = new byte[len];
        f[0] = (byte) 0xFF;
        f[1] = (byte) 0xF1;
        f[2] = 0x50;
        f[3] = (byte) (0x80 | len >> 11);
        f[4] = (byte) (len >> 3);
        f[5] = (byte) ((len & 7) << 5 | 0x1F);
        f[6] = (byte) 0xFC;
        System.arraycopy(raw, 0, f, 7, raw.length);
        return f;
    }

    /** A PSI section (table id + body) with its length and CRC, after a zero pointer field. */
    private static byte[] psi(int table, byte[] body) {
        int len = body.length + 4;
        byte[] s = new byte[4 + body.length + 4];
        s[0] = 0;
        s[1] = (byte) table;
        s[2] = (byte) (0xB0 | len >> 8);
        s[3] = (byte) len;
        System.arraycopy(body, 0, s, 4, body.length);
        int crc = 0xFFFFFFFF;
        for (int i = 1; i < 4 + body.length; i++) {
            crc ^= (s[i] & 0xFF) << 24;
            for (int b = 0; b < 8; b++) crc = crc < 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
        }
        for (int i = 0; i < 4; i++) s[4 + body.length + i] = (byte) (crc >>> (24 - 8 * i));
        return s;
    }

    private static void packets(ByteArrayOutputStream out, int pid, byte[] payload, int[] cc, long pcr) {
        boolean psi = pid == 0 || pid == PMT_PID;
        int off = 0;
        boolean first = true;
        while (off < payload.length) {
            byte[] p = new byte[188];
            p[0] = 0x47;
            p[1] = (byte) ((first ? 0x40 : 0) | pid >> 8);
            p[2] = (byte) pid;
            int adapt = first && pcr >= 0 ? 8 : 0;
            int room = 184 - adapt;
            int n = Math.min(room, payload.length - off);
            if (!psi && n < room) adapt += room - n == 1 && adapt == 0 ? 1 : room - n;
            if (adapt > 0) {
                p[3] = (byte) (0x30 | cc[pid]);
                p[4] = (byte) (adapt - 1);
                if (adapt > 1) {
                    p[5] = (byte) (first && pcr >= 0 ? 0x10 : 0);
                    int i = 6;
                    if (first && pcr >= 0) {
                        p[6] = (byte) (pcr >> 25);
                        p[7] = (byte) (pcr >> 17);
                        p[8] = (byte) (pcr >> 9);
                        p[9] = (byte) (pcr >> 1);
                        p[10] = (byte) (pcr << 7 | 0x7E);
                        p[11] = 0;
                        i = 12;
                    }
                    while (i < 4 + adapt) p[i++] = (byte) 0xFF;
                }
            } else {
                p[3] = (byte) (0x10 | cc[pid]);
            }
            cc[pid] = (cc[pid] + 1) & 0x0F;
            System.arraycopy(payload, off, p, 4 + adapt, n);
            for (int i = 4 + adapt + n; i < 188; i++) p[i] = (byte) 0xFF;
            off += n;
            first = false;
            out.write(p, 0, 188);
        }
    }

    /** AUD, SPS, PPS and an IDR slice of one I_PCM macroblock (baseline, 16x16). */
    private static byte[] accessUnit(int id, int frame) {
        ByteArrayOutputStream au = new ByteArrayOutputStream();
        nal(au, 0x09, new byte[]{0x10});
        Bits sps = new Bits();
        sps.u(8, 66).u(8, 0xC0).u(8, 10).ue(0).ue(0).ue(2).ue(1).u(1, 0).ue(0).ue(0).u(1, 1).u(1, 1).u(1, 0).u(1, 0).trailing();
        nal(au, 0x67, sps.bytes());
        Bits pps = new Bits();
        pps.ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0).se(0).se(0).se(0).u(1, 0).u(1, 0).u(1, 0).trailing();
        nal(au, 0x68, pps.bytes());
        Bits slice = new Bits();
        slice.ue(0).ue(7).ue(0).u(4, 0).ue(frame % 2).u(1, 0).u(1, 0).se(0).ue(25).align();
        int y = 40 + (id * 37 + frame) % 180;
        int cb = 60 + (id * 53) % 140;
        int cr = 60 + (id * 91) % 140;
        for (int i = 0; i < 256; i++) slice.u(8, y);
        for (int i = 0; i < 64; i++) slice.u(8, cb);
        for (int i = 0; i < 64; i++) slice.u(8, cr);
        slice.trailing();
        nal(au, 0x65, slice.bytes());
        return au.toByteArray();
    }

    private static void nal(ByteArrayOutputStream out, int header, byte[] rbsp) {
        out.write(new byte[]{0, 0, 0, 1, (byte) header}, 0, 5);
        int zeros = 0;
        for (byte b : rbsp) {
            if (zeros >= 2 && (b & 0xFF) <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
    }

    private static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int cur;
        private int n;

        Bits u(int bits, int v) {
            for (int i = bits - 1; i >= 0; i--) {
                cur = cur << 1 | (v >> i) & 1;
                if (++n == 8) {
                    out.write(cur);
                    cur = 0;
                    n = 0;
                }
            }
            return this;
        }

        Bits ue(int v) {
            int len = 32 - Integer.numberOfLeadingZeros(v + 1);
            return u(len - 1, 0).u(len, v + 1);
        }

        Bits se(int v) {
            return ue(v <= 0 ? -2 * v : 2 * v - 1);
        }

        Bits align() {
            while (n != 0) u(1, 0);
            return this;
        }

        Bits trailing() {
            return u(1, 1).align();
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }

    // ---- VOD -----------------------------------------------------------------------------

    static List<JsonObject> vodItems(JsonObject vod) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : vod.getAsJsonArray("movies")) all.add(e.getAsJsonObject());
        for (JsonElement e : vod.getAsJsonArray("series")) all.add(e.getAsJsonObject());
        return all;
    }

    static JsonObject vodItem(JsonObject vod, int chid) {
        for (JsonObject i : vodItems(vod)) if (i.get("chid").getAsInt() == chid) return i;
        return null;
    }

    /** The item's sources: one for a movie; chid*1000 + season*100 + episode for each episode. */
    static List<JsonObject> sources(JsonObject item, String base) {
        List<JsonObject> out = new ArrayList<>();
        int chid = item.get("chid").getAsInt();
        int tmdb = item.get("tmdbId").getAsInt();
        if (!item.has("seasons")) {
            JsonObject s = new JsonObject();
            s.addProperty("id", chid * 100 + 1);
            s.addProperty("address", "vod://" + chid + "/" + (chid * 100 + 1));
            out.add(s);
            return out;
        }
        JsonArray seasons = item.getAsJsonArray("seasons");
        LocalDate first = LocalDate.parse(item.get("release").getAsString());
        for (int si = 0; si < seasons.size(); si++) {
            JsonArray eps = seasons.get(si).getAsJsonArray();
            for (int ei = 0; ei < eps.size(); ei++) {
                int id = chid * 1000 + (si + 1) * 100 + ei + 1;
                JsonObject s = new JsonObject();
                s.addProperty("id", id);
                s.addProperty("address", "vod://" + chid + "/" + id);
                s.addProperty("subTitle", String.format("S%02dE%02d", si + 1, ei + 1));
                s.addProperty("epName", eps.get(ei).getAsString());
                s.addProperty("epOverview", "Episódio " + (ei + 1) + " da temporada " + (si + 1) + " de " + item.get("name").getAsString() + ".");
                s.addProperty("epStillUrl", base + "/tmdbimg/t/p/w300/still-" + tmdb + "-" + (si + 1) + "-" + (ei + 1) + ".png");
                s.addProperty("epAirDate", first.plusYears(si).plusWeeks(ei).toString());
                out.add(s);
            }
        }
        return out;
    }

    static List<Integer> sourceIds(JsonObject item) {
        List<Integer> ids = new ArrayList<>();
        for (JsonObject s : sources(item, "")) ids.add(s.get("id").getAsInt());
        return ids;
    }

    static JsonObject vodMeta(JsonObject item, String base) {
        int tmdb = item.get("tmdbId").getAsInt();
        boolean series = item.has("seasons");
        JsonObject m = new JsonObject();
        m.addProperty("tmdbId", tmdb);
        m.add("year", item.get("year"));
        m.add("rating", item.get("rating"));
        m.add("genre", item.get("genre"));
        m.add("cast", item.get("cast"));
        m.add("director", item.get("director"));
        m.add("releaseDate", item.get("release"));
        m.addProperty("backdropUrl", base + "/tmdbimg/t/p/w780/backdrop-" + tmdb + ".png");
        if (!series) m.addProperty("trailerUrl", base + "/trailer/trailer/" + tmdb + ".mp4");
        if (series) {
            JsonArray seasons = item.getAsJsonArray("seasons");
            int eps = 0;
            for (JsonElement s : seasons) eps += s.getAsJsonArray().size();
            m.addProperty("numberOfSeasons", seasons.size());
            m.addProperty("numberOfEpisodes", eps);
            m.add("seriesStatus", item.get("status"));
        }
        m.addProperty("titleLogoUrl", base + "/tmdbimg/t/p/w300/logo-" + tmdb + ".png");
        if (item.has("runtime")) m.add("runtime", item.get("runtime"));
        m.add("contentRating", item.get("contentRating"));
        return m;
    }

    static String poster(JsonObject item, String base) {
        return base + "/tmdbimg/t/p/w500/poster-" + item.get("tmdbId").getAsInt() + ".png";
    }

    static JsonArray vodJson(JsonObject vod, String base) {
        JsonArray out = new JsonArray();
        for (JsonObject item : vodItems(vod)) {
            JsonObject o = new JsonObject();
            o.add("chid", item.get("chid"));
            o.add("description", item.get("overview"));
            JsonObject img = new JsonObject();
            img.addProperty("big", poster(item, base));
            img.addProperty("small", poster(item, base));
            JsonObject logo = new JsonObject();
            logo.add("image", img);
            o.add("logo", logo);
            JsonObject tagName = new JsonObject();
            tagName.add("init", item.get("cat"));
            JsonObject tag = new JsonObject();
            tag.add("name", tagName);
            JsonArray tags = new JsonArray();
            tags.add(tag);
            o.add("tags", tags);
            JsonObject name = new JsonObject();
            name.add("init", item.get("name"));
            o.add("name", name);
            JsonArray srcs = new JsonArray();
            sources(item, base).forEach(srcs::add);
            o.add("sources", srcs);
            o.add("vod", vodMeta(item, base));
            out.add(o);
        }
        return out;
    }

    static final class Built {
        byte[] bytes;
        String lastModified;
    }

    private static Built vodDb;

    /** vod.db as VodDatabase_Impl.createAllTables makes it (schema v2, identity hash), filled from vod.json. */
    static synchronized Built vodDb(JsonObject vod, String base) {
        if (vodDb != null) return vodDb;
        long now = System.currentTimeMillis();
        try {
            File f = File.createTempFile("obmeno-stub-vod", ".db");
            f.delete();
            try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + f.getAbsolutePath()); Statement st = c.createStatement()) {
                st.execute("CREATE TABLE IF NOT EXISTS `vod_items` (`chid` INTEGER NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `logoUrl` TEXT, `category` TEXT NOT NULL, `subgenre` TEXT NOT NULL, `syncVersion` INTEGER NOT NULL, `tmdbId` INTEGER, `year` INTEGER, `rating` REAL, `genre` TEXT, `cast` TEXT, `director` TEXT, `releaseDate` TEXT, `backdropUrl` TEXT, `trailerUrl` TEXT, `numberOfSeasons` INTEGER, `numberOfEpisodes` INTEGER, `seriesStatus` TEXT, `titleLogoUrl` TEXT, `runtime` INTEGER, `contentRating` TEXT, `platformName` TEXT, `platformLogoUrl` TEXT, PRIMARY KEY(`chid`))");
                st.execute("CREATE INDEX IF NOT EXISTS `index_vod_items_category_subgenre_chid` ON `vod_items` (`category`, `subgenre`, `chid`)");
                st.execute("CREATE INDEX IF NOT EXISTS `index_vod_items_subgenre_chid` ON `vod_items` (`subgenre`, `chid`)");
                st.execute("CREATE TABLE IF NOT EXISTS `vod_sources` (`id` INTEGER NOT NULL, `forCh` INTEGER NOT NULL, `address` TEXT NOT NULL, `subTitle` TEXT, `epName` TEXT, `epOverview` TEXT, `epStillUrl` TEXT, `epAirDate` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`forCh`) REFERENCES `vod_items`(`chid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                st.execute("CREATE INDEX IF NOT EXISTS `index_vod_sources_forCh` ON `vod_sources` (`forCh`)");
                st.execute("CREATE TABLE IF NOT EXISTS `vod_playback_progress` (`sourceId` INTEGER NOT NULL, `chid` INTEGER NOT NULL, `positionMs` INTEGER NOT NULL, `durationMs` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`sourceId`))");
                st.execute("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                st.execute("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0d9199c1293c85bc0ce4b84a2f6d149a')");
                st.execute("PRAGMA user_version = 2");
                try (PreparedStatement items = c.prepareStatement("INSERT INTO vod_items (chid,name,description,logoUrl,category,subgenre,syncVersion,tmdbId,year,rating,genre,`cast`,director,releaseDate,backdropUrl,trailerUrl,numberOfSeasons,numberOfEpisodes,seriesStatus,titleLogoUrl,runtime,contentRating) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                     PreparedStatement srcs = c.prepareStatement("INSERT INTO vod_sources (id,forCh,address,subTitle,epName,epOverview,epStillUrl,epAirDate) VALUES (?,?,?,?,?,?,?,?)")) {
                    for (JsonObject item : vodItems(vod)) {
                        JsonObject m = vodMeta(item, base);
                        String[] cat = item.get("cat").getAsString().split("\\|");
                        Object[] v = {item.get("chid").getAsInt(), item.get("name").getAsString(), item.get("overview").getAsString(),
                            poster(item, base), cat[0].trim().toUpperCase(), cat.length > 1 ? cat[1].trim().toUpperCase() : "", now,
                            m.get("tmdbId").getAsInt(), m.get("year").getAsInt(), m.get("rating").getAsDouble(), s(m, "genre"), s(m, "cast"),
                            s(m, "director"), s(m, "releaseDate"), s(m, "backdropUrl"), s(m, "trailerUrl"),
                            m.has("numberOfSeasons") ? m.get("numberOfSeasons").getAsInt() : null,
                            m.has("numberOfEpisodes") ? m.get("numberOfEpisodes").getAsInt() : null, s(m, "seriesStatus"),
                            s(m, "titleLogoUrl"), m.has("runtime") ? m.get("runtime").getAsInt() : null, s(m, "contentRating")};
                        for (int i = 0; i < v.length; i++) items.setObject(i + 1, v[i]);
                        items.executeUpdate();
                        for (JsonObject src : sources(item, base)) {
                            Object[] w = {src.get("id").getAsInt(), item.get("chid").getAsInt(), s(src, "address"), s(src, "subTitle"),
                                s(src, "epName"), s(src, "epOverview"), s(src, "epStillUrl"), s(src, "epAirDate")};
                            for (int i = 0; i < w.length; i++) srcs.setObject(i + 1, w[i]);
                            srcs.executeUpdate();
                        }
                    }
                }
            }
            Built b = new Built();
            b.bytes = Files.readAllBytes(f.toPath());
            b.lastModified = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
            f.delete();
            vodDb = b;
            return b;
        } catch (Exception e) {
            throw new IllegalStateException("vod.db", e);
        }
    }

    private static String s(JsonObject o, String k) {
        return Gateway.str(o, k);
    }
}
