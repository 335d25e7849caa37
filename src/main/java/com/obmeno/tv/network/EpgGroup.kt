package com.obmeno.tv.network

/**
 * Pairs an integer id with a nullable hasPlayBack flag and a nullable list of EpgProgram entries.
 */
data class EpgGroup(
    val id: Int,
    val hasPlayBack: Boolean?,
    val epg: List<EpgProgram>?
)
