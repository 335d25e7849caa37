package com.obmeno.tv.tmdb

/** Credits appended to a details reply. */
data class TmdbCredits(val cast: List<TmdbPerson>?, val crew: List<TmdbPerson>?)
