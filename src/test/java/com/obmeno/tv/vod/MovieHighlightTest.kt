/*
 * Checks that highlight gives a movie one badge from its TMDb signals, with each assertion set up
 * so that an earlier rule wins over a later one. The helpers build MovieSignals with zeros and an
 * old release date, so each case sets only the fields its rule reads.
 */
package com.obmeno.tv.vod

import com.obmeno.tv.tmdb.MovieSignals
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test

/** The badge a movie gets from its TMDb signals, in rule order. */
class MovieHighlightTest {
    /**
     * Subtracts days in Long milliseconds, so a large count cannot overflow Int; a negative count
     * gives a future date, e.g. -10 is ten days ahead.
     */
    private fun daysAgo(days: Int) = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(System.currentTimeMillis() - days * 86_400_000L))
    /**
     * With every default left in place the signals fall through to TRENDING.
     */
    private fun badge(revenue: Long = 0, popularity: Double = 0.0, rating: Double = 0.0, votes: Int = 0, date: String? = "2001-01-01") =
        MovieHighlightKt.highlight(MovieSignals(revenue, popularity, rating, votes, date, 0L))

    @Test
    fun badgeRulesInOrder() {
        assertEquals(MovieHighlight.HOT, badge(revenue = 600_000_000, rating = 9.0, votes = 500))
        assertEquals(MovieHighlight.HOT, badge(popularity = 150.0, votes = 200))
        // Popularity 150 with 200 votes is HOT, but with 199 votes it drops to BLOCKBUSTER on
        // revenue.
        assertEquals(MovieHighlight.BLOCKBUSTER, badge(revenue = 100_000_000, popularity = 150.0, votes = 199))
        // A recent date does not win over a rating of 7.5 on 100 votes.
        assertEquals(MovieHighlight.ACCLAIMED, badge(rating = 7.5, votes = 100, date = daysAgo(3)))
        assertEquals(MovieHighlight.NEW_RELEASE, badge(date = daysAgo(30)))
        assertEquals(MovieHighlight.TRENDING, badge(date = daysAgo(120)))
        // A future date, an impossible month and day, or no date never count as a new release.
        assertEquals(MovieHighlight.TRENDING, badge(date = daysAgo(-10)))
        assertEquals(MovieHighlight.TRENDING, badge(date = "2026-13-45"))
        assertEquals(MovieHighlight.TRENDING, badge(date = null))
    }
}
