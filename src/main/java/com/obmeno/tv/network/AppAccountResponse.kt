/*
 * Holds an account reply parsed from JSON. Every parameter has a default, which gives a
 * no-argument constructor, so keys missing from the JSON read as false or null.
 */
package com.obmeno.tv.network

import com.google.gson.annotations.SerializedName

data class AppAccountResponse(
    val ok: Boolean = false,
    val demo: Boolean = false,
    val reused: Boolean = false,
    val created: Boolean = false,
    val extended: Boolean = false,
    val username: String? = null,
    val password: String? = null,
    @SerializedName("end_time")
    val endTime: String? = null,
    val days: Int? = null,
    val trial: Boolean? = null,
    val error: String? = null,
    val note: String? = null,
)
