/*
 * Gson model of a league standings reply, mapping Portuguese JSON keys such as liga_nome and
 * tabela onto English property names.
 */
package com.obmeno.tv.sports

import com.google.gson.annotations.SerializedName as c_2

data class StandingsResponse(
    @c_2("error") val error: String? = null,
    @c_2("liga_nome") val leagueName: String? = null,
    @c_2("liga_slug") val leagueSlug: String? = null,
    @c_2("season_nome") val seasonName: String? = null,
    @c_2("total") val total: Int? = null,
    @c_2("tabela") val table: List<StandingRow>? = null
)
