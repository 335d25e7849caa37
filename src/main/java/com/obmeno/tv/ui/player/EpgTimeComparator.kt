/*
 * Orders EPG programs by time, treating a null time as zero.
 */
package com.obmeno.tv.ui.player

import com.obmeno.tv.network.EpgProgram

class EpgTimeComparator : Comparator<EpgProgram> {
    override fun compare(a: EpgProgram, b: EpgProgram): Int = (a.time ?: 0L).compareTo(b.time ?: 0L)
}
