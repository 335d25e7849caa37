/*
 * Keeps a short list of recently accessed channel ids in shared preferences as one comma-separated
 * string. recordAccess reads the list through getAll, moves the id to the front and writes the
 * capped list back.
 */
package com.obmeno.tv.network

import android.content.Context

object HistoryPreferences {
    private const val PREFS_NAME = "history_prefs"
    private const val KEY_CHIDS = "history_chids_ordered"
    private const val MAX_ENTRIES = 15

    fun getAll(context: Context): List<Int> {
        val string = context.getSharedPreferences(PREFS_NAME, 0).getString(KEY_CHIDS, null) ?: ""
        // An absent key becomes "", which splits into one blank piece that toIntOrNull drops, so
        // the result is an empty list.
        return string.split(",").mapNotNull { it.toIntOrNull() }
    }

    fun recordAccess(context: Context, i: Int) {
        // Most recent first, without duplicates, capped at MAX_ENTRIES
        val chids = getAll(context).toMutableList()
        chids.remove(i)
        // For example, with [5,3,9] stored, accessing 3 removes it to give [5,9], then inserts it
        // to give [3,5,9].
        chids.add(0, i)
        context.getSharedPreferences(PREFS_NAME, 0).edit().putString(KEY_CHIDS, chids.take(MAX_ENTRIES).joinToString(",")).apply()
    }
}
