package com.obmeno.tv.network

// --- DTO ---
data class GatewayResponse(
    val ok: Boolean,
    val config: GatewayConfig?,
    val enc: String? = null,
    val sig: String? = null,
)
