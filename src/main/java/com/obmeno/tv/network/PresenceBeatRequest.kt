/*
 * Body of a presence heartbeat; Gson writes app_version and cfg_sig in snake case and, with
 * default settings, leaves out optional fields that are null.
 */
package com.obmeno.tv.network

import com.google.gson.annotations.SerializedName

data class PresenceBeatRequest(
    val username: String,
    val did: String,
    val sig: String,
    val screen: String,
    val watching: String? = null,
    @SerializedName("app_version") val appVersion: String? = null,
    @SerializedName("cfg_sig") val cfgSig: String? = null,
    val offline: Boolean? = null,
)
