package com.obmeno.tv.vod

import com.obmeno.tv.tmdb.MovieSignals

/**
 * Orders scored titles by TMDB revenue, descending; titles without signals
 * count as 0.
 */
internal class RevenueDescendingComparator<T> : Comparator<T> {
    /**
     * Passing b before a makes the order descending; elements must be Pairs whose second is
     * MovieSignals or null.
     */
    override fun compare(a: T, b: T): Int = compareValues(
        (b as Pair<*, *>).second?.let { (it as MovieSignals).revenue } ?: 0L,
        (a as Pair<*, *>).second?.let { (it as MovieSignals).revenue } ?: 0L,
    )
}
