package com.obmeno.tv.sports

import com.google.gson.annotations.SerializedName as c_2

/** Live statistics of a game, one block per team. */
data class LiveStats(
    @c_2("home") val home: TeamStats? = null,
    @c_2("away") val away: TeamStats? = null
)
