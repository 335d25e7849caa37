package com.obmeno.tv.network

import com.google.gson.annotations.SerializedName

/**
 * One device entry from a response; bound_at and last_seen map from snake_case JSON keys, and
 * every field may be null.
 */
data class DeviceEntry(
    val did: String? = null,
    val name: String? = null,
    val ip: String? = null,
    @SerializedName("bound_at") val boundAt: String? = null,
    @SerializedName("last_seen") val lastSeen: String? = null,
)
