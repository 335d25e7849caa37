/*
 * Holds a key set parsed from JSON, with snake_case keys mapped onto camelCase properties by
 * SerializedName.
 */
package com.obmeno.tv.network

import com.google.gson.annotations.SerializedName

data class AuthKeys(
    @SerializedName("user_id") val userId: String?,
    @SerializedName("peer_id") val peerId: String?,
    @SerializedName("session_key") val sessionKey: String?,
)
