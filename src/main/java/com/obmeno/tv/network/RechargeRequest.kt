package com.obmeno.tv.network

import com.google.gson.annotations.SerializedName

/**
 * Corps de la requête de recharge.
 */
data class RechargeRequest(
    @SerializedName("device_id") val deviceId: String,
    val code: String,
    val sig: String,
    val app: String = "obmeno",
    val username: String? = null,
    val mac: String? = null,
    val wv: String? = null,
    val model: String? = null,
    val brand: String? = null,
    val os: String? = null,
    val appVer: String? = null,
    val src: String? = null,
)
