/*
 * Holds two nullable strings, small and big; either may be absent.
 */
package com.obmeno.tv.network

data class ChannelLogoImage(
    val small: String?,
    val big: String?
)
