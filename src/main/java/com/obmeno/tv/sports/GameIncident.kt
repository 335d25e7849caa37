package com.obmeno.tv.sports

import com.google.gson.annotations.SerializedName as c_2

/**
 * Incidente de uma partida — golo, cartão, substituição, período.
 *
 *   • [type] — "goal" / "card" / "substitution" / "period"
 *   • [minute] / [addedTime] — minuto e tempo adicional
 *   • [isHome] — equipa a que o incidente pertence
 *   • [player] / [text] — descrição livre
 */
data class GameIncident(
    @c_2("type") val type: String? = null,
    @c_2("card_type") val cardType: String? = null,
    @c_2("minute") val minute: Int? = null,
    @c_2("added_time") val addedTime: Int? = null,
    @c_2("is_home") val isHome: Boolean? = null,
    @c_2("player") val player: String? = null,
    @c_2("goal_type") val goalType: String? = null,
    @c_2("player_in") val playerIn: String? = null,
    @c_2("player_out") val playerOut: String? = null,
    @c_2("text") val text: String? = null,
    @c_2("home_score") val homeScore: Int? = null,
    @c_2("away_score") val awayScore: Int? = null
) {
    /**
     * Matching ignores case, so "Goal" or "GOAL" also counts. A null or unrecognised type makes
     * all four checks false, and at most one of them can be true for an incident.
     */
    val isGoal: Boolean get() = type.equals("goal", ignoreCase = true)
    val isCard: Boolean get() = type.equals("card", ignoreCase = true)
    val isSubstitution: Boolean get() = type.equals("substitution", ignoreCase = true)
    val isPeriod: Boolean get() = type.equals("period", ignoreCase = true)
}
