package com.obmeno.tv.relay

import android.util.Log

/** Enroll deste aparelho como peer do relay; null quando o relay não devolveu config. */
object RelayRepository {
    private const val TAG = "RelayRepository"

    suspend fun enroll(username: String, deviceId: String, pubKeyB64: String): EnrollCfg? =
        runCatching { RelayApi.create().enroll(body = RelayEnrollRequest(username, deviceId, pubKeyB64)) }
            .onFailure { Log.w(TAG, "enroll falhou", it) }
            .getOrNull()
            ?.takeIf { it.ok && !it.peerPublicKey.isNullOrBlank() }
}
