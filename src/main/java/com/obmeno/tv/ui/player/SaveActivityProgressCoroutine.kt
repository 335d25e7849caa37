/*
 * Saves position and duration through the repository for the activity's current VOD and episode
 * ids, read at call time.
 */
package com.obmeno.tv.ui.player

import com.obmeno.tv.vod.VodRepository

private suspend fun PlayerActivity.SaveActivityProgressCoroutine(
    repository: VodRepository,
    positionMs: Long,
    durationMs: Long,
) {
    repository.saveProgress(
        vodId = currentVodId,
        episodeId = currentEpisodeId,
        positionMs = positionMs,
        durationMs = durationMs,
    )
}
