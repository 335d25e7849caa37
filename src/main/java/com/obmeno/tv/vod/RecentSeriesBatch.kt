/*
 * Runs matchRecentSeries on every item concurrently and returns a list aligned with batch, where
 * null marks a non-match.
 */
package com.obmeno.tv.vod

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal suspend fun matchRecentSeriesBatch(
  batch: List<VodItemEntity>,
  confirmed: Set<Int>,
  repository: VodRepository,
  year: Int,
): List<VodItemEntity?> = coroutineScope {
  batch
    .map { item ->
      async { matchRecentSeries(confirmed, item, repository, year) }
    }
    .awaitAll()
}
