package com.obmeno.tv.network

import android.content.Context

/**
 * Favourite live channels, shaped like vod.VodFavoritesPreferences: one string set of chid values
 * in decimal text under a single key.
 */
object FavoritesPreferences {
    private const val PREFS_NAME = "favorites_prefs"
    private const val KEY_CHIDS = "favorite_chids"

    fun getAll(context: Context): Set<Int> =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getStringSet(KEY_CHIDS, emptySet()).orEmpty()
            // Stored ids that are not valid integers are skipped.
            .mapNotNull { it.toIntOrNull() }.toSet()

    fun isFavorite(context: Context, chid: Int): Boolean = chid in getAll(context)

    /** Adds or removes [chid]; returns the new favourite state. */
    fun toggle(context: Context, chid: Int): Boolean {
        val current = getAll(context).toMutableSet()
        val nowFavorite = current.add(chid)
        if (!nowFavorite) current.remove(chid)
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putStringSet(KEY_CHIDS, current.map { it.toString() }.toSet()).apply()
        return nowFavorite
    }
}
