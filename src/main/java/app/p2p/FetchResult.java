/*
 * Represents the result of a fetch as one of two nested subclasses. FetchError carries a GwError,
 * a retry flag and a wait in milliseconds. CachedUrl carries a URL with its creation time and how
 * long it stays valid, and isFresh judges it against a clock reading. The public marker
 * constructor only delegates to the private one.
 */
package app.p2p;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.os.SystemClock;

import com.vellerix.GwError;

import org.jetbrains.annotations.NotNull;

/** Resultado de uma busca: erro ou URL com prazo de validade. */
public abstract class FetchResult {
    private FetchResult() {
    }

    public FetchResult(DefaultConstructorMarker constructorMarker) {
        this();
    }

    /** Erro com indicação de nova tentativa e da espera pedida pelo servidor. */
    public static final class FetchError extends FetchResult {
        @NotNull
        private final GwError error;
        private final boolean retryable;
        private final long retryAfterMs;

        /**
         * retryAfterMs is stored as given, and nothing here ties it to the retryable flag. Only
         * error is null-checked.
         */
        public FetchError(GwError error, boolean retryable, long retryAfterMs) {
            super(null);
            Intrinsics.checkNotNullParameter(error, "error");
            this.error = error;
            this.retryable = retryable;
            this.retryAfterMs = retryAfterMs;
        }

        public final GwError getError() {
            return this.error;
        }

        public final long getRetryAfterMs() {
            return this.retryAfterMs;
        }

        public final boolean isRetryable() {
            return this.retryable;
        }
    }

    public static final class CachedUrl extends FetchResult {
        @NotNull
        private final String url;
        private final long ttlMs;
        private final long createdAtMs;

        public CachedUrl(String url, long ttlMs, long createdAtMs) {
            super(null);
            Intrinsics.checkNotNullParameter(url, "url");
            this.url = url;
            this.ttlMs = ttlMs;
            this.createdAtMs = createdAtMs;
        }

        /**
         * Kotlin default-argument bridge: when bit 0 of mask is set, the current
         * SystemClock.elapsedRealtime() replaces nowMs, and otherwise the given nowMs is used.
         */
        public static boolean isFresh$default(CachedUrl cachedUrl, long nowMs, int mask, Object marker) {
            return cachedUrl.isFresh((mask & 1) != 0 ? SystemClock.elapsedRealtime() : nowMs);
        }

        public final boolean isFresh(long nowMs) {
            // nowMs must come from the same clock as createdAtMs. An earlier nowMs gives a
            // negative age, which counts as fresh.
            long ageMs = nowMs - createdAtMs;
            // Strictly less than: with createdAtMs 1,000 and ttlMs 500 the URL is fresh at 1,499
            // and stale at 1,500. A ttlMs of 0 or less is never fresh for a non-negative age.
            return ageMs < ttlMs;
        }

        public final long getTtlMs() {
            return ttlMs;
        }

        @NotNull
        public final String getUrl() {
            return url;
        }
    }
}
