package com.obmeno.tv.relay

import com.google.gson.annotations.SerializedName

/** Diagnóstico do relay enviado ao backend depois de cada decisão. */
data class RelayDiagRequest(
    @SerializedName("device_id") val deviceId: String,
    val username: String,
    val version: String,
    val host: String,
    @SerializedName("dns_udp") val dnsUdp: String,
    @SerializedName("dns_doh") val dnsDoh: String,
    val gateway: Boolean,
    val probe: String,
    val relay: Boolean,
    val enroll: Boolean,
    val up: Boolean,
    @SerializedName("device_id_source") val deviceIdSource: String?,
    @SerializedName("webview_version") val webviewVersion: String?,
    @SerializedName("device_model") val deviceModel: String?,
    @SerializedName("device_brand") val deviceBrand: String?,
    @SerializedName("user_token") val userToken: String,
)
