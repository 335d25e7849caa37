/*
 * Holds one game record decoded by Gson from JSON, with each key mapped to a property through the
 * aliased SerializedName annotation. Nested objects such as the prediction, incidents, live stats
 * and lineups decode into their own types. Three computed properties each choose a logo URL from a
 * pair of image fields.
 */
package com.obmeno.tv.sports

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor that Gson can
 * use; any key missing from the JSON then leaves id at 0 and every other property null.
 */
data class GameEntry(
    @c_2("id") val id: Long = 0,
    @c_2("bz_id") val bzId: Long? = null,
    @c_2("horario") val horario: String? = null,
    @c_2("status") val status: String? = null,
    @c_2("data_jogo") val dateIso: String? = null,
    @c_2("time1_nome") val homeName: String? = null,
    @c_2("time2_nome") val awayName: String? = null,
    @c_2("placar_time1") val homeScore: Int? = null,
    @c_2("placar_time2") val awayScore: Int? = null,
    @c_2("img_time1") val homeImg: String? = null,
    @c_2("img_time2") val awayImg: String? = null,
    @c_2("img_liga") val leagueImg: String? = null,
    @c_2("bz_img_time1") val homeImgAbs: String? = null,
    @c_2("bz_img_time2") val awayImgAbs: String? = null,
    @c_2("bz_img_liga") val leagueImgAbs: String? = null,
    @c_2("liga_nome") val leagueName: String? = null,
    @c_2("liga_slug") val leagueSlug: String? = null,
    @c_2("canal") val canal: String? = null,
    @c_2("current_minute") val currentMinute: Int? = null,
    @c_2("period") val period: String? = null,
    @c_2("venue") val venue: String? = null,
    @c_2("img_venue") val venueImg: String? = null,
    @c_2("referee") val referee: String? = null,
    @c_2("xg_home") val xgHome: Double? = null,
    @c_2("xg_away") val xgAway: Double? = null,
    @c_2("home_coach") val homeCoach: String? = null,
    @c_2("away_coach") val awayCoach: String? = null,
    @c_2("img_home_coach") val homeCoachImg: String? = null,
    @c_2("img_away_coach") val awayCoachImg: String? = null,
    @c_2("odds_home") val oddsHome: Double? = null,
    @c_2("odds_draw") val oddsDraw: Double? = null,
    @c_2("odds_away") val oddsAway: Double? = null,
    @c_2("odds_over_25") val oddsOver25: Double? = null,
    @c_2("odds_btts_yes") val oddsBttsYes: Double? = null,
    @c_2("previsao") val prediction: GamePrediction? = null,
    @c_2("home_form") val homeForm: String? = null,
    @c_2("away_form") val awayForm: String? = null,
    @c_2("incidents") val incidents: List<GameIncident>? = null,
    @c_2("live_stats") val liveStats: LiveStats? = null,
    @c_2("has_lineups") val hasLineups: Boolean? = null,
    @c_2("lineups") val lineups: Lineups? = null
) {
    // These getters have no backing field, so Gson neither fills nor writes them and they are
    // recomputed on each read. Each passes the img field first and its bz_img counterpart second
    // to GameImageUrl.best, which decides the result.
    val homeLogo: String? get() = GameImageUrl.INSTANCE.best(homeImg, homeImgAbs)
    val awayLogo: String? get() = GameImageUrl.INSTANCE.best(awayImg, awayImgAbs)
    val leagueLogo: String? get() = GameImageUrl.INSTANCE.best(leagueImg, leagueImgAbs)
}
