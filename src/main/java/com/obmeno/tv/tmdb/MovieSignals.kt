package com.obmeno.tv.tmdb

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
)
