/*
 * Pairs a nullable numeric id with a nullable ChannelLogoImage.
 */
package com.obmeno.tv.network

data class ChannelLogo(
    val id: Int?,
    val image: ChannelLogoImage?
)
