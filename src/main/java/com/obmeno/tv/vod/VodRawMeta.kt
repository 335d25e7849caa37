package com.obmeno.tv.vod

/**
 * The "vod" metadata block of a catalogue item (JSON sync and enrich-on-demand). Every field may
 * be absent.
 */
data class VodRawMeta(
    val tmdbId: Int?,
    val year: Int?,
    val rating: Double?,
    val genre: String?,
    val cast: String?,
    val director: String?,
    val releaseDate: String?,
    val backdropUrl: String?,
    val trailerUrl: String?,
    val numberOfSeasons: Int?,
    val numberOfEpisodes: Int?,
    val seriesStatus: String?,
    val titleLogoUrl: String?,
    val runtime: Int?,
    val contentRating: String?,
)
