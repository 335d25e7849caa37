package app.p2p;

import G3.k_2;
import G3.l_2;

import java.util.Map;

final class ExpiredEntryFilter extends l_2 implements F3.l_2 {
    final long nowMs;

    ExpiredEntryFilter(long nowMs) {
        super(1);
        this.nowMs = nowMs;
    }

    /**
     * A deadline equal to nowMs counts as expired, matching the strict > nowMs checks in
     * isBlockedFor.
     */
    public final Boolean isExpired(Map.Entry entry) {
        k_2.e(entry, "it");
        Object value = entry.getValue();
        k_2.d(value, "<get-value>(...)");
        return Boolean.valueOf(((Number) value).longValue() <= this.nowMs);
    }

    @Override
    public Object invoke(Object obj) {
        return isExpired((Map.Entry) obj);
    }
}
