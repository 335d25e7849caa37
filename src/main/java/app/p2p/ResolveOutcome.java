/*
 * Represents the result of a resolve step as one of two nested subclasses. Resolved wraps a
 * TimedUrls, and Rejected carries a RejectKind with a count, a limit and a delay in milliseconds.
 * RejectKind lists five kinds of rejection. The public marker constructor only delegates to the
 * private one.
 */
package app.p2p;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public abstract class ResolveOutcome {

    private ResolveOutcome() {
    }

    public ResolveOutcome(DefaultConstructorMarker marker) {
        this();
    }

    /** Resolução rejeitada, com o tipo, a contagem, o limite e o atraso. */
    public static final class Rejected extends ResolveOutcome {
        @NotNull private final RejectKind kind;
        private final int count;
        private final int limit;
        private final long delayMs;

        /**
         * Only kind is null-checked. count, limit and delayMs are stored as given, with no check
         * that count relates to limit or that delayMs is non-negative.
         */
        public Rejected(@NotNull RejectKind kind, int count, int limit, long delayMs) {
            super(null);
            Intrinsics.checkNotNullParameter(kind, "kind");
            this.kind = kind;
            this.count = count;
            this.limit = limit;
            this.delayMs = delayMs;
        }

        public final int getLimit() {
            return limit;
        }

        public final int getCount() {
            return count;
        }

        @NotNull
        public final RejectKind getKind() {
            return kind;
        }

        public final long getDelayMs() {
            return delayMs;
        }
    }

    /** Resolução bem-sucedida. */
    public static final class Resolved extends ResolveOutcome {
        @NotNull
        private final TimedUrls resolved;

        public Resolved(@NotNull TimedUrls resolved) {
            super(null);
            // The TimedUrls is kept by reference, so its freshness is judged later against the
            // receive time it already holds.
            Intrinsics.checkNotNullParameter(resolved, "resolved");
            this.resolved = resolved;
        }

        @NotNull
        public final TimedUrls getResolved() {
            return this.resolved;
        }
    }

    /**
     * Five constants. Their ordinal values follow declaration order, so inserting or reordering
     * constants changes those values.
     */
    public enum RejectKind {
        AUTH,
        NOT_FOUND,
        BAD_KEY,
        UNAVAILABLE,
        NETWORK
    }
}
