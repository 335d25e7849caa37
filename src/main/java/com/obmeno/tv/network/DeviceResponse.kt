package com.obmeno.tv.network

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so Kotlin emits a no-argument constructor that Gson uses, and keys
 * missing from the reply keep these values; for example, limit stays 2 and devices stays empty.
 */
data class DeviceResponse(
    val ok: Boolean = false,
    val bound: Boolean = false,
    @SerializedName("limit_reached") val limitReached: Boolean = false,
    val blocked: Boolean = false,
    @SerializedName("blocked_by") val blockedBy: String? = null,
    val limit: Int = 2,
    val removed: Int = 0,
    val devices: List<DeviceEntry> = emptyList(),
    val error: String? = null,
)
