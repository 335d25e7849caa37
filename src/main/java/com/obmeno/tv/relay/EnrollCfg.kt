package com.obmeno.tv.relay

import com.google.gson.annotations.SerializedName

/** Resposta do enroll no relay: a config WireGuard do peer deste aparelho. */
data class EnrollCfg(
    val ok: Boolean = false,
    val address: String? = null,
    val dns: String? = null,
    @SerializedName("peer_public_key") val peerPublicKey: String? = null,
    val endpoint: String? = null,
    @SerializedName("allowed_ips") val allowedIps: String? = null,
    val error: String? = null,
)
