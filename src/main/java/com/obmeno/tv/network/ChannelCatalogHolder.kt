package com.obmeno.tv.network

import android.os.SystemClock

// Cache em memória do catálogo de canais, vivo enquanto o processo.
object ChannelCatalogHolder {

    private var loadedAtMs = 0L

    var catalog: ChannelCatalog? = null
        set(catalog) {
            field = catalog
            // Clearing the catalog also resets the timestamp to 0. isFresh is then false through the
            // null check.
            loadedAtMs = if (catalog != null) SystemClock.elapsedRealtime() else 0L
        }

    // Catálogo em memória dentro da janela de frescor? Usa o relógio monotônico.
    fun isFresh(ttlMs: Long): Boolean {
        // elapsedRealtime is monotonic and unaffected by wall-clock changes. A ttlMs of 0 or less
        // is never fresh. Example: loaded at 10000, now 70000, ttl 60000 gives 60000 < 60000,
        // which is false, so the catalog is stale.
        return catalog != null && (SystemClock.elapsedRealtime() - loadedAtMs) < ttlMs
    }
}
