/*
 * Holds one channel stream address with mediaType, bType and kbps, all nullable.
 */
package com.obmeno.tv.network

data class ChannelSource(
    val id: Int?,
    val address: String?,
    val mediaType: String?,
    val bType: Int?,
    val kbps: Int?,
)
