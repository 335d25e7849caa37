/*
 * Maps a movie's MovieSignals to one MovieHighlight by testing rules in a fixed order and
 * returning the first match: HOT, BLOCKBUSTER, ACCLAIMED, NEW_RELEASE, then TRENDING as the
 * fallback. Order decides overlaps, so revenue of 600 million gives HOT even for an acclaimed new
 * release.
 */
package com.obmeno.tv.vod;

import com.obmeno.tv.tmdb.MovieSignals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;


public final class MovieHighlightKt {
    public static final MovieHighlight highlight(MovieSignals signals) {
        // Popularity 150 with 199 votes fails the second half of this test.
        if (signals.getRevenue() >= 500_000_000L
                || (signals.getPopularity() >= 100.0 && signals.getVoteCount() >= 200)) {
            return MovieHighlight.HOT;
        }
        // Reached only below 500 million, so this branch covers 100 million up to that.
        if (signals.getRevenue() >= 100_000_000L) {
            return MovieHighlight.BLOCKBUSTER;
        }
        // Both parts are needed: an 8.0 average with 99 votes is not ACCLAIMED.
        if (signals.getVoteAverage() >= 7.5 && signals.getVoteCount() >= 100) {
            return MovieHighlight.ACCLAIMED;
        }
        String date = signals.getReleaseDate();
        if (date != null) {
            boolean outcome;
            try {
                // Non-lenient, so impossible fields such as month 13 throw instead of rolling
                // over.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                sdf.setLenient(false);
                Date parsed = sdf.parse(date);
                long releaseMs = parsed.getTime();
                Calendar today = Calendar.getInstance();
                // Fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND. Zeroing them
                // gives local midnight, the same time of day as the parsed date.
                today.set(11, 0);
                today.set(12, 0);
                today.set(13, 0);
                today.set(14, 0);
                // Rounding absorbs a daylight-saving hour between the two midnights, so 89 days 23
                // hours counts as 90. Future dates give negative days.
                long days = Math.round((today.getTimeInMillis() - releaseMs) / 86400000.0d);
                // Released today or within the last 90 days.
                outcome = days >= 0 && days < 91;
            } catch (Throwable th) {
                // Any exception thrown while parsing or comparing is caught here rather than
                // propagated, and counts as not recent.
                outcome = false;
            }
            if (outcome) {
                return MovieHighlight.NEW_RELEASE;
            }
        }
        return MovieHighlight.TRENDING;
    }
}
