package com.obmeno.tv.vod

/**
 * One playable source address for a title, with optional episode metadata
 * (the ep* fields).
 */
data class VodSourceEntity(
    val id: Int,
    val forCh: Int,
    val address: String,
    val subTitle: String?,
    val epName: String? = null,
    val epOverview: String? = null,
    val epStillUrl: String? = null,
    val epAirDate: String? = null,
)
