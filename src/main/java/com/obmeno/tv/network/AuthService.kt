/*
 * Service description parsed from JSON, holding a token, endpoint URLs, a name, a type and three
 * feature flags.
 */
package com.obmeno.tv.network

import com.google.gson.annotations.SerializedName

/**
 * The JSON key enabledVoD feeds enabledVod. Every property is nullable, so absent keys arrive as
 * null.
 */
data class AuthService(
    val token: String?,
    @SerializedName("auth_url") val authUrl: String?,
    @SerializedName("ch_url") val chUrl: String?,
    @SerializedName("epg_url") val epgUrl: String?,
    @SerializedName("vod_url") val vodUrl: String?,
    val name: String?,
    val type: Int?,
    @SerializedName("enabledLive") val enabledLive: Boolean?,
    @SerializedName("enabledPlayback") val enabledPlayback: Boolean?,
    @SerializedName("enabledVoD") val enabledVod: Boolean?,
)
