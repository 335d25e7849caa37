package com.obmeno.tv.network

import com.google.gson.annotations.SerializedName

/** Resposta de `pair.php?action=start` — token + código. */
data class PairStartResponse(
    val ok: Boolean = false,
    val token: String? = null,
    val code: String? = null,
    @SerializedName("expires_in") val expiresIn: Int? = null,
    val error: String? = null,
) : ComStatusHttp {
    /** Status HTTP da resposta; fica fora da serialização. */
    @kotlin.jvm.Transient override var httpStatus: Int? = null
}
