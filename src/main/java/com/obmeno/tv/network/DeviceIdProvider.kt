package com.obmeno.tv.network

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import java.util.UUID

/**
 * Identificador do aparelho enviado ao backend (conta do aparelho, vínculo, presença, relay):
 * o ANDROID_ID; sem ele, um UUID gerado uma vez e guardado. [source] diz de onde veio.
 */
object DeviceIdProvider {
    private const val PREFS = "device_id"
    private const val KEY_UUID = "uuid"

    @Volatile private var cached: String? = null
    @Volatile private var from: String? = null

    @SuppressLint("HardwareIds")
    fun get(context: Context): String {
        cached?.let { return it }
        synchronized(this) {
            cached?.let { return it }
            val app = context.applicationContext
            val androidId = Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID)
                ?.trim()?.lowercase()?.takeIf { it.isNotEmpty() && it != "9774d56d682e549c" }
            val id = if (androidId != null) {
                from = "android_id"
                androidId
            } else {
                from = "uuid"
                val prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                prefs.getString(KEY_UUID, null) ?: UUID.randomUUID().toString().also {
                    prefs.edit().putString(KEY_UUID, it).apply()
                }
            }
            cached = id
            return id
        }
    }

    /** "android_id" or "uuid" once [get] ran; null before. */
    fun source(): String? = from
}
