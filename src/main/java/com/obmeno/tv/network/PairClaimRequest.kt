package com.obmeno.tv.network

/**
 * Corpo da requisição de pareamento (pair claim).
 */
data class PairClaimRequest(
    val token: String? = null,
    val code: String? = null,
    val app: String = "obmeno",
)
