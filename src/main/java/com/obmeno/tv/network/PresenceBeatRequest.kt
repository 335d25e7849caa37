package com.obmeno.tv.network

import B2.c_2

/**
 * Optional fields default to null, so callers may omit them.
 */
data class PresenceBeatRequest(
    val username: String,
    val did: String,
    val sig: String,
    val screen: String,
    val watching: String? = null,
    @c_2("app_version") val appVersion: String? = null,
    @c_2("cfg_sig") val cfgSig: String? = null,
    val offline: Boolean? = null,
)
