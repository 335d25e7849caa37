/*
 * Gson model of a team's lineup: a formation plus player, substitute and bench lists, any of them
 * null if absent.
 */
package com.obmeno.tv.sports

import com.google.gson.annotations.SerializedName as c_2

data class TeamLineup(
    @c_2("formation") val formation: String? = null,
    @c_2("players") val players: List<LineupPlayer>? = null,
    @c_2("substitutes") val substitutes: List<LineupPlayer>? = null,
    @c_2("bench") val bench: List<LineupPlayer>? = null
)
