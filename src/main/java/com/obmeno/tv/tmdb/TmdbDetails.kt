package com.obmeno.tv.tmdb

/**
 * What the app keeps of a TMDb details reply (image URLs already resolved). Stored in the
 * tmdb_details disk cache; a program backdrop entry holds only backdropUrl.
 */
data class TmdbDetails(
    val overview: String? = null,
    val backdropUrl: String? = null,
    val titleLogoUrl: String? = null,
    val rating: Double? = null,
    val genre: String? = null,
    val cast: String? = null,
    val director: String? = null,
    val year: Int? = null,
    val runtimeMinutes: Int? = null,
    val numberOfSeasons: Int? = null,
    val status: String? = null,
)
