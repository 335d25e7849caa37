package com.obmeno.tv.vod

/** Playable episode of a series. */
data class VodEpisode(
    val sourceId: Int,
    val episodeNumber: Int,
    val label: String,
    val address: String,
    /** Optional episode details; `null` when not known. */
    val epName: String? = null,
    val epOverview: String? = null,
    val epStillUrl: String? = null,
    val epAirDate: String? = null,
)
