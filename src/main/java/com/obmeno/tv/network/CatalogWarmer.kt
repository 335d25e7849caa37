/*
 * Loads the channel catalog in the background and stores it in ChannelCatalogHolder and
 * ChannelCatalogStore. launchIfNeeded is synchronized and starts a load only when the cached
 * catalog is older than three minutes, no load is active, and the session has a channel URL and
 * token. warm starts a load without waiting, and ensureLoaded waits for it.
 */
package com.obmeno.tv.network

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async

object CatalogWarmer {

    private const val FRESH_MS = 3 * 60 * 1000L

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    @Volatile
    private var inFlight: Deferred<Boolean>? = null

    @Synchronized
    private fun launchIfNeeded(): Deferred<Boolean>? {
        if (ChannelCatalogHolder.isFresh(FRESH_MS)) return null
        // Reusing the active load stops callers who arrive together from starting duplicate
        // requests.
        inFlight?.let { if (it.isActive) return it }
        val resp = SessionHolder.authResponse ?: return null
        val chUrl = resp.service?.chUrl?.takeIf { it.isNotBlank() } ?: return null
        val token = resp.service?.token?.takeIf { it.isNotBlank() } ?: return null
        val epg = SessionHolder.epgUrl().orEmpty()
        val def = scope.async {
            val r = ChannelRepository().loadCatalog(chUrl, epg, token)
            if (r.isSuccess) {
                val cat = r.getOrThrow()
                ChannelCatalogHolder.catalog = cat
                ChannelCatalogStore.write(chUrl, cat)
            }
            // On failure the previous catalog is left untouched and only false is returned.
            r.isSuccess
        }
        inFlight = def
        return def
    }

    suspend fun ensureLoaded(): Boolean {
        if (ChannelCatalogHolder.isFresh(FRESH_MS)) return true
        // Null means no load was started, so report whether the cached catalog is still fresh.
        val d = launchIfNeeded() ?: return ChannelCatalogHolder.isFresh(FRESH_MS)
        return d.await()
    }

    val isLoading: Boolean get() = inFlight?.isActive == true

    /** Lança o aquecimento sem bloquear. */
    fun warm() {
        launchIfNeeded()
    }
}
