/*
 * Gson-mapped account record; every field is nullable, so an absent or null JSON value simply
 * comes through as null.
 */
package com.obmeno.tv.network

import com.google.gson.annotations.SerializedName

data class AuthUser(
    @SerializedName("user_id")     val userId: String?,
    @SerializedName("user_name")   val userName: String?,
    @SerializedName("user_status") val userStatus: Int?,
    @SerializedName("reg_time")    val regTime: String?,
    @SerializedName("start_time")  val startTime: String?,
    @SerializedName("end_time")    val endTime: String?,
)
