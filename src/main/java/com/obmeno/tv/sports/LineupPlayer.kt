package com.obmeno.tv.sports

import com.google.gson.annotations.SerializedName as c_2

/** One player of a line-up. */
data class LineupPlayer(
    @c_2("name") val name: String? = null,
    @c_2("number") val number: Int? = null,
    @c_2("position") val position: String? = null
)
