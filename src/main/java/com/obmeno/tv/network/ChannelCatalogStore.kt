package com.obmeno.tv.network

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import android.content.Context
import android.util.Log

import java.io.File
import java.net.URI
import java.security.MessageDigest
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Cache em disco do catálogo de canais + EPG: um arquivo gzip em `filesDir`, JSON via Gson, gravado de forma
 * assíncrona e ligado à sessão atual (chave = SHA-256 do path+query da URL [chUrl]).
 *
 * - O blob inteiro vale até [MAX_AGE_MS].
 * - Tolerante a blob ilegível/corrompido: descarta e devolve null (nunca quebra a lista).
 *
 * O EPG é gravado como [CachedProgram] em vez de [EpgProgram].
 */
object ChannelCatalogStore {

    private const val FILE_NAME = "channel_catalog.json.gz"
    /**
     * The limit is 12 * 3,600,000 = 43,200,000 ms. A blob saved exactly that long ago is still
     * accepted, because the check uses a strict greater-than.
     */
    private const val MAX_AGE_MS = 12 * 60 * 60_000L // 12 h — acima disso o cache é ignorado.
    private const val BUFFER = 64 * 1024
    private const val TAG = "ChannelCatalogStore"

    /**
     * This is null until init runs, and write silently does nothing while it is null. It is marked
     * Volatile because write can run on any thread.
     */
    @Volatile private var appContext: Context? = null
    /**
     * With SupervisorJob, one failed write does not cancel the scope, so later writes still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val gson = Gson()

    /** Cópia em disco de um [EpgProgram]; os nomes dos campos são as chaves do JSON. */
    private class CachedProgram(
        val id: String?,
        val name: String?,
        val t: Long,
        val e: Long,
        val p: String?
    )

    /** Blob em disco: catálogo + EPG ligados à identidade da sessão. */
    private class Blob(
        val savedAtMs: Long,
        val key: String,
        val channels: List<Channel>,
        val tagGroups: List<ChannelGroupInfo>,
        val variantsByChid: Map<Int, List<ChannelVariant>>,
        val epg: Map<Int, List<CachedProgram>>
    )

    /** Guarda o Context da Application. */
    fun init(context: Context) {
        // Only the application context is kept, so this singleton never holds on to an Activity.
        appContext = context.applicationContext
    }

    private fun file(context: Context): File = File(context.filesDir, FILE_NAME)

    /** SHA-256 (em hex) da identidade da URL ([identityOf]). */
    private fun keyOf(chUrl: String): String =
        MessageDigest.getInstance("SHA-256").digest(identityOf(chUrl).toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }

    /** Identidade da URL: PATH+query crus; se vazios ou a URL for inválida, a própria URL sem espaços nas pontas. */
    private fun identityOf(chUrl: String): String {
        val uri = runCatching { URI(chUrl.trim()) }.getOrNull() ?: return chUrl.trim()
        val pathAndQuery = (uri.rawPath ?: "") + (uri.rawQuery?.let { "?$it" } ?: "")
        // A bare "/" (length 1) or an empty path falls back to the trimmed URL.
        return pathAndQuery.takeIf { it.length > 1 } ?: chUrl.trim()
    }

    /**
     * Lê o cache em disco (decompressão + parse).
     * Devolve null se não houver blob, se o blob for de OUTRA sessão ([key] <> assinatura atual), se estiver velho
     * demais, se não tiver canais ou se for ilegível/corrompido.
     */
    fun read(context: Context, chUrl: String): ChannelCatalog? {
        return try {
            val f = file(context)
            if (!f.exists()) return null
            val type = object : TypeToken<Blob>() {}.type
            val blob: Blob = f.inputStream().use { input ->
                input.buffered(BUFFER)
                    .let { GZIPInputStream(it) }
                    .bufferedReader(Charsets.UTF_8)
                    .use { gson.fromJson<Blob>(it, type) }
            } ?: return null
            if (blob.key != keyOf(chUrl)) return null
            if (System.currentTimeMillis() - blob.savedAtMs > MAX_AGE_MS) return null
            // An empty channel list is treated as a miss, never as a valid empty catalog.
            if (blob.channels.isEmpty()) return null
            ChannelCatalog(
                channels = blob.channels,
                epgByChannel = blob.epg.mapValues { (_, programs) ->
                    programs.map { EpgProgram(it.id, it.name, it.t, it.e, it.p) }
                },
                tagGroups = blob.tagGroups,
                variantsByChid = blob.variantsByChid
            )
        } catch (t: Throwable) {
            // Blob ilegível (versão incompatível, corrompido, etc.) → ignora e devolve null.
            Log.w(TAG, "cache do catálogo ilegível (ignorado)", t)
            null
        }
    }

    /**
     * Grava (async, fire and forget) o catálogo+EPG, ligado à identidade [chUrl]. Programas sem início ou fim
     * não são gravados. Falhas de escrita são só logadas.
     */
    fun write(chUrl: String, catalog: ChannelCatalog) {
        val context = appContext ?: return
        scope.launch {
            runCatching {
                // Programs missing a start or end time are dropped, and channels left with no
                // programs get no EPG entry.
                val epg = HashMap<Int, List<CachedProgram>>(catalog.epgByChannel.size)
                for ((chid, p) in catalog.epgByChannel) {
                    val cached = p.mapNotNull { prog ->
                        CachedProgram(prog.id, prog.name, prog.time ?: return@mapNotNull null, prog.endTime ?: return@mapNotNull null, prog.playbackUrl)
                    }
                    if (cached.isNotEmpty()) epg[chid] = cached
                }
                val blob = Blob(
                    savedAtMs = System.currentTimeMillis(),
                    key = keyOf(chUrl),
                    channels = catalog.channels,
                    tagGroups = catalog.tagGroups,
                    variantsByChid = catalog.variantsByChid,
                    epg = epg
                )
                val dst = file(context)
                // Writing to a temp file and then renaming means a reader never sees a partially
                // written gzip.
                synchronized(this@ChannelCatalogStore) {
                    val tmp = File(dst.parentFile, "$FILE_NAME.tmp")
                    tmp.outputStream().buffered(BUFFER)
                        .let { GZIPOutputStream(it) }
                        .bufferedWriter(Charsets.UTF_8)
                        .use { gson.toJson(blob, it) }
                    if (!tmp.renameTo(dst)) { // rename atômico; cai no copy+delete em FS que não suportam
                        tmp.copyTo(dst, overwrite = true)
                        tmp.delete()
                    }
                }
            }.onFailure { Log.w(TAG, "não gravou o cache do catálogo (ignorado)", it) }
        }
    }
}
