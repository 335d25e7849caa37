/*
 * Holds nullable small and big image strings, used as ChannelTag.image.
 */
package com.obmeno.tv.network

data class ChannelTagImage(
    val small: String?,
    val big: String?,
)
