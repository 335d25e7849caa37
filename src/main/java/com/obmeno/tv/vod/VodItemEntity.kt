package com.obmeno.tv.vod

/**
 * One catalogue title: a row of `vod_items`, fields in the table's column order (see
 * VodDatabase_Impl). category and subgenre come from the first tag of the JSON item
 * ("TYPE|ID"); syncVersion is the start time of the sync that last wrote the row.
 */
data class VodItemEntity(
    val chid: Int,
    val name: String,
    val description: String,
    val logoUrl: String?,
    val category: String,
    val subgenre: String,
    val syncVersion: Long,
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
    val platformName: String? = null,
    val platformLogoUrl: String? = null,
)
