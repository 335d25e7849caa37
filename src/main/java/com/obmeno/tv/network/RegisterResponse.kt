package com.obmeno.tv.network

import com.google.gson.annotations.SerializedName

/**
 * Resposta de `api/v2/register`: code 0 = conta nova, 1 = conta já existente para o aparelho.
 */
data class RegisterResponse(
    val code: Int = -1,
    @SerializedName("user_name") val userName: String? = null,
) {
    fun isNewOrExisting(): Boolean = code == 0 || code == 1
}
