package com.obmeno.tv.network

import okhttp3.OkHttpClient
import okhttp3.Request
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import coil.request.CachePolicy
import coil.request.ImageRequest
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Imagens da tela de carregamento (splash) vindas da config remota (várias URLs separadas por vírgula,
 * ponto e vírgula ou quebra de linha); uma das já presentes no cache de disco é escolhida ao acaso por
 * abertura do app.
 *
 * Em segundo plano, [sync]:
 *  - guarda a lista atual pra próxima abertura;
 *  - tira do cache de disco as URLs que saíram da lista;
 *  - baixa as novas e re-baixa as que mudaram no servidor.
 *
 * A assinatura do servidor é formada por ETag/Last-Modified/Content-Length.
 *
 * Falha silenciosa em tudo: rede ruim, URL inválida ou resposta degenerada leva a nada.
 */
internal object LoadingScreenImages {

    private const val TAG = "LoadingImages"
    private const val PREFS = "loading_screen_images"
    private const val KEY_URLS = "urls"
    /**
     * Each URL's signature is stored under this prefix plus the URL, so dropping one URL removes
     * only its own entry.
     */
    private const val SIG_PREFIX = "sig:"

    /** Qual URL o splash usa nesta abertura — uma vez decidida, sempre a mesma. */
    @Volatile private var picked: String? = null

    // Cliente com failover de gateway.
    private val http: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(6, TimeUnit.SECONDS)
        .readTimeout(8, TimeUnit.SECONDS)
        .withGatewayFailover()
        .build()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    internal fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Lista "url,url2" → URLs limpas e válidas (http/https), na ordem e sem repetição; vazio se nenhuma. */
    fun parse(raw: String?): List<String> =
        (raw ?: "").split(",", "\n", ";")
            .map { it.trim() }
            .filter { it.startsWith("http", ignoreCase = true) }
            .distinct()

    /** URLs da config atual; se não houver nenhuma, a lista salva. */
    fun current(context: Context): List<String> {
        val list = parse(SessionHolder.config?.loadingScreenImages)
        // The saved list is the fallback while the config has no URLs, so the splash can still
        // show a cached image.
        return if (list.isEmpty()) saved(context) else list
    }

    /** A escolha da abertura atual: a já decidida, senão uma URL em cache da lista atual (ordem embaralhada), senão null. */
    fun pick(context: Context): String? {
        // Once a URL is picked, it stays for the whole process, even if the list changes.
        picked?.let { return it }
        // Shuffling before taking the first cached URL makes the choice random among the cached
        // ones only.
        val chosen = firstCached(context, current(context).shuffled())
        if (chosen != null) picked = chosen   // se nada estiver em disco, não "decide" — a próxima chamada tenta de novo
        return chosen
    }

    /** Primeira URL da lista já presente no disco do Coil (ordem da lista), senão null. */
    fun firstCached(context: Context, urls: List<String>): String? {
        val cache = coil.Coil.imageLoader(context.applicationContext).diskCache ?: return null
        for (url in urls) {
            // The returned object is closed at once, since only its presence matters. Any
            // exception counts as not cached.
            if (runCatching { cache.openSnapshot(url)?.use { true } == true }.getOrDefault(false)) return url
        }
        return null
    }

    /** A lista de URLs da busca mais recente (preferência gravada por sync), vazia se nunca houve. */
    fun saved(context: Context): List<String> =
        parse(prefs(context).getString(KEY_URLS, null))

    /**
     * "url,url2" → em 2º plano atualiza em silêncio: salva a nova lista, descarta do disco as URLs que saíram,
     * baixa as novas e re-baixa as trocadas no servidor.
     */
    fun sync(context: Context, raw: String?) {
        val urls = parse(raw)
        // An empty list returns early, so the saved list and cached images stay as they were.
        if (urls.isEmpty()) return
        val app = context.applicationContext
        scope.launch {
            AppImageLoader.install(app)
            val loader = coil.Coil.imageLoader(app)
            val prefs = prefs(app)
            val savedBefore = saved(app)                 // rodada anterior

            // salva a lista nova pra próxima abertura e descarta do disco do Coil o que saiu.
            val removed = savedBefore - urls.toSet()
            // The list is saved before any download, so the next launch sees it even if every
            // download fails.
            prefs.edit().putString(KEY_URLS, urls.joinToString(",")).apply()
            removed.forEach {
                runCatching { loader.diskCache?.remove(it) }
                prefs.edit().remove(SIG_PREFIX + it).apply()    // saiu: a assinatura vai junto
            }
            if (removed.isNotEmpty()) Log.i(TAG, "${removed.size} imagem(ns) saíram da lista")

            // entra: ainda não está no disco, ou a imagem mudou no servidor → baixa pro cache
            urls.forEach { url ->
                val sig = remoteSignature(url)
                val prev = prefs.getString(SIG_PREFIX + url, null)
                val cached = runCatching { loader.diskCache?.openSnapshot(url)?.use { true } == true }.getOrDefault(false)
                // A change needs both signatures known and different. A first sighting or a failed
                // check never counts, and those URLs are downloaded only when not cached.
                val changed = sig != null && prev != null && sig != prev
                if (!cached || changed) {
                    // mudou no servidor: descarta a cópia do disco pra forçar o download de novo.
                    if (changed) runCatching { loader.diskCache?.remove(url) }
                    Log.i(TAG, if (changed) "imagem trocada no servidor: baixando de novo" else "imagem nova: baixando pro disco")
                    // The download is only queued, and the signature below is stored whether or
                    // not the download later succeeds.
                    loader.enqueue(
                        ImageRequest.Builder(app).data(url)
                            .size(coil.size.Size(1280, 720))
                            .memoryCachePolicy(CachePolicy.DISABLED)
                            .build()
                    )
                }
                // A null signature leaves the previous one in place, so a failed check does not
                // erase the baseline.
                if (sig != null) prefs.edit().putString(SIG_PREFIX + url, sig).apply()
            }
        }
    }

    /** Assinatura do que está no servidor (ETag/Last-Modified/Content-Length), ou null se falhar. */
    internal fun remoteSignature(url: String): String? =
        runCatching {
            // A non-success response gives null, the same as a network error. Headers are joined
            // with "|" and missing ones become empty. For example, ETag "x", no Last-Modified and
            // length 100 give "x||100".
            http.newCall(Request.Builder().url(url).head().build()).execute().use { resp ->
                if (!resp.isSuccessful) null
                else listOf("ETag", "Last-Modified", "Content-Length")
                    .joinToString("|") { resp.header(it).orEmpty() }
            }
        }.getOrNull()
}
