/*
 * Gson model of one team's match statistics, mapping snake_case JSON keys onto camelCase counts.
 */
package com.obmeno.tv.sports

import com.google.gson.annotations.SerializedName as c_2

/**
 * Each field is a nullable Int, so an omitted statistic stays null instead of reading as zero.
 */
data class TeamStats(
    @c_2("ball_possession") val possession: Int? = null,
    @c_2("corner_kicks") val corners: Int? = null,
    @c_2("yellow_cards") val yellowCards: Int? = null,
    @c_2("red_cards") val redCards: Int? = null,
    @c_2("offsides") val offsides: Int? = null,
    @c_2("free_kicks") val freeKicks: Int? = null,
    @c_2("throw_ins") val throwIns: Int? = null,
    @c_2("goal_kicks") val goalKicks: Int? = null
)
