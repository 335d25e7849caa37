package com.obmeno.tv.sports

import com.google.gson.annotations.SerializedName as c_2

/** Line-ups of a game, one per team. */
data class Lineups(
    @c_2("home") val home: TeamLineup? = null,
    @c_2("away") val away: TeamLineup? = null
)
