/*
 * Resolves a key plus token into playable stream URLs by POSTing to a worker: live returns up to
 * three URLs, VOD returns one. resolve and resolveVod first check an in-memory TTL cache, then run
 * a blocking HttpURLConnection request on Dispatchers.IO, and they store only successful results.
 * Both fetchers send the token in the query string and the key in a JSON body, read the reply
 * through readBody, and map the HTTP status plus the worker's numeric code to an error kind. The
 * live cache is guarded by the instance monitor and the VOD cache by its own map's monitor;
 * clearCache takes both.
 */
package app.p2p

import android.os.SystemClock
import com.vellerix.GwError
import com.vellerix.GwErrorKind
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Resolve chave → URLs de stream (live) e VOD → URL (VOD) via Worker.
 *
 * POST /api/v1/play (live) e POST /api/v1/vod/play (VOD), sem seguir
 * redirects. Cache local em memória com o TTL devolvido pela Worker.
 *
 * Mapeamento de erro do worker (live):
 *  - HTTP 403 ou code -1/-11/-12 → AUTH
 *  - HTTP 404 ou code -4         → NOT_FOUND
 *  - HTTP 400 ou code -2         → BAD_KEY
 *  - restante                    → UNAVAILABLE
 *
 * Até 3 URLs devolvidas pela Worker, pela ordem recebida.
 */
class PlayUrlResolver(apiBase: String) {

    /** Sem esquema → assume https://. */
    private val baseUrl: String = run {
        // Trailing slashes are stripped so the endpoint paths appended later never produce a
        // double slash; e.g. " api.host/ " becomes "api.host".
        val raw = apiBase.trim().trimEnd('/')
        if (!raw.startsWith("http://", ignoreCase = true) &&
            !raw.startsWith("https://", ignoreCase = true)
        ) {
            "https://$raw"
        } else {
            raw
        }
    }

    /** Cache local de URLs live (TTL vindo do worker); limpa ao passar de
     *  16 entradas. */
    private val playCache = HashMap<CacheKey, TimedUrls>()

    /**
     * Entries are per key and per token hash, so the same key under another token misses the
     * cache.
     */
    private data class CacheKey(val key: String, val tokenHash: Int)

    private data class VodKeyId(val key: String, val tokenHash: Int)

    /** VOD: cache local em memória com TTL próprio. Mesma ideia do
     *  [playCache], mas para VOD. */
    private val vodCache = HashMap<VodKeyId, FetchResult.CachedUrl>()

    @Synchronized
    private fun getCached(key: CacheKey): TimedUrls? {
        val c = playCache[key] ?: return null
        // An expired entry is not removed here; it stays until overwritten or until the size cap
        // clears the map.
        if (!c.isFresh(SystemClock.elapsedRealtime())) return null
        return c
    }

    @Synchronized
    private fun putCached(key: CacheKey, value: TimedUrls) {
        // The size is checked before inserting, so the map holds at most 17 entries: at 17, the
        // next put wipes everything and leaves one.
        if (playCache.size > 16) playCache.clear()
        playCache[key] = value
    }

    /** Invalida cache local. */
    @Synchronized
    fun clearCache() {
        playCache.clear()
        // The VOD map is locked on its own monitor, matching how resolveVod accesses it.
        synchronized(vodCache) { vodCache.clear() }
    }

    /**
     * Resolve `key` via Worker.
     *  - Sucesso: ResolveOutcome.Resolved(TimedUrls) (urls[0]=primária,
     *    ordem preservada).
     *  - Erro HTTP ou code do worker → Rejected; falha de rede → NETWORK.
     *
     * `forceRefresh` ignora a cache local.
     */
    suspend fun resolve(key: String, token: String, forceRefresh: Boolean): ResolveOutcome {
        val cacheKey = CacheKey(key, token.hashCode())
        if (!forceRefresh) {
            getCached(cacheKey)?.let {
                return ResolveOutcome.Resolved(it)
            }
        }
        // Only a Resolved outcome is cached, so every rejection or network failure triggers a
        // fresh request on the next call. Two concurrent callers can both miss the cache and both
        // fetch.
        val res = withContext(Dispatchers.IO) { fetchPlayUrl(key, token) }
        if (res is ResolveOutcome.Resolved) {
            putCached(cacheKey, res.resolved)
        }
        return res
    }

    private fun fetchPlayUrl(key: String, token: String): ResolveOutcome {
        // The token is URL-encoded into the query string; the key travels only in the JSON body.
        val endpoint = "$baseUrl/api/v1/play?t=${java.net.URLEncoder.encode(token, "UTF-8")}"
        return try {
            val connection = (URL(endpoint).openConnection() as HttpURLConnection).apply {
                connectTimeout = 4_000
                readTimeout = 5_000
                requestMethod = "POST"
                doOutput = true
                useCaches = false
                // Redirects are not followed, so a 3xx reply falls through to the rejection
                // mapping as UNAVAILABLE.
                instanceFollowRedirects = false
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Accept", "application/json")
            }
            try {
                val reqBody = JSONObject()
                    .put("key", key)
                    .toString()
                connection.outputStream.use { it.write(reqBody.toByteArray(Charsets.UTF_8)) }
                val code = connection.responseCode
                val retryAfter = connection.getHeaderField("Retry-After")
                    ?.trim()?.toLongOrNull() ?: 0L
                // Only the integer-seconds form of Retry-After is parsed; a date or garbage yields
                // 0. The value is clamped to 0..30 s, e.g. "45" becomes 30000 ms.
                val retryAfterMs = retryAfter.coerceIn(0, 30) * 1_000L
                // Non-2xx replies are read from the error stream; when that is null, readBody
                // returns "" and JSON parsing fails below.
                val body = readBody(
                    if (code in 200..299) connection.inputStream
                    else connection.errorStream,
                )
                val json = runCatching { JSONObject(body) }.getOrNull()
                // A missing or unparseable body leaves workerCode at 0, so the HTTP status alone
                // decides the rejection kind; e.g. a 502 HTML page gives UNAVAILABLE.
                val workerCode = json?.optInt("code", 0) ?: 0
                // Success requires exactly HTTP 200; a 201 with code 0 still goes to the rejection
                // branch and maps to UNAVAILABLE.
                if (code == 200 && json != null && workerCode == 0) {
                    val arr = json.optJSONArray("urls")
                    val urls = ArrayList<String>(3)
                    if (arr != null) {
                        // Only the first three array slots are examined, and invalid ones are
                        // dropped rather than replaced; e.g. four entries with the first blank
                        // yield two URLs.
                        for (i in 0 until minOf(arr.length(), 3)) {
                            val u = arr.optString(i, "").trim()
                            if ((u.startsWith("http://", ignoreCase = true) ||
                                    u.startsWith("https://", ignoreCase = true)) &&
                                u.none { it.isWhitespace() }
                            ) urls.add(u)
                        }
                    }
                    // A missing ttl_seconds means 30 s; the value is clamped to 1..600 s, so 0
                    // becomes 1000 ms and 900 becomes 600000 ms.
                    val ttlMs = json.optLong("ttl_seconds", 30).coerceIn(1, 600) * 1_000L
                    if (urls.isEmpty()) {
                        // Worker devolveu ok mas sem url válida → trata como
                        // indisponível.
                        ResolveOutcome.Rejected(
                            ResolveOutcome.RejectKind.UNAVAILABLE, code, workerCode, 0,
                        )
                    } else {
                        ResolveOutcome.Resolved(
                            TimedUrls(
                                json.optLong("chid", -1),
                                urls,
                                SystemClock.elapsedRealtime(),
                                ttlMs,
                            ),
                        )
                    }
                } else {
                    // Checks run in order, so an HTTP 404 carrying worker code -1 is reported as
                    // AUTH, not NOT_FOUND.
                    val kind = when {
                        code == 403 || workerCode == -1 || workerCode == -11 || workerCode == -12 -> ResolveOutcome.RejectKind.AUTH
                        code == 404 || workerCode == -4 -> ResolveOutcome.RejectKind.NOT_FOUND
                        code == 400 || workerCode == -2 -> ResolveOutcome.RejectKind.BAD_KEY
                        else -> ResolveOutcome.RejectKind.UNAVAILABLE
                    }
                    // The clamped Retry-After delay is passed for every rejection kind, not only
                    // UNAVAILABLE.
                    ResolveOutcome.Rejected(kind, code, workerCode, retryAfterMs)
                }
            } finally {
                runCatching { connection.disconnect() }
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine stops instead of being reported as a
            // NETWORK rejection.
            throw e
        } catch (e: Throwable) {
            // Timeouts, connection errors and malformed URLs all end here with zero status, code
            // and delay.
            ResolveOutcome.Rejected(ResolveOutcome.RejectKind.NETWORK, 0, 0, 0)
        }
    }

    /**
     * VOD: POST /api/v1/vod/play com cache local em memória por chave e
     * token. O TTL vem em `ttl_seconds` na resposta.
     */
    suspend fun resolveVod(key: String, token: String): FetchResult {
        val cacheKey = VodKeyId(key, token.hashCode())
        // Cache local — só se ainda fresco.
        synchronized(vodCache) {
            // The return inside let exits resolveVod directly with the fresh cached entry; a stale
            // entry is left in place.
            vodCache[cacheKey]?.let { cached ->
                if (cached.isFresh(SystemClock.elapsedRealtime())) return cached
            }
        }
        val live = withContext(Dispatchers.IO) { fetchVodPlayUrl(key, token) }
        if (live is FetchResult.CachedUrl) {
            synchronized(vodCache) {
                // Same cap-then-clear rule as the live cache, but at 32, so up to 33 entries are
                // held.
                if (vodCache.size > 32) vodCache.clear()
                vodCache[cacheKey] = live
            }
        }
        return live
    }

    private companion object {
    }

    private fun fetchVodPlayUrl(key: String, token: String): FetchResult {
        val endpoint = "$baseUrl/api/v1/vod/play?t=${java.net.URLEncoder.encode(token, "UTF-8")}"
        return try {
            val connection = (URL(endpoint).openConnection() as HttpURLConnection).apply {
                connectTimeout = 4_000
                readTimeout = 5_000
                requestMethod = "POST"
                doOutput = true
                useCaches = false
                instanceFollowRedirects = false
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Accept", "application/json")
            }
            try {
                val reqBody = JSONObject()
                    .put("key", key)
                    .toString()
                connection.outputStream.use { it.write(reqBody.toByteArray(Charsets.UTF_8)) }
                val code = connection.responseCode
                val retryAfter = connection.getHeaderField("Retry-After")
                    ?.trim()?.toLongOrNull() ?: 0L
                // The VOD path allows up to 60 s of Retry-After, twice the live limit.
                val retryAfterMs = retryAfter.coerceIn(0, 60) * 1_000L
                val body = readBody(
                    if (code in 200..299) connection.inputStream
                    else connection.errorStream,
                )
                val json = runCatching { JSONObject(body) }.getOrNull()
                val workerCode = json?.optInt("code", 0) ?: 0
                if (code == 200 && json != null && workerCode == 0) {
                    val url = json.optString("url", "").trim()
                    val isHttps = url.startsWith("http://", ignoreCase = true) ||
                        url.startsWith("https://", ignoreCase = true)
                    // Either scheme is accepted; a missing, non-HTTP or whitespace-containing url
                    // becomes a retryable UNREACHABLE with no delay.
                    if (!isHttps || url.any { it.isWhitespace() }) {
                        FetchResult.FetchError(
                            GwError(GwErrorKind.UNREACHABLE, code.takeIf { it > 0 }, "url ilegivel"),
                            true,
                            0L,
                        )
                    } else {
                        // A missing ttl_seconds means 300 s; clamped to 1..3600 s, so 7200 becomes
                        // 3600000 ms.
                        val ttlMs = json.optLong("ttl_seconds", 300).coerceIn(1, 3600) * 1_000L
                        FetchResult.CachedUrl(
                            url,
                            ttlMs,
                            SystemClock.elapsedRealtime(),
                        )
                    }
                } else {
                    val kind = when {
                        code == 403 || workerCode == -1 || workerCode == -11 || workerCode == -12 -> GwErrorKind.AUTH
                        code == 404 || workerCode == -4 -> GwErrorKind.NOT_FOUND
                        code == 400 || workerCode == -2 -> GwErrorKind.BAD_KEY
                        // Unlike the live mapping, HTTP 429 or worker code -7 is reported as
                        // RATE_LIMITED.
                        code == 429 || workerCode == -7 -> GwErrorKind.RATE_LIMITED
                        else -> GwErrorKind.UNREACHABLE
                    }
                    // Only UNREACHABLE is flagged retryable; the Retry-After delay is kept for it
                    // and for RATE_LIMITED, and is zero otherwise.
                    val retry = kind == GwErrorKind.UNREACHABLE
                    val rateLimited = kind == GwErrorKind.RATE_LIMITED
                    // E.g. Retry-After 90 is clamped to 60000 ms, giving "retry_after=60s".
                    val message = if (rateLimited) "retry_after=${retryAfterMs / 1000}s" else "code=$workerCode"
                    FetchResult.FetchError(
                        GwError(kind, code.takeIf { it > 0 }, message),
                        retry,
                        if (retry || rateLimited) retryAfterMs else 0L,
                    )
                }
            } finally {
                runCatching { connection.disconnect() }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            FetchResult.FetchError(
                GwError(GwErrorKind.UNREACHABLE, null, "rede"),
                true,
                0L,
            )
        }
    }

    /** Lê o body até ~64 KiB. */
    private fun readBody(stream: java.io.InputStream?): String {
        // A null stream gives "", which JSONObject rejects, so the caller sees a null json.
        if (stream == null) return ""
        return stream.use { input ->
            val cap = 64 * 1024
            val baos = java.io.ByteArrayOutputStream()
            val buf = ByteArray(4096)
            var total = 0
            // The cap is checked before each read, so the total can overshoot by up to 4095 bytes;
            // the remainder of the body is left unread and the stream is closed by use.
            while (total < cap) {
                val r = input.read(buf)
                if (r < 0) break
                baos.write(buf, 0, r)
                total += r
            }
            // A body cut at the cap may end mid-character or mid-JSON, which makes the later parse
            // fail.
            baos.toString("UTF-8")
        }
    }
}
