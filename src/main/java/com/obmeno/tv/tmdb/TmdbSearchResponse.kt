package com.obmeno.tv.tmdb

/** search/multi reply: movies, series and people mixed. */
data class TmdbSearchResponse(val results: List<TmdbResult>?)
