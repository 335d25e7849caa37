/*
 * Decides whether a series counts as recent. Confirmed ids pass at once; otherwise the latest
 * source's season and episode must air in the given year.
 */
package com.obmeno.tv.vod

import com.obmeno.tv.tmdb.TmdbRepository

internal suspend fun matchRecentSeries(
  confirmed: Set<Int>,
  item: VodItemEntity,
  repository: VodRepository,
  year: Int,
): VodItemEntity? {
  if (item.chid in confirmed) return item
  val latest = repository.db.vodDao().latestSource(item.chid) ?: return null
  val m = VodRepository.SEASON_EPISODE_REGEX.find(latest.subTitle ?: "") ?: return null
  val season = m.groupValues[1].toIntOrNull() ?: return null
  val episode = m.groupValues[2].toIntOrNull() ?: return null
  val tmdbId = item.tmdbId ?: return null
  // A stored air date wins. The TMDB lookup runs only when it is null, and any exception from that
  // lookup becomes null.
  val airDate = latest.epAirDate
    ?: runCatching {
      TmdbRepository.get(repository.appContext)
        .episodesFor(tmdbId, season, episode)[episode]?.airDate
    }.getOrNull()
  return if (airDate?.startsWith("$year-") == true) item else null
}
