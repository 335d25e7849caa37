package com.obmeno.tv.vod

/**
 * One playable source of a catalogue item; a source without an address is skipped by the sync.
 */
data class VodRawSource(
    val id: Int,
    val address: String?,
    val subTitle: String?,
    val epName: String?,
    val epOverview: String?,
    val epStillUrl: String?,
    val epAirDate: String?,
)
