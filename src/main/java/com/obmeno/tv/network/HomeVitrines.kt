package com.obmeno.tv.network

import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.Request
import android.content.Context
import android.util.Log
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Vitrines da tela inicial (Séries / Filmes / Desenhos são listas de `chid`) publicadas como um snapshot
 * JSON. Este objeto baixa o JSON, guarda uma cópia no disco (para funcionar offline) e entrega os `chid`
 * de cada seção.
 *
 * Falha silenciosa em tudo: qualquer erro é engolido.
 */
internal object HomeVitrines {

    private const val TAG = "HomeVitrines"
    private const val FILE_NAME = "home_vitrines.json"

    /** Versão do formato aceito. */
    private const val VERSION_SUPPORTED = 1

    private val gson = Gson()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    internal class Card(val chid: Int?)

    internal class Payload(
        val v: Int?,
        val generatedAt: Long?,
        val movies: List<Card>?,
        val series: List<Card>?,
        val kids: List<Card>?
    )

    // Cliente com failover de gateway.
    internal val http: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(6, TimeUnit.SECONDS)
        .readTimeout(8, TimeUnit.SECONDS)
        .withGatewayFailover()
        .build()

    // Em memória + cópia em disco (offline).
    @Volatile internal var payload: Payload? = null
    @Volatile private var diskLoaded = false

    internal fun file(context: Context): File =
        File(context.applicationContext.filesDir, FILE_NAME)

    internal fun loadFromDisk(context: Context) {
        if (diskLoaded) return
        // The flag is set before the read, so a missing or unreadable file is tried only once per
        // process. Later calls never read the disk again.
        diskLoaded = true
        runCatching {
            val f = file(context)
            // This only fills an empty payload, so a snapshot already fetched from the network is
            // never replaced by the older disk copy.
            if (f.exists()) parse(f.readText())?.let { if (payload == null) payload = it }
        }
    }

    internal fun parse(json: String): Payload? {
        val p = runCatching { gson.fromJson(json, Payload::class.java) }.getOrNull() ?: return null
        // A missing `v`, or any value other than 1, is treated like malformed JSON and yields
        // null.
        return p.takeIf { it.v == VERSION_SUPPORTED }
    }

    /** chids de uma seção (movies/series/kids), na ordem do snapshot e sem repetição; vazio se ausente/inválido. */
    fun chids(context: Context, kind: String): List<Int> {
        if (payload == null) loadFromDisk(context.applicationContext)
        val cards = when (kind) {
            "movies" -> payload?.movies
            "series" -> payload?.series
            "kids" -> payload?.kids
            else -> null
        }
        // Null chids are dropped and repeats keep their first position. For example, 5, null, 3, 5
        // gives [5, 3]. An unknown kind gives an empty list.
        return cards.orEmpty().mapNotNull { it.chid }.distinct()
    }

    /**
     * Baixa o snapshot em segundo plano (só URL https) e guarda em memória e no disco para o próximo uso.
     */
    fun prefetch(context: Context) {
        val app = context.applicationContext
        scope.launch {
            loadFromDisk(app) // garante cobertura offline antes de qualquer rede
            val url = SessionHolder.config?.homeVitrinesUrl?.trim().orEmpty()
            // An empty or non-https URL ends here without any network call, and the disk copy
            // stays in use.
            if (!url.startsWith("https://", ignoreCase = true)) return@launch
            runCatching {
                val body = http.newCall(Request.Builder().url(BackendSetting.url(url, "gw")).build()).execute().use { resp ->
                    if (!resp.isSuccessful) return@launch
                    resp.body?.string()
                } ?: return@launch
                val parsed = parse(body) ?: return@launch
                // Só persiste um payload com alguma seção não vazia.
                val hasContent = !parsed.movies.isNullOrEmpty() ||
                    !parsed.series.isNullOrEmpty() || !parsed.kids.isNullOrEmpty()
                if (!hasContent) return@launch
                // Memory is updated before the disk write, so a failed write still leaves the new
                // snapshot in use for this session.
                payload = parsed
                val f = file(app)
                // The body goes to a temp file first, so a half-written file never replaces the
                // last good copy. If the rename fails, the temp file is copied over and then
                // deleted.
                synchronized(this@HomeVitrines) {
                    val tmp = File(f.parentFile, "$FILE_NAME.tmp")
                    tmp.writeText(body)
                    if (!tmp.renameTo(f)) { tmp.copyTo(f, overwrite = true); tmp.delete() }
                }
            }.onFailure { Log.w(TAG, "vitrines da Home não atualizaram (ignorado)", it) }
        }
    }
}
