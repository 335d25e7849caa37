/*
 * Remembers the last group key and the last channel id across launches in its own preferences
 * file. Getters read straight from the file and setters write through apply, so no state is held
 * in memory.
 */
package com.obmeno.tv.network

import android.content.Context

object HomeStatePreferences {
    private const val PREFS_NAME = "home_state_prefs"
    private const val KEY_CHID = "last_channel_chid"
    private const val KEY_GROUP = "last_group_key"

    fun getLastGroupKey(context: Context): String? {
        return context.getSharedPreferences(PREFS_NAME, 0).getString(KEY_GROUP, null)
    }

    fun setLastGroupKey(context: Context, groupKey: String) {
        context.getSharedPreferences(PREFS_NAME, 0).edit().putString(KEY_GROUP, groupKey).apply()
    }

    fun getLastChannelChid(context: Context): Int? {
        // -1 is the "never stored" marker, so a stored id of -1 also reads back as null.
        val i = context.getSharedPreferences(PREFS_NAME, 0).getInt(KEY_CHID, -1)
        if (i == -1) {
            return null
        }
        return i
    }

    fun setLastChannelChid(context: Context, i: Int) {
        context.getSharedPreferences(PREFS_NAME, 0).edit().putInt(KEY_CHID, i).apply()
    }
}
