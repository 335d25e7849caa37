/*
 * Holds a saved playback position and its duration, keyed by source and chid, with an update time.
 */
package com.obmeno.tv.vod

data class PlaybackProgressEntity(
    val sourceId: Int,
    val chid: Int,
    val positionMs: Long,
    val durationMs: Long,
    val updatedAt: Long,
)
