package com.obmeno.tv.network

/**
 * All six properties are nullable with no defaults, so each must be passed explicitly.
 */
data class DeviceInfo(
    val mac: String?,
    val wv: String?,
    val model: String?,
    val brand: String?,
    val os: String?,
    val appVer: String?
)
