package com.obmeno.tv.tmdb

import com.google.gson.annotations.SerializedName

/** One search/multi hit; movies carry title/release_date, series name/first_air_date. */
data class TmdbResult(
    val id: Int?,
    @SerializedName("media_type") val mediaType: String?,
    val popularity: Double?,
    @SerializedName("release_date") val releaseDate: String?,
    @SerializedName("first_air_date") val firstAirDate: String?,
    @SerializedName("backdrop_path") val backdropPath: String?,
    val title: String?,
    val name: String?,
    @SerializedName("original_title") val originalTitle: String?,
    @SerializedName("original_name") val originalName: String?,
)
