package com.obmeno.tv.network

/**
 * Variante de um canal com a sua qualidade.
 */
data class ChannelVariant(
    val quality: String,
    val channel: Channel,
)
