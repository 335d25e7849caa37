package com.obmeno.tv.sports

import com.google.gson.annotations.SerializedName as c_2

/**
 * Liga desportiva.
 */
data class League(
    @c_2("bz_id") val bzId: Long? = null,
    @c_2("nome") val name: String? = null,
    @c_2("slug") val slug: String? = null,
    @c_2("season_nome") val seasonName: String? = null,
    @c_2("total_times") val totalTeams: Int? = null
)
