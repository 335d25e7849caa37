/*
 * Runs at most one VOD catalog sync at a time and exposes whether one is running. requestSync,
 * requestFromSession and refreshBlocking check their inputs, then go through startIfNeeded, which
 * either reuses the active Deferred or starts refresh through launchInFlight; launchInFlight
 * raises the syncing flag for the life of the job. forceInstall waits for any active job, then
 * registers its own prebuilt-database install as the in-flight job. The installed signature and
 * cache version are kept in SharedPreferences and decide whether refresh reinstalls.
 */
package com.obmeno.tv.vod

import android.content.Context
import com.obmeno.tv.network.SessionHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Flag d’install/actualización de la base de datos VOD en curso.
 */
object VodSyncCoordinator {
    private val _syncing = MutableStateFlow(false)
    val syncing: StateFlow<Boolean> = _syncing
    /**
     * SupervisorJob keeps one failed sync from cancelling the scope, so later syncs can still
     * launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    @Volatile
    private var inFlight: Deferred<Boolean>? = null

    /**
     * Uses the prebuilt database when there is no local catalog, the cache version changed or the
     * server signature differs, and otherwise returns true at once; the vodUrl path is reached
     * only without a vodDbUrl or when a prebuilt install fails with no catalog present.
     */
    suspend fun refresh(
        context: Context,
        vodUrl: String?,
        token: String?,
        vodDbUrl: String?,
        cacheVersion: String?,
    ): Boolean {
        val repo = VodRepository(context)
        val hadLocalCatalog = repo.hasCatalog()

        if (!vodDbUrl.isNullOrBlank()) {
            val cacheVersionChanged = versionChanged(context, cacheVersion)
            val signature = repo.remoteVodDbSignature(vodDbUrl, token.orEmpty())
            // A null signature counts as unchanged, so an unreachable signature endpoint alone
            // never forces a reinstall.
            val serverChanged = signature != null && signature != installedSig(context)

            if (!hadLocalCatalog || cacheVersionChanged || serverChanged) {
                val prebuilt = repo.syncFromPrebuiltDb(vodDbUrl, token.orEmpty())
                if (prebuilt.isSuccess) {
                    // Without a server signature the URL is stored instead, which then differs
                    // from any later real signature and triggers one reinstall.
                    markInstalled(context, signature ?: vodDbUrl, cacheVersion)
                    return true
                }
                // A failed install keeps the existing catalog and skips the vodUrl fallback.
                if (hadLocalCatalog) return true
            } else {
                // Sin cambios de versión ni de firma: el catálogo local sigue vigente.
                return true
            }
        }

        if (vodUrl.isNullOrBlank()) {
            return repo.hasCatalog()
        }
        val enrichment = repo.ensureSynced(vodUrl, token.orEmpty())
        // Still true after a failed enrichment if any catalog is stored.
        return enrichment.isSuccess || repo.hasCatalog()
    }

    @Synchronized
    private fun startIfNeeded(
        appContext: Context,
        vodUrl: String?,
        token: String?,
        vodDbUrl: String?,
        cacheVersion: String?,
    ): Deferred<Boolean> {
        // The check and the launch run under one lock, so two concurrent callers share a single
        // job.
        val current = inFlight
        if (current != null && current.isActive) return current

        return launchInFlight {
            val ok = refresh(appContext, vodUrl, token, vodDbUrl, cacheVersion)
            if (ok) {
                // Images are warmed only after a successful sync.
                ImageWarmer.warm(appContext)
            }
            ok
        }
    }

    /**
     * Starts [work] as the in-flight sync, with the syncing flag set while it runs. Callers hold
     * this object's lock.
     */
    private fun launchInFlight(work: suspend () -> Boolean): Deferred<Boolean> {
        // Set before the job starts, and cleared in finally, so it also drops on failure or
        // cancellation.
        _syncing.value = true
        val job = scope.async {
            try {
                work()
            } finally {
                _syncing.value = false
            }
        }
        inFlight = job
        return job
    }

    suspend fun forceInstall(
        context: Context,
        vodDbUrl: String,
        token: String?,
        cacheVersion: String?,
    ): Boolean {
        val appContext = context.applicationContext
        // This path waits for a sync started by requestSync and registers itself as inFlight,
        // so the two never run at the same time.
        var job: Deferred<Boolean>? = null
        // Each pass either waits for another caller's job and retries, or launches its own job and
        // ends the loop.
        while (job == null) {
            val running = synchronized(this) {
                val current = inFlight
                if (current != null && current.isActive) {
                    current
                } else {
                    job = launchInFlight {
                        val repo = VodRepository(appContext)
                        val signature = repo.remoteVodDbSignature(vodDbUrl, token.orEmpty())
                        val result = repo.syncFromPrebuiltDb(vodDbUrl, token.orEmpty())
                        val ok = result.isSuccess
                        if (ok) markInstalled(appContext, signature ?: vodDbUrl, cacheVersion)
                        ok
                    }
                    null
                }
            }
            // The wait happens after the lock is released, so other callers are not blocked
            // meanwhile.
            running?.join()
        }
        // Skips the version and signature checks and the vodUrl fallback.
        return job!!.await()
    }

    /** Inicia (o reutiliza) la sincronización y espera hasta terminar. */
    suspend fun refreshBlocking(
        context: Context,
        vodUrl: String?,
        token: String?,
        vodDbUrl: String?,
        cacheVersion: String?,
    ): Boolean {
        // Returns false without launching anything when there is no token or no source URL.
        if (token.isNullOrBlank() || (vodDbUrl.isNullOrBlank() && vodUrl.isNullOrBlank())) {
            return false
        }
        return startIfNeeded(context.applicationContext, vodUrl, token, vodDbUrl, cacheVersion).await()
    }

    private fun installedSig(context: Context): String? =
        prefs(context).getString(KEY_DB_SIG, null)

    private fun markInstalled(context: Context, signature: String?, cacheVersion: String?) {
        prefs(context).edit().apply {
            putString(KEY_DB_SIG, signature)
            // A blank cacheVersion leaves the previously saved version in place.
            if (!cacheVersion.isNullOrBlank()) putString(KEY_CACHE_VERSION, cacheVersion)
        }.apply()
    }

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun versionChanged(context: Context, cacheVersion: String?): Boolean {
        if (cacheVersion.isNullOrBlank()) return false
        // With no saved version the first run counts as unchanged; for example saved "3" and
        // incoming "4" returns true, while saved null returns false.
        val saved = prefs(context).getString(KEY_CACHE_VERSION, null) ?: return false
        return saved != cacheVersion
    }

    /**
     * Missing session or config values become null, and requestSync then returns early.
     */
    fun requestFromSession(context: Context) {
        val auth = SessionHolder.authResponse?.service
        val config = SessionHolder.config
        requestSync(
            context = context,
            vodUrl = auth?.vodUrl,
            token = auth?.token,
            vodDbUrl = config?.vodDbUrl,
            cacheVersion = config?.vodCacheVersion,
        )
    }

    fun requestSync(
        context: Context,
        vodUrl: String?,
        token: String?,
        vodDbUrl: String? = null,
        cacheVersion: String? = null,
    ) {
        if (token.isNullOrBlank() || (vodDbUrl.isNullOrBlank() && vodUrl.isNullOrBlank())) return
        // The returned Deferred is not awaited; progress is visible only through syncing.
        startIfNeeded(context.applicationContext, vodUrl, token, vodDbUrl, cacheVersion)
    }

    private const val PREFS = "vod_sync"
    private const val KEY_DB_SIG = "installed_db_sig"
    private const val KEY_CACHE_VERSION = "vod_cache_version"
}
