package app.p2p;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/** Ordena as URLs não bloqueadas antes das bloqueadas. */
public final class BlockedLastOrder implements Comparator {
    /**
     * Blocked maps to 1 and unblocked to 0. isBlocked reads the clock on each call and may drop
     * expired entries while sorting.
     */
    @Override
    public final int compare(Object a, Object b) {
        return ComparisonsKt.compareValues(UrlBlocklist.INSTANCE.isBlocked((String) a) ? 1 : 0, UrlBlocklist.INSTANCE.isBlocked((String) b) ? 1 : 0);
    }
}
