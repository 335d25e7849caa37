/*
 * Two separate blocking schemes share this singleton. Under the first, recordUrlFailure counts
 * failures per origin in a sliding 60 s window and, on the second failure, blocks that origin for
 * 60 s in blockedUrls. isBlocked, blockUrl, forgetUrl and sortByBlocked read or edit that map.
 * Under the second, blockChannel and blockOrigin set deadlines under "c:" and "o:" keys, and any
 * three such calls within 60 s also trigger a 60 s global block. isBlockedFor and remainingBlockMs
 * check the global and key deadlines. clearAll clears only the first scheme's maps, and reset
 * clears only the second scheme's state. All times come from elapsedRealtime.
 */
package app.p2p;

import kotlin.collections.ArrayDeque;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import android.os.SystemClock;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/** Bloqueio temporário (60 s) de origens de URL após falhas repetidas, e bloqueio por canal ou
 *  origem, com bloqueio global quando há 3 bloqueios em 60 s. */
public final class UrlBlocklist {

    public static final UrlBlocklist INSTANCE = new UrlBlocklist();

    /**
     * Maps a lowercased origin, as produced by originOf, to the elapsedRealtime deadline at which
     * its block ends.
     */
    private static final HashMap blockedUrls = new HashMap();
    /**
     * Maps an origin to a deque of its failure times within the last 60 s. An entry is removed
     * once the origin gets blocked.
     */
    private static final HashMap recentFailures = new HashMap();

    /**
     * Maps "c:" plus a channel id, or "o:" plus an origin string, to a block deadline.
     */
    private static final HashMap blockedKeys = new HashMap();
    /**
     * Holds the times of recent blockKey calls across all keys. It is what drives the global
     * block.
     */
    private static final ArrayDeque failureTimes = new ArrayDeque();
    private static long globalBlockUntilMs = 0;

    private UrlBlocklist() {
    }

    /**
     * Unsynchronized, but reached only from the synchronized blockChannel and blockOrigin.
     * Math.max only ever extends a deadline: with an existing 100,000, now at 50,000 and a
     * duration of 10,000, the deadline stays 100,000.
     */
    private final void blockKey(String key, long durationMs) {
        long nowMs = SystemClock.elapsedRealtime();
        long blockedUntil = nowMs + durationMs;
        HashMap hashMap = blockedKeys;
        Long orDefault = (Long) hashMap.get(key);
        if (orDefault == null) {
            orDefault = 0L;
        }
        hashMap.put(key, Math.max(orDefault.longValue(), blockedUntil));
        failureTimes.addLast(nowMs);
        // Times more than 60,000 ms old are dropped, while one exactly 60,000 ms old stays in the
        // window.
        while (!failureTimes.isEmpty() && nowMs - ((Number) failureTimes.first()).longValue() > 60000) {
            failureTimes.removeFirst();
        }
        // Calls at 0, 30,000 and 59,000 set a global deadline of 119,000. Clearing the deque means
        // the next calls start a fresh count instead of retriggering at once.
        if (failureTimes.size() >= 3) {
            globalBlockUntilMs = Math.max(globalBlockUntilMs, 60000 + nowMs);
            failureTimes.clear();
        }
    }

    /**
     * Leaves blockedKeys, failureTimes and the global deadline untouched. Use reset for those.
     */
    public final synchronized void clearAll() {
        blockedUrls.clear();
        recentFailures.clear();
    }

    public final synchronized boolean isBlocked(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        String origin = originOf(url);
        HashMap hashMap = blockedUrls;
        // The URL is reduced to its origin, so every path on the same scheme, host and port shares
        // one block.
        Long blockedUntil = (Long) hashMap.get(origin);
        if (blockedUntil == null) {
            return false;
        }
        long blockedUntil2 = blockedUntil.longValue();
        long nowMs = SystemClock.elapsedRealtime();
        if (nowMs < blockedUntil2) {
            return true;
        }
        // An expired block is removed lazily, at the moment it is read.
        hashMap.remove(origin);
        return false;
    }

    public final synchronized void blockUrl(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        String origin = originOf(url);
        long blockedUntil = SystemClock.elapsedRealtime() + 60000;
        // Overwrites any existing deadline, even a later one, and leaves the origin's failure
        // count as it was.
        blockedUrls.put(origin, blockedUntil);
    }

    public final synchronized void forgetUrl(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        String origin = originOf(url);
        HashMap hashMap = blockedUrls;
        // The isEmpty checks only skip a lookup. Removing a key that is absent has no effect.
        if (!hashMap.isEmpty()) {
            hashMap.remove(origin);
        }
        HashMap hashMap2 = recentFailures;
        if (!hashMap2.isEmpty()) {
            hashMap2.remove(origin);
        }
    }

    public final synchronized void recordUrlFailure(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        String origin = originOf(url);
        long nowMs = SystemClock.elapsedRealtime();
        HashMap hashMap = recentFailures;
        Object obj = hashMap.get(origin);
        if (obj == null) {
            obj = new ArrayDeque();
            hashMap.put(origin, obj);
        }
        ArrayDeque failures = (ArrayDeque) obj;
        // Pruning happens before the new time is added. Failures at 0 and 61,000 leave only one
        // entry and no block. Failures at 0 and 59,000 block the origin until 119,000 and drop its
        // counter, so the next failure starts from one.
        while (!failures.isEmpty() && nowMs - ((Number) failures.first()).longValue() > 60000) {
            failures.removeFirst();
        }
        failures.addLast(nowMs);
        if (failures.size() >= 2) {
            long blockedUntil = nowMs + 60000;
            blockedUrls.put(origin, blockedUntil);
            recentFailures.remove(origin);
        }
    }

    @NotNull
    public final List<String> sortByBlocked(@NotNull List<String> urls) {
        Intrinsics.checkNotNullParameter(urls, "urls");
        // A list of 0 or 1 URLs is returned as the same object. Longer lists come back as a new
        // list.
        if (urls.size() < 2) {
            return urls;
        }
        // sortedWith is a stable sort, so unblocked URLs come first and blocked ones last, each
        // group keeping its input order. Each comparison calls the synchronized isBlocked for both
        // URLs.
        return CollectionsKt.sortedWith(urls, new BlockedLastOrder());
    }

    @NotNull
    public final String originOf(@NotNull String url) {
        String substring;
        Intrinsics.checkNotNullParameter(url, "url");
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            substring = StringsKt.substringBefore(url, '/', url);
        } else {
            int nextSlash = url.indexOf('/', schemeEnd + 3);
            if (nextSlash < 0) {
                nextSlash = url.length();
            }
            substring = url.substring(0, nextSlash);
            Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
        }
        String beforeQuery = StringsKt.substringBefore(substring, '?', substring);
        String lowerCase = beforeQuery.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        return lowerCase;
    }

    public final synchronized void reset() {
        // Clears only the key scheme and the global deadline. blockedUrls and recentFailures stay
        // as they are.
        globalBlockUntilMs = 0;
        blockedKeys.clear();
        failureTimes.clear();
    }

    public final synchronized void blockAllFor(long durationMs) {
        long blockedUntil = SystemClock.elapsedRealtime() + durationMs;
        // Can only lengthen the global block, and it does not count toward the three-in-60 s
        // trigger.
        globalBlockUntilMs = Math.max(globalBlockUntilMs, blockedUntil);
    }

    public final synchronized void blockChannel(long channelId, long durationMs) {
        blockKey("c:" + channelId, durationMs);
    }

    public final synchronized void blockOrigin(@NotNull String origin, long durationMs) {
        Intrinsics.checkNotNullParameter(origin, "origin");
        blockKey("o:" + origin, durationMs);
    }

    public final synchronized boolean isBlockedFor(long channelId, @NotNull String origin) {
        Intrinsics.checkNotNullParameter(origin, "origin");
        long nowMs = SystemClock.elapsedRealtime();
        // The global block is checked first and overrides every key.
        if (nowMs < globalBlockUntilMs) {
            return true;
        }
        HashMap hashMap = blockedKeys;
        if (hashMap.isEmpty()) {
            return false;
        }
        Set<Map.Entry> entries = hashMap.entrySet();
        Intrinsics.checkNotNullExpressionValue(entries, "<get-entries>(...)");
        // Drops every key whose deadline is at or before now, so the map does not keep stale
        // entries.
        CollectionsKt.removeAll(entries, new ExpiredEntryFilter(nowMs));
        Long orDefault = (Long) hashMap.get("c:" + channelId);
        if (orDefault == null) {
            orDefault = 0L;
        }
        if (orDefault.longValue() > nowMs) {
            return true;
        }
        // origin is used as given, without originOf, so it must match the exact string earlier
        // passed to blockOrigin.
        Long orDefault2 = (Long) hashMap.get("o:" + origin);
        if (orDefault2 == null) {
            orDefault2 = 0L;
        }
        return orDefault2.longValue() > nowMs;
    }

    /**
     * Purges nothing and only reads deadlines. A missing key counts as 0.
     */
    public final synchronized long remainingBlockMs(long channelId, @NotNull String origin) {
        Intrinsics.checkNotNullParameter(origin, "origin");
        long nowMs = SystemClock.elapsedRealtime();
        long globalUntil = globalBlockUntilMs;
        HashMap hashMap = blockedKeys;
        Long orDefault = (Long) hashMap.get("c:" + channelId);
        if (orDefault == null) {
            orDefault = 0L;
        }
        long channelUntil = orDefault.longValue();
        Long orDefault2 = (Long) hashMap.get("o:" + origin);
        if (orDefault2 == null) {
            orDefault2 = 0L;
        }
        // Takes the latest of the three deadlines minus now, floored at 0. With now at 10,000,
        // global at 0, channel at 25,000 and origin at 18,000, the result is 15,000.
        return RangesKt.coerceAtLeast(Math.max(globalUntil, Math.max(channelUntil, orDefault2.longValue())) - nowMs, 0L);
    }

    @NotNull
    public final String extractTokenParam(@NotNull String url) {
        Object decoded;
        Intrinsics.checkNotNullParameter(url, "url");
        // A URL without '?' yields an empty query, and the method then returns an empty string.
        String querySection = StringsKt.substringAfter(url, '?', "");
        String query = StringsKt.substringBefore(querySection, '#', querySection);
        List pairs = StringsKt.split(query, new char[]{'&'}, false, 0);
        String str = "";
        Iterator it = pairs.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            String pair = (String) it.next();
            // Only the first pair starting with "t=" is used. A later "t=" pair is never read,
            // even when decoding the first one fails.
            if (!pair.startsWith("t=")) continue;
            try {
                String substring = pair.substring(2);
                Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                // URLDecoder turns '+' into a space and %XX sequences into characters, so
                // "t=ab%20c+d" gives "ab c d". Malformed escapes throw, and the catch below then
                // leaves the result as an empty string.
                decoded = URLDecoder.decode(substring, "UTF-8");
            } catch (Throwable th) {
                decoded = null;
            }
            if (decoded != null) {
                str = (String) decoded;
            }
            break;
        }
        return str;
    }
}
