package com.obmeno.tv.network

/**
 * Body for unbind; unlike the bind body it carries no name or uid.
 */
data class DeviceUnbindRequest(
    val username: String,
    val did: String,
    val sig: String
)
