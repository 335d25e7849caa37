package com.obmeno.tv.sports

import java.util.Calendar
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test

/** Game state on the Brasília clock: live tokens, finished tokens and the 180-minute stale-live cut-off. */
class GameStatusTest {
    private val helper = GameStatusHelper.INSTANCE

    /** Start time [minutesAgo] minutes before now, Brasília clock, as "HH:MM". */
    private fun startedAgo(minutesAgo: Int): String {
        val cal = GameStatusKt.brCalendar().apply { add(Calendar.MINUTE, -minutesAgo) }
        return String.format(Locale.US, "%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE))
    }

    @Test
    fun stateFollowsStatusWithStaleLiveCutOff() {
        assertEquals(GameStatusHelper.State.LIVE, helper.state(GameEntry(id = 1, status = "AO_VIVO", horario = startedAgo(100))))
        // Still flagged live three hours after kick-off: shown as finished, and ranked last.
        val stale = GameEntry(id = 2, status = "live", horario = startedAgo(200))
        assertEquals(GameStatusHelper.State.FINISHED, helper.state(stale))
        assertEquals(2, helper.sortRank(stale))
        // A start time the pattern does not read never goes stale.
        assertEquals(GameStatusHelper.State.LIVE, helper.state(GameEntry(id = 3, status = "2h", horario = "20h30")))
        // Finished tokens win over live ones; "fim" only as a word.
        assertEquals(GameStatusHelper.State.FINISHED, helper.state(GameEntry(id = 4, status = "Encerrado", horario = startedAgo(10))))
        assertEquals(GameStatusHelper.State.FINISHED, helper.state(GameEntry(id = 5, status = "fim")))
        assertEquals(GameStatusHelper.State.SCHEDULED, helper.state(GameEntry(id = 6, status = "agendado", horario = startedAgo(-60))))
    }

    @Test
    fun dayShiftCrossesMonthsAndKeepsUnreadableInput() {
        assertEquals("2027-01-01", GameStatusKt.shiftDayIso("2026-12-31", 1))
        assertEquals("2026-02-28", GameStatusKt.shiftDayIso("2026-03-01", -1))
        assertEquals("amanha", GameStatusKt.shiftDayIso("amanha", 1))
    }
}
