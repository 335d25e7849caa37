/*
 * Holds one episode entry decoded by Gson, with snake_case keys such as still_path mapped to
 * camelCase properties.
 */
package com.obmeno.tv.tmdb

import com.google.gson.annotations.SerializedName as c_2

data class TmdbEpisode(
    @c_2("episode_number") val episodeNumber: Int?,
    val name: String?,
    val overview: String?,
    @c_2("still_path") val stillPath: String?,
    @c_2("air_date") val airDate: String?,
)
