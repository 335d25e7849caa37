/*
 * A plain nullable episode holder with no serialized-name mappings.
 */
package com.obmeno.tv.tmdb

data class TmdbEpisodeInfo(
    val name: String?,
    val overview: String?,
    val stillUrl: String?,
    val airDate: String?,
)
