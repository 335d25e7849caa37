/*
 * Stores the kind of the signed-in account, demo or paid, in private shared preferences under a
 * single key. Server replies feed applyFromServer, and isDemo reads the key back, treating a
 * missing value as demo.
 */
package com.obmeno.tv.network

import android.content.Context
import android.content.SharedPreferences

/**
 * Guarda localmente o tipo da conta logada (demo ou paga). Sem registro, a conta é tratada como demo.
 */
object AccountKind {
    private const val PAID = "paid"
    private const val KEY_KIND = "kind"
    private const val DEMO = "demo"
    private const val PREFS_NAME = "account_kind_prefs"

    private fun prefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFS_NAME, 0)
    }

    private fun write(context: Context, kind: String) {
        prefs(context).edit().putString(KEY_KIND, kind).apply()
    }

    fun applyFromServer(context: Context, demo: Boolean?) {
        // A null flag from the server leaves the stored kind unchanged.
        if (demo == true) {
            markDemo(context)
        } else if (demo == false) {
            markPaid(context)
        }
    }

    fun isDemo(context: Context): Boolean {
        return prefs(context).getString(KEY_KIND, DEMO) == DEMO
    }

    fun markDemo(context: Context) {
        write(context, DEMO)
    }

    fun markDemoIfUnknown(context: Context) {
        // Writes demo only when no kind has ever been stored, so a previously saved paid value
        // survives.
        if (prefs(context).getString(KEY_KIND, null) == null) {
            write(context, DEMO)
        }
    }

    fun markPaid(context: Context) {
        write(context, PAID)
    }
}
