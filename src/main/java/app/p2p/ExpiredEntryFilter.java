/*
 * Predicate over map entries whose value is a millisecond deadline: it answers true when that
 * deadline is at or before the nowMs fixed at construction, so passing it to removeAll drops
 * expired entries.
 */
package app.p2p;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Map;

final class ExpiredEntryFilter extends Lambda implements Function1 {
    final long nowMs;

    ExpiredEntryFilter(long nowMs) {
        super(1);
        this.nowMs = nowMs;
    }

    public final Boolean isExpired(Map.Entry entry) {
        Intrinsics.checkNotNullParameter(entry, "it");
        Object value = entry.getValue();
        Intrinsics.checkNotNullExpressionValue(value, "<get-value>(...)");
        // A deadline equal to nowMs counts as expired, and a value that is not a Number throws
        // ClassCastException.
        return Boolean.valueOf(((Number) value).longValue() <= this.nowMs);
    }

    @Override
    public Object invoke(Object obj) {
        return isExpired((Map.Entry) obj);
    }
}
