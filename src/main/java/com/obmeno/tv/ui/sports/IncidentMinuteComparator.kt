package com.obmeno.tv.ui.sports

import com.obmeno.tv.sports.GameIncident

// Orders incidents by minute, latest first; a missing minute counts as 0.
class IncidentMinuteComparator : Comparator<GameIncident> {
    /**
     * Arguments are swapped for descending order, e.g. 90, null, 45 sorts as 90, 45, null.
     */
    override fun compare(a: GameIncident, b: GameIncident): Int =
        compareValues(b.minute ?: 0, a.minute ?: 0)
}
