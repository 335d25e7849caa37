package com.obmeno.tv.sports

/**
 * Texts of a game card (GameAdapter): the score line and the status line, from the single state
 * of [GameStatusHelper].
 */
object GameCardFormatter {

    /** "2 x 1" once a score is known; "x" before kick-off. */
    fun scoreLine(game: GameEntry): String {
        if (game.homeScore == null && game.awayScore == null) return "x"
        return "${game.homeScore ?: 0} x ${game.awayScore ?: 0}"
    }

    /** "AO VIVO 35'" (minute when known), "Encerrado", or the start time (Brasília). */
    fun statusLine(game: GameEntry): String = when (GameStatusHelper.INSTANCE.state(game)) {
        GameStatusHelper.State.LIVE -> "AO VIVO" + (game.currentMinute?.let { " $it'" } ?: "")
        GameStatusHelper.State.FINISHED -> "Encerrado"
        else -> game.horario?.takeIf { it.isNotBlank() } ?: ""
    }
}
