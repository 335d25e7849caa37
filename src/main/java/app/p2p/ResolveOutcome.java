package app.p2p;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Outcome of a resolve attempt: Rejected, carrying a reason and its numbers, or Resolved, carrying
 * the URLs.
 */
public abstract class ResolveOutcome {

    private ResolveOutcome() {
    }

    /**
     * The marker is ignored; subclasses pass null only to reach the private constructor.
     */
    public ResolveOutcome(DefaultConstructorMarker marker) {
        this();
    }

    /** Resolução rejeitada, com o tipo, o status HTTP, o code do worker e o atraso (Retry-After). */
    public static final class Rejected extends ResolveOutcome {
        @NotNull private final RejectKind kind;
        private final int httpCode;
        private final int code;
        private final long retryAfterMs;

        public Rejected(@NotNull RejectKind kind, int httpCode, int code, long retryAfterMs) {
            super(null);
            Intrinsics.checkNotNullParameter(kind, "kind");
            this.kind = kind;
            this.httpCode = httpCode;
            this.code = code;
            this.retryAfterMs = retryAfterMs;
        }

        public final int getCode() {
            return code;
        }

        public final int getHttpCode() {
            return httpCode;
        }

        @NotNull
        public final RejectKind getKind() {
            return kind;
        }

        public final long getRetryAfterMs() {
            return retryAfterMs;
        }
    }

    /** Resolução bem-sucedida. */
    public static final class Resolved extends ResolveOutcome {
        @NotNull
        private final TimedUrls resolved;

        public Resolved(@NotNull TimedUrls resolved) {
            super(null);
            Intrinsics.checkNotNullParameter(resolved, "resolved");
            this.resolved = resolved;
        }

        @NotNull
        public final TimedUrls getResolved() {
            return this.resolved;
        }
    }

    /**
     * Reason codes carried by Rejected. Reordering the constants changes their ordinal() values.
     */
    public enum RejectKind {
        AUTH,
        NOT_FOUND,
        BAD_KEY,
        UNAVAILABLE,
        NETWORK
    }
}
