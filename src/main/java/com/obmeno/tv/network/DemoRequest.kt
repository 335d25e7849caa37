package com.obmeno.tv.network

import com.google.gson.annotations.SerializedName

/**
 * Payload do pedido da conta demo do aparelho.
 * device_id + sig identificam o pedido; app/mac/wv/model/brand/
 * os/appVer/src descrevem o aparelho e o app.
 */
data class DemoRequest(
    @SerializedName("device_id")
    val deviceId: String,
    val sig: String,
    val app: String = "obmeno",
    val mac: String? = null,
    val wv: String? = null,
    val model: String? = null,
    val brand: String? = null,
    val os: String? = null,
    val appVer: String? = null,
    val src: String? = null,
)
