/*
 * Detects when the current API server stops answering and moves the session to the alternate
 * server. recover holds a mutex and throttles repeated calls, then probes the current API, asks
 * the Gateway for a fresh config and finally tries the swapped config. When it switches, it starts
 * a background session renewal. adopt marks the abandoned API for ten minutes, and during that
 * time adjust steers incoming configs away from it. withAuth runs an auth call and retries it once
 * on the swapped config when serverDown classifies the error as an outage.
 */
package com.obmeno.tv.network

import android.content.Context
import android.os.SystemClock
import android.util.Log
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import okhttp3.Request
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient

/** Detecta servidor fora (com failover p/ o outro) + concilia o Gateway x a API. */
object ServerFailover {

    enum class Outcome { SWITCHED, ALIVE, NONE_ALIVE, UNAVAILABLE }

    private const val TAG = "ServerFailover"
    private const val PROBE_TIMEOUT_MS = 3500L
    private const val MIN_GAP_MS = 6_000L
    /**
     * 10 × 60,000 = 600,000 ms, so adjust keeps avoiding an adopted-away API for ten minutes.
     */
    private const val DEAD_STICKY_MS = 10 * 60_000L

    private val lock = Mutex()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile private var deadApi: String? = null
    @Volatile private var deadUntil = 0L

    /**
     * These two fields are read and written only inside lock, so they are not volatile.
     */
    private var lastRunAt = 0L
    private var lastOutcome = Outcome.ALIVE

    // Cliente de sondagem: sem o RetryInterceptor, sem conexões ociosas e com timeouts curtos.
    private val probeClient: OkHttpClient by lazy {
        // Without the retry interceptor, a dead server fails within the probe timeout. With zero
        // idle connections, each probe opens a new socket instead of reusing a stale one.
        HttpClients.INSTANCE.shared().newBuilder()
            .apply { interceptors().removeAll { it is RetryInterceptor } }
            .connectionPool(ConnectionPool(0, 1L, TimeUnit.SECONDS))
            .connectTimeout(PROBE_TIMEOUT_MS, TimeUnit.MILLISECONDS)
            .readTimeout(PROBE_TIMEOUT_MS, TimeUnit.MILLISECONDS)
            .callTimeout(PROBE_TIMEOUT_MS + 1_000, TimeUnit.MILLISECONDS)
            .build()
    }

    suspend fun recover(context: Context, repository: AuthRepository): Outcome =
        lock.withLock {
            val now = SystemClock.elapsedRealtime()
            // lastRunAt of 0 means recover has never run. A call 4 s after the previous run
            // returns the cached outcome without probing, since 4,000 < 6,000.
            if (lastRunAt != 0L && now - lastRunAt < MIN_GAP_MS) return lastOutcome
            val result = try {
                evaluate(context.applicationContext, repository)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w(TAG, "avaliação falhou: ${e.javaClass.simpleName}")
                Outcome.UNAVAILABLE
            }
            // The timestamp is taken after evaluation, so the 6 s gap counts from when the
            // previous run ended.
            lastRunAt = SystemClock.elapsedRealtime()
            lastOutcome = result
            result
        }

    private suspend fun evaluate(context: Context, repository: AuthRepository): Outcome {
        var current = SessionHolder.config ?: return Outcome.UNAVAILABLE

        if (alive(current.apiDomain)) return Outcome.ALIVE

        Log.w(TAG, "a API atual não responde — procurando o outro servidor")
        val staleApi = current.apiDomain
        val refresh = repository.refreshGatewayConfig()
        if (refresh.isSuccess) {
            current = SessionHolder.config ?: current
            // The switch only counts if the Gateway now names a different host that also answers.
            // This path does not call adopt, so no sticky dead mark is set.
            if (!current.apiDomain.equals(staleApi, ignoreCase = true) &&
                alive(current.apiDomain)
            ) {
                Log.w(TAG, "o Gateway já indica outro servidor — adotado (failover_servidor)")
                renewSession(context, repository)
                return Outcome.SWITCHED
            }
        }

        // A null swapped config means there is no alternate server to try.
        val swapped = current.swapped() ?: return Outcome.NONE_ALIVE
        if (!alive(swapped.apiDomain)) {
            Log.w(TAG, "o servidor reserva também não responde (failover_sem_servidor)")
            return Outcome.NONE_ALIVE
        }
        adopt(swapped, current.apiDomain)
        Log.w(TAG, "trocou para o servidor reserva (failover_servidor)")
        renewSession(context, repository)
        return Outcome.SWITCHED
    }

    suspend fun alive(host: String): Boolean = withContext(Dispatchers.IO) {
        val h = host.trim()
        if (h.isEmpty()) return@withContext false
        val base = if (h.startsWith("http://", true) || h.startsWith("https://", true)) {
            h.trimEnd('/')
        } else {
            "https://$h"
        }
        val url = BackendSetting.url("$base/", "gw")
        try {
            // Any status from 100 to 499 proves the server answered. Only a 5xx response or an
            // exception counts as down.
            probeClient.newCall(Request.Builder().url(url).get().build()).execute().use { resp ->
                resp.code in 100..499
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            false
        }
    }

    suspend fun <T> withAuth(config: GatewayConfig, block: suspend (GatewayConfig) -> T): T {
        val cfg = adjust(config)
        try {
            return block(cfg)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Errors that do not look like an outage, such as 4xx responses, propagate unchanged.
            if (!serverDown(e)) throw e
            val swapped = cfg.swapped() ?: throw e
            Log.w(TAG, "auth principal fora (${e.javaClass.simpleName}) — tentando o reserva")
            val result = try {
                block(swapped)
            } catch (cancel: CancellationException) {
                throw cancel
            } catch (retryError: Exception) {
                // If the retry also fails, the original error is thrown and the retry's error is
                // discarded.
                throw e
            }
            // The alternate config is adopted only after the retried block succeeds.
            adopt(swapped, cfg.apiDomain)
            Log.w(TAG, "login pelo servidor reserva — adotado")
            return result
        }
    }

    @Synchronized
    private fun adopt(config: GatewayConfig, deadApi: String) {
        SessionHolder.config = config
        this.deadApi = deadApi
        deadUntil = SystemClock.elapsedRealtime() + DEAD_STICKY_MS
    }

    private fun renewSession(context: Context, repository: AuthRepository) {
        // This is fire-and-forget: recover returns before renewal finishes, and runCatching
        // swallows any failure.
        scope.launch {
            runCatching {
                val user = SessionPreferences.username(context)
                val pass = SessionPreferences.password(context)
                repository.ensureSession(user, pass, true)
            }
        }
    }

    @Synchronized
    fun adjust(cfg: GatewayConfig): GatewayConfig {
        val dead = deadApi ?: return cfg
        // Once the sticky window expires, the mark is cleared so the config passes through
        // unchanged.
        if (SystemClock.elapsedRealtime() >= deadUntil) {
            deadApi = null
            return cfg
        }
        return if (cfg.apiDomain.equals(dead, ignoreCase = true)) cfg.swapped() ?: cfg else cfg
    }

    /**
     * Walks at most six throwables of the cause chain, starting with e and stopping at a
     * self-referencing cause. A wrapper around an IOException gives true, HTTP 503 gives true and
     * HTTP 404 gives false.
     */
    fun serverDown(e: Throwable): Boolean = generateSequence(e) {
        it.cause?.takeIf { c -> c !== it }
    }.take(6).any {
        it is IOException || (it is HttpException && it.code() >= 500)
    }
}
