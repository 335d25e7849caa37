/*
 * Holds a URL list from one resolution, together with a server time, the local elapsedRealtime at
 * which it arrived and a validity span. isFresh tells whether the list is still usable, keeping a
 * 2 s margin before the validity runs out. The private Sentinel class is used only for the static
 * SENTINEL field.
 */
package app.p2p;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.os.SystemClock;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Resolução de URLs com o instante de recebimento e a validade, medidos em elapsedRealtime.
 */
public final class TimedUrls {

    private static final Sentinel SENTINEL = new Sentinel(null);
    private final long serverTime;
    @NotNull
    private final List<String> urls;
    private final long receivedAt;
    private final long validityMs;

    public TimedUrls(long serverTime, @NotNull List<String> urls, long receivedAt, long validityMs) {
        Intrinsics.checkNotNullParameter(urls, "urls");
        this.serverTime = serverTime;
        // The list is stored as passed, so later changes the caller makes to it show through
        // getUrls.
        this.urls = urls;
        this.receivedAt = receivedAt;
        this.validityMs = validityMs;
    }

    /**
     * Kotlin default-argument bridge: when bit 0 of mask is set, the current elapsedRealtime
     * replaces nowMs.
     */
    public static boolean isFresh$default(TimedUrls timedUrls, long nowMs, int mask, Object marker) {
        return timedUrls.isFresh((mask & 1) != 0 ? SystemClock.elapsedRealtime() : nowMs);
    }

    /** true enquanto a idade da resolução for menor que a validade menos 2 s. */
    public final boolean isFresh(long nowMs) {
        long ageMs = nowMs - receivedAt;
        // With receivedAt 10,000 and validityMs 30,000, the list is fresh up to a nowMs of 37,999
        // and stale from 38,000 on. A validityMs of 2,000 or less is never fresh for a
        // non-negative age.
        return ageMs < validityMs - 2000L;
    }

    public final long getServerTime() {
        return this.serverTime;
    }

    public final long getValidityMs() {
        return this.validityMs;
    }

    @NotNull
    public final List<String> getUrls() {
        return this.urls;
    }

    private static final class Sentinel {
        private Sentinel() {
        }

        public Sentinel(DefaultConstructorMarker marker) {
            this();
        }
    }
}
