package com.obmeno.tv.vod

import com.obmeno.tv.network.BackendSetting
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.ConcurrentHashMap

/**
 * Knows whether a TMDB id has a trailer on the trailer server.
 *
 * One `HEAD` per id on the trailer service; the reply is cached for the process lifetime.
 */
object TrailerAvailability {

    private const val TRAILER_BASE = "https://trailer.streaming.example/trailer/"

    /** Own client with a dispatcher that allows many parallel checks. */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .dispatcher(Dispatcher().apply {
                maxRequests = 64
                maxRequestsPerHost = 16
            })
            .build()
    }

    private val cache = ConcurrentHashMap<Int, Boolean>()

    suspend fun has(tmdbId: Int?): Boolean {
        // A null TMDB id means no trailer, and no request is made.
        if (tmdbId == null) return false
        cache[tmdbId]?.let { return it }

        // The blocking execute() runs on the IO dispatcher. Any exception, such as a network
        // error, counts as no trailer.
        val ok = withContext(Dispatchers.IO) {
            runCatching {
                client.newCall(
                    Request.Builder()
                        .url(trailerUrl(tmdbId))
                        .head()
                        .build()
                ).execute().use { it.isSuccessful }
            }.getOrDefault(false)
        }
        // Negative replies and failures are cached too, so they are not retried in this process.
        cache[tmdbId] = ok
        return ok
    }

    fun trailerUrl(tmdbId: Int): String =
        BackendSetting.url("$TRAILER_BASE$tmdbId.mp4", "trailer")
}
