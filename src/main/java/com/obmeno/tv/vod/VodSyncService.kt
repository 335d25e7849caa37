package com.obmeno.tv.vod

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import androidx.room.withTransaction
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.stream.JsonReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FilterInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.PushbackInputStream
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream

/**
 * Syncs the VOD catalog into the local Room database.
 *
 * [sync] streams the JSON array one element at a time via [JsonReader], so memory stays
 * flat. Each parsed [VodRawItem] is converted to [VodItemEntity] and written in batches.
 *
 * Each batch (item upsert + [VodDao.deleteSourcesFor] + [VodDao.insertSources]) runs
 * inside one [withTransaction], so an item row is never stored without its sources.
 *
 * Mutex ensures only one sync runs at a time.
 */
class VodSyncService(context: Context) {

    private val appContext = context.applicationContext
    private val gson = Gson()
    private val vodItemType: Type = VodRawItem::class.java
    private val client = OkHttpClient.Builder()
        .cache(
            Cache(
                File(context.cacheDir, "http_vod"),
                20L * 1024 * 1024,
            ),
        )
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .build()

    /**
     * Lightweight "has the remote file changed?" check via HTTP HEAD. The
     * returned signature is stable across runs while the remote file is
     * unchanged, so callers can compare with a previously persisted signature
     * and skip a full download when nothing's new.
     *
     * Returns null if the endpoint doesn't advertise Last-Modified/ETag or if
     * the request fails.
     */
    suspend fun remoteSignature(dbUrl: String, token: String): String? = withContext(Dispatchers.IO) {
        runCatching {
            val req = Request.Builder()
                .url("$dbUrl?t=$token")
                .head()
                .cacheControl(CacheControl.FORCE_NETWORK)
                .build()
            client.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return@withContext null
                // Last-Modified wins over ETag when both are present. The signature is dbUrl,
                // marker and Content-Length joined by '|', with an empty last field when the
                // length is missing. The token is not part of it.
                val marker = resp.header("Last-Modified") ?: resp.header("ETag") ?: return@withContext null
                val len = resp.header("Content-Length")
                "$dbUrl|$marker|${len ?: ""}"
            }
        }.getOrNull()
    }

    /**
     * Downloads the server-prebuilt Room database and installs it as the app's vod
     * database — an alternative to [sync] that skips the client-side parse+insert loop.
     *
     * The endpoint may serve the file raw or gzip-compressed; compression is detected
     * from the file's magic bytes. Returns success when the DB is installed and ready to
     * read.
     */
    suspend fun syncFromPrebuiltDb(dbUrl: String, token: String): Result<Unit> = syncMutex.withLock {
        withContext(Dispatchers.IO) {
            val newFile = appContext.getDatabasePath("vod_new.db")
            try {
                newFile.parentFile?.mkdirs()
                // Removing any earlier vod_new.db first means the copy below always starts from an
                // empty file.
                newFile.delete() // never reuse a half-written file from a crashed run
                val req = Request.Builder()
                    .url("$dbUrl?t=$token")
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .build()
                client.newCall(req).execute().use { resp ->
                    if (!resp.isSuccessful) {
                        return@withContext Result.failure(IllegalStateException("HTTP ${resp.message}"))
                    }
                    val body = resp.body ?: return@withContext Result.failure(IllegalStateException("corpo vazio"))
                    body.byteStream().use { raw ->
                        maybeGunzip(raw).use { input ->
                            newFile.outputStream().buffered(1 shl 16).use { out -> input.copyTo(out) }
                        }
                    }
                }

                // A file that fails validation or installation is deleted, so no rejected download
                // is left beside the live database.
                if (!isValidVodDb(newFile)) {
                    newFile.delete()
                    return@withContext Result.failure(IllegalStateException("db baixado inválido"))
                }
                if (!VodDatabase.installPrebuilt(appContext, newFile)) {
                    newFile.delete()
                    return@withContext Result.failure(IllegalStateException("troca do banco falhou (schema não bate?)"))
                }
                Log.i(TAG, "vod.db pronto instalado")
                Result.success(Unit)
            } catch (e: Exception) {
                runCatching { newFile.delete() }
                Log.e(TAG, "syncFromPrebuiltDb falhou", e)
                Result.failure(e)
            }
        }
    }

    suspend fun sync(
        vodUrl: String,
        token: String,
        onProgress: ((pct: Int) -> Unit)? = null,
    ): Result<Int> = syncMutex.withLock {
        withContext(Dispatchers.IO) {
            var processed = 0

            val batchItems = mutableListOf<VodItemEntity>()
            val batchSourceChids = mutableListOf<Int>()
            val batchSourceEntities = mutableListOf<VodSourceEntity>()

            suspend fun flushBatch() {
                if (batchItems.isEmpty()) return
                val db = getDb()
                db.withTransaction {
                    getDb().vodDao().upsertItems(batchItems)
                    // Old sources are deleted before the new ones are inserted, inside the same
                    // transaction, so a re-synced item never holds both old and new rows at once.
                    getDb().vodDao().deleteSourcesFor(batchSourceChids)
                    getDb().vodDao().insertSources(batchSourceEntities)
                }
                // processed counts only items actually written, not skipped elements.
                processed += batchItems.size
                batchItems.clear()
                batchSourceChids.clear()
                batchSourceEntities.clear()
            }

            return@withContext try {
                onProgress?.invoke(0)

                val request = Request.Builder()
                    .url("$vodUrl?t=$token")
                    .build()

                val response = client.newCall(request).execute()
                if (!response.isSuccessful) {
                    response.close()
                    return@withContext Result.failure(IllegalStateException("HTTP ${response.message}"))
                }

                val body = response.body
                    ?: return@withContext Result.failure(IllegalStateException("corpo vazio"))

                val syncStartMs = System.currentTimeMillis()

                // Progress is reported by the ProgressInputStream wrapper while reading
                val progressStream = if (onProgress != null) {
                    ProgressInputStream(body.byteStream(), onProgress)
                } else {
                    body.byteStream()
                }

                progressStream.use { stream ->
                    JsonReader(InputStreamReader(stream, Charsets.UTF_8)).use { reader ->
                        reader.beginArray()
                        while (reader.hasNext()) {
                            // An element that fails to parse yields null and produces no row, so
                            // its previous row is removed by the stale purge below.
                            val element = gson.fromJson<JsonElement>(reader, JsonElement::class.java)
                            val item = runCatching { gson.fromJson<VodRawItem>(element, vodItemType) }.getOrNull()

                            if (item != null) {
                                // Category type and id are parsed from the first tag's name, split on '|'.
                                val firstTag = item.tags?.firstOrNull()?.name?.init?.trim() ?: ""
                                if (firstTag.isNotEmpty()) {
                                    val parts = firstTag.split("|").map { it.trim() }
                                    val categoryType = parts.getOrNull(0)?.uppercase() ?: ""
                                    val categoryId = parts.getOrNull(1)?.uppercase() ?: ""

                                    if (categoryType.isNotEmpty()) {
                                        val vod = item.vod

                                        val item2 = VodItemEntity(
                                            chid = item.chid,
                                            name = item.name?.init ?: "",
                                            description = item.description ?: "",
                                            logoUrl = item.logo?.image?.let { it.big ?: it.small },
                                            category = categoryType,
                                            subgenre = categoryId,
                                            syncVersion = syncStartMs,
                                            tmdbId = vod?.tmdbId,
                                            year = vod?.year,
                                            rating = vod?.rating,
                                            genre = vod?.genre,
                                            cast = vod?.cast,
                                            director = vod?.director,
                                            releaseDate = vod?.releaseDate,
                                            backdropUrl = unwrapJsonArrayUrl(vod?.backdropUrl),
                                            trailerUrl = unwrapJsonArrayUrl(vod?.trailerUrl),
                                            numberOfSeasons = vod?.numberOfSeasons,
                                            numberOfEpisodes = vod?.numberOfEpisodes,
                                            seriesStatus = vod?.seriesStatus,
                                            titleLogoUrl = unwrapJsonArrayUrl(vod?.titleLogoUrl),
                                            runtime = vod?.runtime,
                                            contentRating = vod?.contentRating,
                                        )
                                        batchItems.add(item2)

                                        // The chid is recorded even when the item has no usable
                                        // sources, so deleteSourcesFor still clears its old source
                                        // rows and the item ends up with none.
                                        batchSourceChids.add(item.chid)

                                        item.sources.orEmpty().forEach { src ->
                                            val address = src.address ?: return@forEach
                                            batchSourceEntities.add(
                                                VodSourceEntity(
                                                    id = src.id,
                                                    forCh = item.chid,
                                                    address = address,
                                                    subTitle = src.subTitle,
                                                    epName = src.epName,
                                                    epOverview = src.epOverview,
                                                    epStillUrl = src.epStillUrl,
                                                    epAirDate = src.epAirDate,
                                                ),
                                            )
                                        }

                                        // Each transaction holds at most BATCH_SIZE items plus all
                                        // of their sources.
                                        if (batchItems.size >= BATCH_SIZE) {
                                            flushBatch()
                                        }
                                    }
                                }
                            }
                        }

                        // Writes the final batch of fewer than BATCH_SIZE items. Batches already
                        // flushed stay committed even if a later step throws.
                        flushBatch() // flush remainder
                        reader.endArray()
                    }
                }
                response.close()

                // Purge items that didn't appear in this sync.
                getDb().vodDao().deleteStaleItems(syncStartMs)

                onProgress?.invoke(100)
                Log.i(TAG, "sync concluído: $processed itens")
                Result.success(processed)
            } catch (e: Exception) {
                Log.e(TAG, "sync falhou", e)
                Result.failure(e)
            }
        }
    }

    private fun getDb(): VodDatabase =
        VodDatabase.getInstance(appContext)

    companion object {
        private const val TAG = "VodSyncService"
        private const val BATCH_SIZE = 300
        // Held in the companion object, so sync and syncFromPrebuiltDb wait for each other across
        // every instance of this service, not just one. Mutex is not reentrant, so neither method
        // may call the other while holding it.
        private val syncMutex = Mutex()

        // Estimated download size for progress reporting. Progress is best-effort
        // (0–99% while streaming, then 100 at completion).
        private const val ESTIMATED_TOTAL_BYTES = 140L * 1024 * 1024
    }

    /**
     * Sniff the stream's first two bytes and, if they are the gzip magic, wrap it with
     * GZIPInputStream so the plain database gets written to disk.
     */
    private fun maybeGunzip(stream: InputStream): InputStream {
        val pb = PushbackInputStream(stream, 2)
        val b0 = pb.read()
        val b1 = pb.read()
        // b1 is pushed back before b0 so the next reads return them in their original order. On an
        // empty stream both reads are -1, nothing is unread and the stream is returned unwrapped.
        if (b1 != -1) pb.unread(b1)
        if (b0 != -1) pb.unread(b0)
        return if (b0 == 0x1f && b1 == 0x8b) GZIPInputStream(pb) else pb
    }

    /**
     * Returns true if [file] is a usable Room VOD database: it opens, has a
     * non-empty vod_items table, and Room's master table has an identity hash row.
     */
    private fun isValidVodDb(file: File): Boolean = try {
        // Any failure to open or query, such as a missing vod_items or room_master_table, counts
        // as invalid through the catch below.
        SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            val itemCount = db.rawQuery("SELECT count(*) FROM vod_items", null).use { c ->
                if (c.moveToFirst()) c.getInt(0) else 0
            }
            val hasIdentity = db.rawQuery("SELECT identity_hash FROM room_master_table LIMIT 1", null)
                .use { it.moveToFirst() }
            itemCount > 0 && hasIdentity
        }
    } catch (_: Exception) {
        false
    }

    /**
     * Unwraps a URL that may arrive as a JSON array string such as `["url1", "url2"]`:
     * extracts the first quoted value. Returns null for `[]` or unparseable input;
     * returns the trimmed input unchanged if it doesn't look like an array.
     */
    private fun unwrapJsonArrayUrl(raw: String?): String? {
        val s = raw?.trim()
        if (s.isNullOrEmpty()) return s
        if (!s.contains("[")) return s
        // Examples: ["a","b"] gives "a". [] and [ ] give null. " x " gives "x". A blank or null
        // input is returned as is after trimming.
        return JSON_STRING_REGEX.find(s)?.groupValues?.get(1)?.takeIf { it.isNotBlank() }
    }

    private val JSON_STRING_REGEX = Regex("\"([^\"]+)\"")

    /** Wraps an InputStream to report read progress as a percentage via [onProgress]. */
    private class ProgressInputStream(
        inner: InputStream,
        private val onProgress: (pct: Int) -> Unit,
    ) : FilterInputStream(inner) {
        private var totalRead = 0L
        private var lastPct = -1

        override fun read(): Int {
            val b = super.read()
            if (b >= 0) { totalRead++; report() }
            return b
        }

        override fun read(b: ByteArray, off: Int, len: Int): Int {
            val n = super.read(b, off, len)
            if (n > 0) { totalRead += n; report() }
            return n
        }

        private fun report() {
            // Example: 70 MiB read gives 70 * 100 / 140 = 50. Reads past the estimate stay at 99,
            // and 100 is sent only by sync after success. The multiplication is done in Long.
            val pct = (totalRead * 100 / ESTIMATED_TOTAL_BYTES).toInt().coerceIn(0, 99)
            // The callback fires only when the whole percentage changes, and it runs on the
            // reading (IO) thread.
            if (pct != lastPct) {
                lastPct = pct
                onProgress(pct)
            }
        }
    }
}
