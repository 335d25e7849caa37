/*
 * Queries the top relevant ids while holding a relevanceGate permit and caches a non-empty result
 * in prefs as comma-joined text.
 */
package com.obmeno.tv.vod

import android.content.SharedPreferences
import kotlinx.coroutines.sync.withPermit

internal suspend fun loadRelevantIds(
  prefs: SharedPreferences,
  cacheKey: String,
  repository: VodRepository,
  category: String,
  subgenre: String,
  limit: Int,
): List<Int> {
  val ids =
    VodRepository.relevanceGate.withPermit {
      repository.db.vodDao().topRelevantIds(category, subgenre, limit)
    }
  // An empty result skips the write, so any earlier cached value stays in place.
  if (ids.isNotEmpty()) {
    prefs.edit().putString(cacheKey, ids.joinToString(",")).apply()
  }
  return ids
}
