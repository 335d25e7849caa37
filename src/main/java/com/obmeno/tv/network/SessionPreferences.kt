/*
 * Persists whether a login happened, which method it used and, for credential logins, the username
 * and password, all in one preferences file. Each save method writes every key in a single editor,
 * so the flag, the method and the credentials change together.
 */
package com.obmeno.tv.network

import android.content.Context
import android.content.SharedPreferences

object SessionPreferences {
    const val METHOD_CREDENTIAL = "credential"
    const val METHOD_TRIAL = "trial"
    private const val PREFS_NAME = "session_prefs"
    private const val KEY_LOGGED_IN = "logged_in"
    private const val KEY_METHOD = "method"
    private const val KEY_USERNAME = "username"
    private const val KEY_PASSWORD = "password"

    private fun prefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFS_NAME, 0)
    }

    fun isLoggedIn(context: Context): Boolean {
        return prefs(context).getBoolean(KEY_LOGGED_IN, false)
    }

    fun method(context: Context): String? {
        return prefs(context).getString(KEY_METHOD, null)
    }

    fun username(context: Context): String? {
        return prefs(context).getString(KEY_USERNAME, null)
    }

    fun password(context: Context): String? {
        return prefs(context).getString(KEY_PASSWORD, null)
    }

    fun saveCredentialLogin(context: Context, username: String, password: String) {
        // The password is stored as given, in plain preferences, next to the username.
        prefs(context).edit().putBoolean(KEY_LOGGED_IN, true).putString(KEY_METHOD, METHOD_CREDENTIAL).putString(KEY_USERNAME, username).putString(KEY_PASSWORD, password).apply()
    }

    fun saveTrialLogin(context: Context) {
        // Switching to a trial login removes any earlier username and password, so both getters
        // return null afterwards.
        prefs(context).edit().putBoolean(KEY_LOGGED_IN, true).putString(KEY_METHOD, METHOD_TRIAL).remove(KEY_USERNAME).remove(KEY_PASSWORD).apply()
    }

    fun clear(context: Context) {
        // Removes every key of this file, including the logged-in flag, so isLoggedIn returns
        // false afterwards.
        prefs(context).edit().clear().apply()
    }
}
