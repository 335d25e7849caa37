/*
 * Builds every subgenre shelf concurrently, one async per count. The results keep the input order,
 * and one failing shelf cancels the others.
 */
package com.obmeno.tv.vod

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

private suspend fun browseCategoryShelves(
  counts: List<SubgenreCount>,
  category: String,
  repository: VodRepository,
  perShelf: Int,
  fingerprint: String,
): List<VodShelfPreview> = coroutineScope {
  counts
    .map { count ->
      async { browseCategoryShelf(category, count, repository, perShelf, fingerprint) }
    }
    .awaitAll()
}
