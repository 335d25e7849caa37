package com.obmeno.tv.network;

import android.os.SystemClock;

import org.jetbrains.annotations.Nullable;

// Cache em memória do catálogo de canais, vivo enquanto o processo.
public final class ChannelCatalogHolder {

    public static final ChannelCatalogHolder INSTANCE = new ChannelCatalogHolder();

    private ChannelCatalogHolder() {
    }

    private static ChannelCatalog catalog;
    private static long loadedAtMs;

    @Nullable
    public final ChannelCatalog getCatalog() {
        return catalog;
    }

    public final void setCatalog(@Nullable ChannelCatalog catalog) {
        ChannelCatalogHolder.catalog = catalog;
        // Clearing the catalog also resets the timestamp to 0. isFresh is then false through the
        // null check.
        loadedAtMs = catalog != null ? SystemClock.elapsedRealtime() : 0L;
    }

    // Catálogo em memória dentro da janela de frescor? Usa o relógio monotônico.
    public final boolean isFresh(long ttlMs) {
        // elapsedRealtime is monotonic and unaffected by wall-clock changes. A ttlMs of 0 or less
        // is never fresh. Example: loaded at 10000, now 70000, ttl 60000 gives 60000 < 60000,
        // which is false, so the catalog is stale.
        return catalog != null && (SystemClock.elapsedRealtime() - loadedAtMs) < ttlMs;
    }
}
