package com.obmeno.tv.sports

import com.google.gson.annotations.SerializedName as c_2

/** Uma linha da classificação. */
data class StandingRow(
    @field:c_2("pos") val position: Int? = null,
    @field:c_2("team") val team: String? = null,
    @field:c_2("team_id") val teamId: Long? = null,
    @field:c_2("img_team") val teamImg: String? = null,
    @field:c_2("j") val played: Int? = null,
    @field:c_2("v") val wins: Int? = null,
    @field:c_2("e") val draws: Int? = null,
    @field:c_2("d") val losses: Int? = null,
    @field:c_2("gp") val goalsFor: Int? = null,
    @field:c_2("gc") val goalsAgainst: Int? = null,
    @field:c_2("sg") val goalDiff: Int? = null,
    @field:c_2("pts") val points: Int? = null,
    @field:c_2("xgf") val xgFor: Double? = null,
    @field:c_2("xga") val xgAgainst: Double? = null,
    @field:c_2("form") val form: String? = null,
    @field:c_2("live") val live: Boolean? = null,
    @field:c_2("grupo") val group: String? = null,
)
