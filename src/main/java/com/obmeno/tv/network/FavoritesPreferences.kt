package com.obmeno.tv.network

import android.content.Context

/**
 * Canais favoritos: um string set de chids em texto decimal sob uma chave só (como os favoritos
 * de VOD em VodFavoritesPreferences).
 */
object FavoritesPreferences {
    private const val PREFS_NAME = "favorites_prefs"
    private const val KEY_CHIDS = "favorite_chids"

    fun getAll(context: Context): Set<Int> =
        context.getSharedPreferences(PREFS_NAME, 0).getStringSet(KEY_CHIDS, emptySet()).orEmpty()
            .mapNotNull { it.toIntOrNull() }.toSet()

    fun isFavorite(context: Context, chid: Int): Boolean = chid in getAll(context)

    /** Liga/desliga o favorito; devolve o novo estado. */
    fun toggle(context: Context, chid: Int): Boolean {
        val current = getAll(context).toMutableSet()
        val nowFavorite = current.add(chid)
        if (!nowFavorite) current.remove(chid)
        context.getSharedPreferences(PREFS_NAME, 0).edit()
            .putStringSet(KEY_CHIDS, current.map { it.toString() }.toSet()).apply()
        return nowFavorite
    }
}
