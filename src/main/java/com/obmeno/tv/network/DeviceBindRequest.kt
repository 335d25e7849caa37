/*
 * Body for bind and check; default Gson omits a null name or uid.
 */
package com.obmeno.tv.network

data class DeviceBindRequest(
    val username: String,
    val did: String,
    val sig: String,
    val name: String? = null,
    val uid: String? = null
)
