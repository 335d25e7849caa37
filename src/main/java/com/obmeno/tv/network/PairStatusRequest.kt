package com.obmeno.tv.network

/** Body de `pair.php?action=status` — o `token` vai no corpo (não na query). */
data class PairStatusRequest(
    val token: String,
    val app: String = "obmeno",
)
