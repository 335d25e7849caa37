package com.obmeno.tv.ui.home

import com.obmeno.tv.network.EpgProgram

// Ordena por horário; programas sem horário contam como 0.
class EpgTimeComparator : Comparator<EpgProgram> {
    /**
     * Programs with no time sort as 0, so they come before any program with a positive time.
     */
    override fun compare(a: EpgProgram, b: EpgProgram): Int = compareValues(a.time ?: 0L, b.time ?: 0L)
}
