package com.obmeno.tv.network

/** Body de `pair.php?action=start`. */
data class PairStartRequest(
    val username: String,
    val password: String,
    val model: String? = null,
    val app: String = "obmeno",
)
