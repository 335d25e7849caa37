package com.obmeno.tv.relay

import android.content.Context
import com.wireguard.crypto.Key
import com.wireguard.crypto.KeyPair

/** Par de chaves WireGuard deste aparelho para o relay: gerado uma vez e guardado. */
object RelayKeyStore {
    private const val PREFS = "relay_keys"
    private const val KEY_PRIVATE = "private"

    @Synchronized
    fun getOrCreate(context: Context): KeyPair {
        val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs.getString(KEY_PRIVATE, null)?.let { saved ->
            runCatching { return KeyPair(Key.fromBase64(saved)) }
        }
        return KeyPair().also { prefs.edit().putString(KEY_PRIVATE, it.privateKey.toBase64()).apply() }
    }
}
