package com.obmeno.tv.tmdb

import android.content.Context
import android.util.Log
import com.google.gson.reflect.TypeToken
import com.obmeno.tv.network.BackendSetting
import com.obmeno.tv.network.SessionHolder
import java.io.File
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Single shared instance from get(). Details, seasons and movie signals live in disk caches under
 * cacheDir. misses is only in memory, so a key recorded there is tried again after the process
 * restarts.
 */
class TmdbRepository private constructor(context: Context) {

    private val api = TmdbApi.create()
    private val details = PersistentCache<TmdbDetails>(
        File(context.cacheDir, "tmdb_details.json"),
        object : TypeToken<Map<String, TmdbDetails>>() {}.type,
    )
    private val seasons = PersistentCache<Map<Int, TmdbEpisodeInfo>>(
        File(context.cacheDir, "tmdb_seasons.json"),
        object : TypeToken<Map<String, Map<Int, TmdbEpisodeInfo>>>() {}.type,
    )
    /** Chaves sem resultado nesta sessão. */
    private val misses = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())
    private val movieSignals = PersistentCache<MovieSignals>(
        File(context.cacheDir, "tmdb_movie_signals.json"),
        object : TypeToken<Map<String, MovieSignals>>() {}.type,
    )

    /**
     * Detalhes do TMDB. Com [tmdbId] (do catálogo) vai direto no id; sem ele,
     * cai na busca por título. Null = sem chave, sem resultado ou erro.
     */
    suspend fun detailsFor(tmdbId: Int?, title: String?, isSeries: Boolean, year: Int? = null): TmdbDetails? {
        val apiKey = getApiKey() ?: return null
        // Sem id do catálogo, a chave usa o título limpo e o ano.
        val key = if (tmdbId != null) "id:$tmdbId:$isSeries"
        else {
            val clean = cleanTitle(title) ?: return null
            "q:${clean.lowercase()}:$year"
        }
        // The cache is read before misses. A key that was stored once is never blocked by a later
        // miss.
        details.get(key)?.let { return it }
        if (key in misses) return null

        val fetched = withContext(Dispatchers.IO) {
            try {
                val (id, isTv) = if (tmdbId != null) {
                    tmdbId to isSeries
                } else {
                    val q = cleanTitle(title) ?: return@withContext null
                    val pick = pickBest(
                        api.searchMulti(apiKey, q).results.orEmpty()
                            .filter { it.mediaType == "movie" || it.mediaType == "tv" },
                        year,
                    ) ?: return@withContext null
                    (pick.id ?: return@withContext null) to (pick.mediaType == "tv")
                }

                val d = if (isTv) api.tvDetails(id, apiKey) else api.movieDetails(id, apiKey)
                // Logo: prefere português, cai para inglês, depois o primeiro
                // disponível.
                val logo = d.images?.logos?.let { logos ->
                    logos.firstOrNull { it.lang == "pt" }
                        ?: logos.firstOrNull { it.lang == "en" }
                        ?: logos.firstOrNull()
                }
                // Sem sinopse, tenta o overview em inglês.
                val overview = d.overview?.takeIf { it.isNotBlank() } ?: runCatching {
                    (if (isTv) api.tvDetails(id, apiKey, language = "en-US", appendToResponse = "") else api.movieDetails(id, apiKey, language = "en-US", appendToResponse = ""))
                        .overview?.takeIf { it.isNotBlank() }
                }.getOrNull()
                TmdbDetails(
                    overview = overview,
                    backdropUrl = d.backdropPath?.let { imageUrl(it, BACKDROP_SIZE) },
                    titleLogoUrl = logo?.filePath?.let { imageUrl(it, LOGO_SIZE) },
                    rating = d.voteAverage?.takeIf { it > 0 },
                    genre = d.genres.orEmpty()
                        .mapNotNull { it.name?.takeIf { n -> n.isNotBlank() } }
                        .take(3).joinToString(", ").takeIf { it.isNotBlank() },
                    cast = d.credits?.cast.orEmpty()
                        .mapNotNull { it.name?.takeIf { n -> n.isNotBlank() } }
                        .take(5).joinToString(", ").takeIf { it.isNotBlank() },
                    director = d.credits?.crew
                        ?.firstOrNull { it.job == "Director" }
                        ?.name?.takeIf { it.isNotBlank() },
                    year = (d.releaseDate ?: d.firstAirDate)?.take(4)?.toIntOrNull(),
                    runtimeMinutes = d.runtime ?: d.episodeRunTime?.firstOrNull(),
                    numberOfSeasons = d.numberOfSeasons?.takeIf { it > 0 },
                    status = d.status?.takeIf { it.isNotBlank() },
                )
            } catch (e: Throwable) {
                Log.w(TAG, "TMDB detalhes falhou (id=$tmdbId)", e)
                null
            }
        }

        // director, year, runtime and status do not count here. A result with only those fields is
        // treated as a miss and is not cached.
        if (fetched != null && hasAnything(fetched)) {
            details.put(key, fetched)
            return fetched
        }
        misses.add(key)
        return null
    }

    /** Escolhe o melhor candidato: ano exato/±1 (se houver) e maior popularidade. */
    private fun pickBest(list: List<TmdbResult>, year: Int?): TmdbResult? {
        if (list.isEmpty()) return null
        if (year != null) {
            // Exact year first, then ±1, then the most popular of all. With year 2010 and
            // candidates 2011 (pop 50) and 2010 (pop 5), the 2010 one wins. A missing popularity
            // counts as 0.0.
            list.filter { resultYear(it) == year }.maxByOrNull { it.popularity ?: 0.0 }?.let { return it }
            list.filter { val y = resultYear(it); y != null && kotlin.math.abs(y - year) <= 1 }
                .maxByOrNull { it.popularity ?: 0.0 }?.let { return it }
        }
        return list.maxByOrNull { it.popularity ?: 0.0 }
    }

    /**
     * "2019-05-03" gives 2019. A blank or malformed date gives null, so that result never matches
     * a year.
     */
    private fun resultYear(r: TmdbResult): Int? = (r.releaseDate ?: r.firstAirDate)?.take(4)?.toIntOrNull()

    /**
     * Fotos (still) dos episódios de uma temporada. Mapa número-do-episódio →
     * [TmdbEpisodeInfo] (nome + sinopse + imagem + exibição). Cacheado, 1
     * chamada p/ a temporada inteira. Vazio = sem TMDB / erro.
     */
    suspend fun episodesFor(tvId: Int, seasonNumber: Int, episodeHint: Int? = null): Map<Int, TmdbEpisodeInfo> {
        val apiKey = getApiKey() ?: return emptyMap()
        val key = "$tvId:$seasonNumber"
        val cached = seasons.get(key)
        if (cached != null) {
            // Sem hint o cache serve sempre; com hint, só se o episódio pedido
            // já tem data de exibição.
            if (episodeHint == null || cached[episodeHint]?.airDate != null) return cached
        }
        // O miss cacheado só barra a consulta da temporada inteira.
        if (episodeHint == null && key in misses) return emptyMap()

        val result = withContext(Dispatchers.IO) {
            try {
                api.seasonDetails(tvId, seasonNumber, apiKey)
                    .episodes.orEmpty()
                    .mapNotNull { ep ->
                        val n = ep.episodeNumber ?: return@mapNotNull null
                        n to TmdbEpisodeInfo(
                            name = ep.name?.takeIf { it.isNotBlank() },
                            overview = ep.overview?.takeIf { it.isNotBlank() },
                            stillUrl = ep.stillPath?.let { imageUrl(it, STILL_SIZE) },
                            airDate = ep.airDate?.takeIf { it.isNotBlank() },
                        )
                    }
                    .toMap()
            } catch (e: Throwable) {
                Log.w(TAG, "TMDB temporada falhou (tv=$tvId, s=$seasonNumber)", e)
                emptyMap()
            }
        }

        if (result.isEmpty()) {
            misses.add(key)
        } else {
            // This replaces the whole cached season. A refetch caused by a hint refreshes every
            // episode's airDate.
            seasons.put(key, result)
        }
        return result
    }

    /**
     * Sinais do TMDB pra pontuar filmes: bilheteria, popularidade, nota e nº de
     * votos. Cache em disco por 6 horas. Null = sem chave ou rede e sem cache.
     */
    suspend fun signalsForMovie(tmdbId: Int): MovieSignals? = withContext(Dispatchers.IO) {
        val key = tmdbId.toString()
        val cached = movieSignals.get(key)
        // TTL example: a snapshot fetched 7 hours ago is stale (7h > 6h) and is fetched again when
        // a key is available.
        val fresh = cached != null && (System.currentTimeMillis() - cached.fetchedAt) < SIGNALS_TTL_MS
        if (fresh) return@withContext cached
        // With no key, the stale snapshot is returned. This is null if nothing was ever cached.
        val apiKey = getApiKey() ?: return@withContext cached // sem chave: usa o stale
        try {
            val d = api.movieDetails(tmdbId, apiKey, appendToResponse = "")
            val s = MovieSignals(
                revenue = d.revenue ?: 0L,
                popularity = d.popularity ?: 0.0,
                voteAverage = d.voteAverage ?: 0.0,
                voteCount = d.voteCount ?: 0,
                releaseDate = d.releaseDate,
                fetchedAt = System.currentTimeMillis(),
            )
            movieSignals.put(key, s)
            s
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            cached // rede falhou: mantém o snapshot velho em vez de zerar
        }
    }

    private fun getApiKey(): String? = SessionHolder.config?.tmdbApiKey?.takeIf { it.isNotBlank() }

    private fun hasAnything(d: TmdbDetails): Boolean =
        d.overview != null || d.backdropUrl != null || d.titleLogoUrl != null ||
            d.cast != null || d.rating != null || d.genre != null || d.numberOfSeasons != null

    /**
     * Foto (backdrop) do programa na grade Ao Vivo: limpa o título (“X - Ep. N”),
     * busca no TMDB e só aceita resultado com título normalizado igual à query e
     * popularidade mínima — melhor sem foto que foto do programa errado.
     * Cacheado (inclusive o miss). Null = sem chave/erro/curto/genérico/sem
     * título igual + popular.
     */
    suspend fun backdropForProgram(program: String?): String? {
        val apiKey = getApiKey() ?: return null
        val q = programQuery(program) ?: return null
        val norm = normalize(q)
        // Pré-filtro local (sem chamada): título genérico ou curto demais não consulta.
        if (norm.length < MIN_PROGRAM_TITLE_LEN || norm in GENERIC_PROGRAMS) return null
        // The "p:" prefix keeps program entries apart from the "id:" and "q:" keys in the same
        // details cache.
        val key = "p:$norm"
        details.get(key)?.let { return it.backdropUrl }
        if (key in misses) return null

        val results = withContext(Dispatchers.IO) {
            try {
                api.searchMulti(apiKey, q).results.orEmpty()
            } catch (e: Throwable) {
                Log.w(TAG, "TMDB busca de programa falhou", e)
                null
            }
        } ?: return null
        // Exige título normalizado igual (qualquer um dos quatro) além da popularidade.
        val pick = results
            .filter { (it.mediaType == "movie" || it.mediaType == "tv") && !it.backdropPath.isNullOrBlank() }
            .filter { r ->
                listOf(r.title, r.name, r.originalTitle, r.originalName)
                    .any { it != null && normalize(it) == norm }
            }
            .filter { (it.popularity ?: 0.0) >= MIN_PROGRAM_POPULARITY }
            .maxByOrNull { it.popularity ?: 0.0 }
        val backdrop = pick?.backdropPath?.let { imageUrl(it, BACKDROP_SIZE) }
        Log.i(TAG, "backdrop do programa \"$q\": ${results.size} resultados, " +
            "${if (pick != null) "acertou (popularidade ${pick.popularity})" else "sem título igual/popularidade mínima"}")
        if (backdrop == null) {
            misses.add(key)
            return null
        }
        // Stored as a TmdbDetails holding only backdropUrl, under the "p:" key.
        details.put(key, TmdbDetails(backdropUrl = backdrop))
        return backdrop
    }

    /** Título do EPG → query limpa (passa pelo cleanTitle, como o detailsFor). */
    private fun programQuery(program: String?): String? {
        val clean = cleanTitle(program) ?: return null
        // cleanTitle has already cut at " - ", so these patterns only catch episode markers
        // without a dash, e.g. "Novela Cap. 7" → "Novela".
        val s = clean
            // “T01E23”, “S1 E2”
            .replace(Regex("(?i)\\b(t|temp(orada)?|s)\\s?\\d+\\s?[-:.]?\\s?(e|ep|epis[oó]dio)\\s?\\d+\\b"), " ")
            // “Ep. 12”, “Episódio 3”, “Capítulo 7”
            .replace(Regex("(?i)\\b(ep|epis[oó]dio|cap[ií]tulo)\\.?\\s?\\d+\\b"), " ")
            .replace(Regex("\\s+"), " ")
            .trim()
        return s.takeIf { it.isNotBlank() }
    }

    /** Limpeza do título que veio do EPG/provedor antes de buscar no TMDB. */
    private fun cleanTitle(raw: String?): String? {
        val q = raw?.trim().orEmpty()
        if (q.isEmpty()) return null
        return q
            .substringBefore(" - ")        // “Série - info extra” → “Série”
            .replace(Regex("\\[[^\\]]*\\]"), " ") // “[PT]”
            .replace(Regex("\\([^)]*\\)"), " ")   // “(Legendado)”
            .replace(Regex("(?i)\\b(dublado|legendado|dual|dub|leg|4k|uhd|fhd|hd)\\b"), " ")
            .replace(Regex("\\b(19|20)\\d{2}\\b"), " ")   // ano solto
            .replace(Regex("\\s+"), " ")
            .trim()
            .ifBlank { q }
    }

    /**
     * NFD splits accents into combining marks, and those marks are removed: "Programação" →
     * "programacao". That is why GENERIC_PROGRAMS is written without accents.
     */
    private fun normalize(s: String): String =
        java.text.Normalizer.normalize(s.lowercase(), java.text.Normalizer.Form.NFD)
            .replace(Regex("\\p{Mn}+"), "")
            .replace(Regex("[^a-z0-9 ]"), " ")
            .replace(Regex("\\s+"), " ")
            .trim()

    private fun imageUrl(path: String, size: String): String = "${BackendSetting.url(IMAGE_BASE, "tmdbimg")}$size$path"

    companion object {
        private const val TAG = "TmdbRepository"
        private const val IMAGE_BASE = "https://img-proxy.example/t/p/"
        private const val BACKDROP_SIZE = "w780"
        private const val STILL_SIZE = "w300"   // fotos de episódio (miniatura 16:9)
        private const val LOGO_SIZE = "w500"
        /** Foto do programa na grade Ao Vivo: título mín. (após limpar "Ep. N"). */
        private const val MIN_PROGRAM_TITLE_LEN = 4
        /** Popularidade mín. do match pra aceitar como foto de programa. */
        private const val MIN_PROGRAM_POPULARITY = 1.0
        /** Validade do cache de sinais de filme (6 horas). */
        private const val SIGNALS_TTL_MS = 21_600_000L
        /** Títulos de programa que não dão match confiável no TMDB. */
        private val GENERIC_PROGRAMS = setOf(
            "programacao normal", "desconhecidos", "desconhecido", "sem programacao",
            "sem informacao", "fora do ar", "intervalo", "programa", "filme", "serie",
            "jornal", "noticias", "ao vivo", "informacao indisponivel", "programacao",
        )

        @Volatile private var instance: TmdbRepository? = null

        fun get(context: Context): TmdbRepository =
            instance ?: synchronized(this) {
                // Only the application context is kept, so the singleton never holds an Activity.
                instance ?: TmdbRepository(context.applicationContext).also { instance = it }
            }
    }
}
