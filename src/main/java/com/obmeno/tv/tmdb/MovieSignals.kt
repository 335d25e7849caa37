package com.obmeno.tv.tmdb

import android.content.Context
import com.obmeno.tv.vod.VodItemEntity

/**
 * TMDb figures used to rank movies and pick their highlight badge; fetchedAt (epoch ms) drives
 * the 6 h TTL of the tmdb_movie_signals cache.
 */
data class MovieSignals(
    val revenue: Long,
    val popularity: Double,
    val voteAverage: Double,
    val voteCount: Int,
    val releaseDate: String?,
    val fetchedAt: Long,
) {
    companion object {
        /** Signals of a catalogue movie; null without a TMDb id (or key, network and cache). */
        suspend fun fetch(context: Context, item: VodItemEntity): MovieSignals? =
            item.tmdbId?.let { TmdbRepository.get(context).signalsForMovie(it) }
    }
}
