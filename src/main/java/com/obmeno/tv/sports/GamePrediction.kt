/*
 * Holds a match prediction read by Gson from snake_case JSON keys, with every field nullable and
 * defaulting to null.
 */
package com.obmeno.tv.sports

import com.google.gson.annotations.SerializedName as c_2

/**
 * Previsão probabilística de uma partida.
 */
data class GamePrediction(
    @c_2("prob_home_win") val probHome: Double? = null,
    @c_2("prob_draw") val probDraw: Double? = null,
    @c_2("prob_away_win") val probAway: Double? = null,
    @c_2("predicted_result") val predictedResult: String? = null,
    @c_2("most_likely_score") val mostLikelyScore: String? = null,
    @c_2("confidence") val confidence: String? = null,
    @c_2("favorite") val favorite: String? = null
) {
    /**
     * True if any probability is present, or if the predicted result or likely score has non-blank
     * text; confidence or favorite alone never make it true.
     */
    val hasAny: Boolean
        get() = probHome != null || probDraw != null || probAway != null ||
            !predictedResult.isNullOrBlank() || !mostLikelyScore.isNullOrBlank()
}
