package com.vellerix

/**
 * URL direta de um VOD, com o TTL.
 * Reproduza [url] direto no player.
 * A URL vence em [ttlSeconds] - pra assistir de novo depois, resolva de novo.
 */
data class VodResolved(
    val url: String,
    val ttlSeconds: Int,
)
