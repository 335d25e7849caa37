package com.obmeno.tv.vod

import com.obmeno.tv.tmdb.MovieSignals

/** Ties fall back to TMDB popularity, descending; titles without signals count as 0. */
internal class PopularityDescendingComparator<T>(
    private val previous: Comparator<T>,
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Popularity only decides when the previous comparator ties.
        val c = previous.compare(a, b)
        if (c != 0) return c
        // Passing b first makes this descending, so titles without signals (0.0) sort after any
        // positive popularity.
        return compareValues(
            (b as Pair<*, *>).second?.let { (it as MovieSignals).popularity } ?: 0.0,
            (a as Pair<*, *>).second?.let { (it as MovieSignals).popularity } ?: 0.0,
        )
    }
}
