/*
 * Defers to the wrapped comparator and reads chids only when it returns 0; both elements must be
 * Pairs whose first value is a VodItemEntity.
 */
package com.obmeno.tv.vod

/** Final tie-break: chid, descending. */
internal class ChidDescendingComparator<T>(private val previous: Comparator<T>) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val c = previous.compare(a, b)
        // b's chid is passed first, so chids 7 and 3 order 7 before 3.
        return if (c != 0) c else compareValues(
            ((b as Pair<*, *>).first as VodItemEntity).chid,
            ((a as Pair<*, *>).first as VodItemEntity).chid,
        )
    }
}
