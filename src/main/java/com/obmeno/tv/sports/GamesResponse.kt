package com.obmeno.tv.sports

import com.google.gson.annotations.SerializedName as c_2

/**
 * Resposta com os jogos de uma data.
 */
data class GamesResponse(
    @c_2("data") val date: String? = null,
    @c_2("total") val total: Int? = null,
    @c_2("jogos") val games: List<GameEntry>? = null
)
