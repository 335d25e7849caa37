/*
 * Saves position and duration through the repository for caller-given VOD and episode ids; the
 * activity receiver adds nothing.
 */
package com.obmeno.tv.ui.player

import com.obmeno.tv.vod.VodRepository

private suspend fun PlayerActivity.SaveProgressCoroutine(
    repository: VodRepository,
    vodId: Int,
    episodeId: Int,
    positionMs: Long,
    durationMs: Long,
) {
    repository.saveProgress(
        vodId = vodId,
        episodeId = episodeId,
        positionMs = positionMs,
        durationMs = durationMs,
    )
}
