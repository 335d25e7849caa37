package com.obmeno.tv.vod

import android.content.Context
import com.obmeno.tv.tmdb.MovieSignals
import com.obmeno.tv.tmdb.TmdbRepository
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Pairs each title of one shelf batch with its TMDB signals. Independent
 * per-title lookups run concurrently. Titles without a tmdbId get null
 * signals.
 */
private suspend fun scoreBatch(
    appContext: Context,
    batch: List<VodItemEntity>,
): List<Pair<VodItemEntity, MovieSignals?>> = coroutineScope {
    // awaitAll keeps batch order, and a failing lookup cancels the other lookups and rethrows.
    batch.map { item ->
        async {
            // Read once so the null check and the lookup use the same value.
            val tmdbId = item.tmdbId
            val s = if (tmdbId == null) null else TmdbRepository.get(appContext).signalsForMovie(tmdbId)
            item to s
        }
    }.awaitAll()
}
