/*
 * Holds a nullable init string, used as ChannelTag.name.
 */
package com.obmeno.tv.network

data class ChannelTagName(
    val init: String?,
)
