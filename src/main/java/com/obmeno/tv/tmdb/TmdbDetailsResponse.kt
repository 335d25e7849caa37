/*
 * Holds a details payload decoded by Gson: annotated fields read snake_case JSON keys, and the
 * rest match their property names.
 */
package com.obmeno.tv.tmdb

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is nullable, so a missing key leaves null; runtime and episodeRunTime sit side by
 * side, so either may be absent.
 */
data class TmdbDetailsResponse(
    val revenue: Long?,
    val overview: String?,
    @c_2("backdrop_path") val backdropPath: String?,
    @c_2("poster_path") val posterPath: String?,
    @c_2("vote_average") val voteAverage: Double?,
    @c_2("vote_count") val voteCount: Int?,
    val popularity: Double?,
    val genres: List<TmdbGenre>?,
    val runtime: Int?,
    @c_2("release_date") val releaseDate: String?,
    @c_2("episode_run_time") val episodeRunTime: List<Int>?,
    @c_2("first_air_date") val firstAirDate: String?,
    @c_2("number_of_seasons") val numberOfSeasons: Int?,
    val status: String?,
    val credits: TmdbCredits?,
    val images: TmdbImages?,
)
