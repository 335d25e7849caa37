package com.obmeno.tv.vod

/** Item of the "Continue watching" row. */
data class ContinueWatchingEntry(
    val item: VodItemEntity,
    val source: VodSourceEntity,
    val progress: PlaybackProgressEntity,
)
