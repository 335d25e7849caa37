package com.obmeno.tv.sports

import com.google.gson.annotations.SerializedName as c_2

/**
 * Resposta com a lista de ligas.
 */
data class LeaguesResponse(
    @c_2("total") val total: Int? = null,
    @c_2("ligas") val leagues: List<League>? = null
)
