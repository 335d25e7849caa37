package com.obmeno.tv.tmdb

/** tv/{id}/season/{n} reply; only the episodes are read. */
data class TmdbSeasonResponse(val episodes: List<TmdbEpisode>?)
