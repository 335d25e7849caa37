package com.obmeno.tv.network

import com.google.gson.annotations.SerializedName

/** Resposta de `pair.php?action=status`. */
data class PairStatusResponse(
    val ok: Boolean = false,
    val state: String? = null,
    @SerializedName("tv_model") val tvModel: String? = null,
    val error: String? = null,
) : ComStatusHttp {
    /** Status HTTP da resposta; fica fora da serialização. */
    @kotlin.jvm.Transient override var httpStatus: Int? = null
}
