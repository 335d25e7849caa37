/*
 * Serves the local VOD catalog and playback progress to the UI. Sync calls go through a sync
 * service, and reads go to the catalog database, with most reads dropping titles whose category or
 * subgenre the adult filter flags. Home shelves try a backend vitrine first and fall back to
 * database queries. Category grids rank each subgenre through id lists persisted in shared
 * preferences, and one computation per key is shared across callers. Every in-memory cache lives
 * in the companion object, so all instances share it: the series list, movie ranking and shelf
 * previews are tied to a catalog generation that a successful sync bumps through catalogChanged,
 * and the search index is tied to the database file's signature.
 */
package com.obmeno.tv.vod

import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import android.util.Log
import com.obmeno.tv.network.HomeVitrines
import com.obmeno.tv.tmdb.MovieSignals
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import parental.AdultFilter

/**
 * Read-side access to the local VOD catalog (Room) and to playback progress.
 */
class VodRepository (context: Context) {
    /**
     * Application context used for the catalog database, the preferences files and the helpers
     * below that take a Context.
     */
    internal val appContext = context.applicationContext

    /**
     * A getter, so every access calls VodDatabase.getInstance again rather than keeping the
     * database in a field.
     */
    internal val db: VodDatabase
        get() = VodDatabase.getInstance(appContext)

    private val playbackDb = PlaybackDatabase.getInstance(context)

    private val syncService = VodSyncService(context)

    /**
     * True once the catalog table holds at least one row.
     */
    suspend fun hasCatalog(): Boolean = this.db.vodDao().count() > 0

    /**
     * Stale when no sync version is recorded or the recorded value is more than SYNC_MAX_AGE_MS
     * behind currentTimeMillis. For example, a value 90,000,000 ms old exceeds 86,400,000 and
     * triggers a sync, while one 3,600,000 ms old does not.
     */
    suspend fun isStale(): Boolean {
        val last = this.db.vodDao().lastSyncVersion()
        return last == null || System.currentTimeMillis() - last > SYNC_MAX_AGE_MS
    }

    /** Sincroniza só quando o catálogo está velho (mais de um dia desde o último sync). */
    suspend fun ensureSynced(source: String, signature: String): Result<Unit> {
        // A fresh catalog returns success at once and leaves the caches and the generation
        // untouched.
        if (!isStale()) return Result.success(Unit)
        val result = syncService.sync(source, signature)
        // Only a successful sync bumps the catalog generation, so after a failure the existing
        // caches keep being served.
        if (result.isSuccess) catalogChanged()
        // map { } drops the sync's value, so callers only see success or the failure.
        return result.map { }
    }

    /** Runs a full sync regardless of staleness. */
    suspend fun forceSync(source: String, signature: String, progress: ((Int) -> Unit)? = null): Result<Int> {
        // Unlike ensureSynced, this passes the progress callback through and returns the sync's
        // Int result unchanged.
        val result = syncService.sync(source, signature, progress)
        if (result.isSuccess) catalogChanged()
        return result
    }

    /** Imports the prebuilt catalog database. */
    suspend fun syncFromPrebuiltDb(source: String, signature: String): Result<Unit> {
        // Uses the same success-only cache invalidation as the other sync paths.
        val result = syncService.syncFromPrebuiltDb(source, signature)
        if (result.isSuccess) catalogChanged()
        return result
    }

    /** Signature of the remote VOD database. See VodSyncService.remoteSignature. */
    suspend fun remoteVodDbSignature(source: String, signature: String): String? = syncService.remoteSignature(source, signature)

    /** Fills missing metadata of an item once (only while it has no TMDB id) and persists it. */
    suspend fun enrichOnDemandIfNeeded(language: String, item: VodItemEntity): VodItemEntity {
        // An item that already has a TMDB id is returned without a fetch. If the fetched metadata
        // carries no tmdbId, the item still has none afterwards, so a later call fetches again.
        if (item.tmdbId != null) return item
        // A null enrichment returns the original item and writes nothing.
        val meta = fetchOnDemandEnrichment(language, item.chid, VodMetadata.isSeries(appContext, item)) ?: return item
        // Each field takes the fetched value when it is non-null and otherwise keeps the stored
        // one, so enrichment never blanks a field that already had data.
        val enriched = item.copy(
            tmdbId = meta.tmdbId ?: item.tmdbId,
            year = meta.year ?: item.year,
            rating = meta.rating ?: item.rating,
            genre = meta.genre ?: item.genre,
            cast = meta.cast ?: item.cast,
            director = meta.director ?: item.director,
            releaseDate = meta.releaseDate ?: item.releaseDate,
            backdropUrl = meta.backdropUrl ?: item.backdropUrl,
            trailerUrl = meta.trailerUrl ?: item.trailerUrl,
            numberOfSeasons = meta.numberOfSeasons ?: item.numberOfSeasons,
            numberOfEpisodes = meta.numberOfEpisodes ?: item.numberOfEpisodes,
            seriesStatus = meta.seriesStatus ?: item.seriesStatus,
            titleLogoUrl = meta.titleLogoUrl ?: item.titleLogoUrl,
            runtime = meta.runtime ?: item.runtime,
            contentRating = meta.contentRating ?: item.contentRating,
        )
        // Persisted before returning, so the next read of this chid sees the merged row.
        this.db.vodDao().upsertItems(listOf(enriched))
        return enriched
    }

    /**
     * VodEnrichment.fetch runs on the IO dispatcher, so the calling coroutine's thread is not
     * blocked.
     */
    private suspend fun fetchOnDemandEnrichment(language: String, chid: Int, isSeries: Boolean): VodRawMeta? =
        withContext(Dispatchers.IO) { VodEnrichment.fetch(language, chid, isSeries) }

    /** Series updated in [year], taken from the latest series updates in batches of three. */
    private suspend fun recentSeriesForYear(year: Int, limit: Int): List<VodItemEntity> = recentSeriesLock.withLock {
        // The generation is read once on entry. A cached list is reused only if it was built for
        // this same generation, and it is cut to the caller's limit.
        val generation = catalogGeneration.get()
        recentSeriesCache?.takeIf { it.first == generation }?.let { return@withLock it.second.take(limit) }
        // Up to RECENT_SERIES_CANDIDATES latest series updates, with adult titles removed, set the
        // candidate order. yearChids is the set of chids the DAO reports as updated in the given
        // year.
        val latest = withoutAdult(this.db.vodDao().latestSeriesUpdates(RECENT_SERIES_CANDIDATES))
        val yearChids = this.db.vodDao().recentlyUpdatedSeriesForYear(year, RECENT_SERIES_CANDIDATES).map { it.chid }.toSet()
        val found = ArrayList<VodItemEntity>()
        // Candidates go three at a time to matchRecentSeriesBatch, and its null entries are
        // dropped. The loop stops after the batch that reaches limit: with limit 5 and batches
        // yielding 2, 2 and 3, it stops after the third with 7 found and keeps the first 5.
        for (batch in latest.chunked(3)) {
            val matches = matchRecentSeriesBatch(batch, yearChids, this, year)
            found.addAll(matches.filterNotNull())
            if (found.size >= limit) break
        }
        val result = found.take(limit)
        // An empty result is not cached, so the next call runs the whole scan again. The cache
        // holds only the trimmed list.
        if (result.isNotEmpty()) recentSeriesCache = generation to result
        result
    }

    /**
     * A vitrine with enough series wins; otherwise the series updated in the fixed year passed
     * here are scanned.
     */
    suspend fun enrichRecentSeries(limit: Int): List<VodItemEntity> =
        vitrine("series", limit) ?: recentSeriesForYear(2026, limit)

    suspend fun trendingMovies(limit: Int, rank: Boolean = false): List<TrendingMovie> {
        // A usable vitrine bypasses ranking, and every item is tagged TRENDING.
        vitrine("movies", limit)?.let { items -> return items.map { TrendingMovie(it, MovieHighlight.TRENDING) } }
        val generation = catalogGeneration.get()
        // The ranking is reused for six hours within the same catalog generation.
        movieRankingCache
            ?.takeIf { it.first == generation && System.currentTimeMillis() - movieRankingTime < 21600000L }
            ?.let { return it.second.take(limit) }
        // When rank is false, a valid cached ranking from above is still returned. Otherwise the
        // plain recent-movies list is used and nothing is cached.
        if (!rank) return recentlyAdded("FILMES", limit).map { TrendingMovie(it, MovieHighlight.TRENDING) }
        // The mutex lets one caller compute the ranking at a time. The cache check is repeated
        // under the lock because a caller that waited may find the ranking already built by the
        // caller before it.
        return movieRankingLock.withLock {
            movieRankingCache
                ?.takeIf { it.first == generation && System.currentTimeMillis() - movieRankingTime < 21600000L }
                ?.let { return@withLock it.second.take(limit) }
            // Takes up to 180 recent movies of the fixed year, removes adult titles and
            // deduplicates by TMDB id when one is present and by chid otherwise. Two catalog
            // entries of one film therefore keep only the first.
            val candidates = withoutAdult(this.db.vodDao().recentMoviesForYear(2026, 180))
                .distinctBy { it.tmdbId?.let { id -> "tmdb:$id" } ?: "chid:${it.chid}" }
            val scored = ArrayList<Pair<VodItemEntity, MovieSignals?>>()
            // Only the first 60 candidates are scored, in 20 batches of three. The three
            // MovieSignals.fetch calls in a batch run concurrently, and each batch finishes before
            // the next starts. If a fetch throws, coroutineScope cancels its siblings and the
            // exception propagates out of trendingMovies.
            for (batch in candidates.take(60).chunked(3)) {
                scored.addAll(coroutineScope {
                    batch.map { item -> async { item to MovieSignals.fetch(appContext, item) } }.awaitAll()
                })
            }
            // Higher TMDb revenue first, then popularity, then chid. Without signals both count as 0.
            val ranked = scored
                .sortedWith(ChidDescendingComparator(PopularityDescendingComparator(RevenueDescendingComparator())))
                .map { (item, signals) -> TrendingMovie(item, signals?.let { MovieHighlightKt.highlight(it) } ?: MovieHighlight.TRENDING) }
            // Only a ranking that got at least one signal is worth caching.
            if (generation == catalogGeneration.get() && scored.any { it.second != null }) {
                // The ranking is also cached only when no sync bumped the generation during
                // scoring. The cached list holds every scored candidate, not just limit of them,
                // so a later call with a larger limit can reuse it. Candidates with no signals are
                // tagged TRENDING; the rest get the highlight computed from their signals.
                movieRankingTime = System.currentTimeMillis()
                movieRankingCache = generation to ranked
            }
            ranked.take(limit)
        }
    }

    /**
     * Categories are compared as exact strings, so only the two exact movie and series names take
     * the special paths below. Any other category returns its top items.
     */
    suspend fun recentlyAdded(category: String, limit: Int): List<VodItemEntity> {
        // Backend vitrines first; missing or too-thin vitrines fall back to the rules below.
        if (category == "FILMES" || category == "S\u00c9RIES") {
            val vitrine = vitrine(if (category == "FILMES") "movies" else "series", limit)
            if (vitrine != null) return vitrine
        }
        // The movie fallback is the recent movies of the fixed year, with no minimum-length check.
        if (category == "FILMES") return withoutAdult(this.db.vodDao().recentMoviesForYear(2026, limit))
        if (category == "S\u00c9RIES") {
            // A series list cached by recentSeriesForYear for the current generation is reused
            // here, trimmed to limit, before the database is queried.
            val cached = recentSeriesCache
            if (cached != null && cached.first == catalogGeneration.get()) return withoutAdult(cached.second.take(limit))
            return withoutAdult(this.db.vodDao().recentlyUpdatedSeriesForYear(2026, limit))
        }
        return withoutAdult(this.db.vodDao().topByCategory(category, limit))
    }

    /** Curated items from a backend vitrine, in carousel order. Null when the vitrine
     *  is empty or too thin to fill a shelf. */
    suspend fun vitrine(name: String, limit: Int): List<VodItemEntity>? {
        // HomeVitrines.chids supplies the curated order, and an empty list means there is no
        // vitrine.
        val chids = HomeVitrines.chids(appContext, name)
        if (chids.isEmpty()) return null
        // Rows come back in database order, so they are keyed by chid and read back in the
        // vitrine's order. Chids that are absent from the catalog or flagged adult simply drop
        // out.
        val rows = withoutAdult(this.db.vodDao().getItemsByIds(chids))
        val byChid = rows.associateBy { it.chid }
        // For example, a vitrine of 8 chids with 4 absent gives 4 items, below VITRINE_MIN_ITEMS
        // of 5, so the result is null. With limit 3 and all chids present, take(3) yields 3, which
        // is also null, because the minimum is checked after the limit.
        return chids.mapNotNull { byChid[it] }.take(limit).takeIf { it.size >= VITRINE_MIN_ITEMS }
    }

    suspend fun itemsByCategory(category: String): List<VodItemEntity> = withoutAdult(this.db.vodDao().getByCategory(category))

    suspend fun itemsByCategoryAndSubgenre(category: String, subgenre: String): List<VodItemEntity> = withoutAdult(this.db.vodDao().getByCategoryAndSubgenre(category, subgenre))

    suspend fun itemsBySubgenre(subgenre: String): List<VodItemEntity> = withoutAdult(this.db.vodDao().getBySubgenre(subgenre))

    /**
     * Here the adult filter is applied to the category names themselves, not to items.
     */
    suspend fun categories(): List<String> = this.db.vodDao().getCategories().filterNot { AdultFilter.isAdult(it) }

    suspend fun subgenres(category: String): List<String> =
        this.db.vodDao().getSubgenres(category).filterNot { AdultFilter.isAdult(it) }

    /** Only the subgenres that actually have titles, with totals (Filmes/Séries grids). */
    suspend fun browseCategory(category: String, perSubgenre: Int): List<VodShelfPreview> {
        // Adult categories never produce a grid.
        if (AdultFilter.isAdult(category)) return emptyList()
        val t0 = SystemClock.elapsedRealtime()
        val cacheKey = "$category|$perSubgenre"
        val generation = catalogGeneration.get()
        // The cache key includes perSubgenre, so one category at two shelf sizes is cached twice.
        // An entry from an older generation is ignored and then overwritten below.
        val cached = previewCache [cacheKey]
        if (cached != null && cached.generation == generation) {
            Log.i("VodRepository", "browseCategory($category): cache de mem\u00f3ria (${SystemClock.elapsedRealtime() - t0}ms)")
            return cached.previews
        }
        // The fingerprint is computed once and passed to every shelf, so all shelves check their
        // persisted relevance against the same catalog state.
        val fingerprint = catalogFingerprint()

        // Subgeneros adultos nunca viram prateleira.
        val sources = this.db.vodDao().subgenreCounts(category)
            .filterNot { AdultFilter.isAdult(it.subgenre) }
        val tQuery = SystemClock.elapsedRealtime()

        // One shelf per subgenre, ranked concurrently.
        val result = coroutineScope {
            // Each subgenre is ranked in its own coroutine. awaitAll keeps the order that
            // subgenreCounts returned, subgenres with an empty ranking are dropped, and cnt from
            // the counts query becomes the shelf total.
            sources.map { source ->
                async {
                    val top = topRelevant(category, source.subgenre, perSubgenre, fingerprint)
                    if (top.isEmpty()) null else VodShelfPreview(category, source.subgenre, source.cnt, top)
                }
            }.awaitAll().filterNotNull()
        }
        Log.i("VodRepository", "browseCategory($category): contagem=${tQuery - t0}ms, ${result.size} prateleiras=${SystemClock.elapsedRealtime() - tQuery}ms")
        // Extra shelves from other categories are ranked one after another and appended after the
        // subgenre shelves, with their totals counted by a separate query.
        val extraSpecs = EXTRA_SHELVES[category]
        val extraShelves = mutableListOf<VodShelfPreview>()
        if (extraSpecs != null) {
            for ((cat, sub) in extraSpecs) {
                val top = topRelevant(cat, sub, perSubgenre, fingerprint)
                if (top.isNotEmpty()) extraShelves.add(VodShelfPreview(cat, sub, db.vodDao().countByCategorySubgenre(cat, sub), top))
            }
        }
        val final = result + extraShelves
        // Stored under the generation read on entry. If a sync finished during the build, the
        // entry is already outdated and the next call rebuilds it.
        previewCache [cacheKey] = CachedPreviews(generation, final)
        return final
    }

    suspend fun browseSubgenre(subgenre: String, limit: Int): List<VodShelfPreview> {
        if (AdultFilter.isAdult(subgenre)) return emptyList()
        // A subgenre with no rows returns no shelf. When every returned item is filtered out as
        // adult, the single shelf has no items and its category falls back to empty.
        val total = this.db.vodDao().countBySubgenre(subgenre)
        if (total == 0) return emptyList()
        val items = withoutAdult(this.db.vodDao().topBySubgenre(subgenre, limit))
        return listOf(VodShelfPreview(items.firstOrNull()?.category ?: "", subgenre, total, items))
    }

    /** Adult titles: every adult category's subgenres, then every adult subgenre elsewhere. */
    suspend fun adultItems(limit: Int = ADULT_SHELF_LIMIT): List<VodItemEntity> {
        val dao = this.db.vodDao()
        // LinkedHashMap keeps first-insertion order. In the first pass, a repeated chid replaces
        // the stored value but keeps its original position; the second pass only adds chids not
        // yet present. limit applies per query, so the total can exceed it.
        val byChid = LinkedHashMap<Int, VodItemEntity>()
        for (category in dao.getCategories().filter { AdultFilter.isAdult(it) }) {
            for (count in dao.subgenreCounts(category)) {
                for (item in dao.topByCategorySubgenre(category, count.subgenre, limit)) byChid[item.chid] = item
            }
        }
        for (subgenre in dao.getAllSubgenres().filter { AdultFilter.isAdult(it) }) {
            for (item in dao.topBySubgenre(subgenre, limit)) {
                if (!byChid.containsKey(item.chid)) byChid[item.chid] = item
            }
        }
        return byChid.values.toList()
    }

    private suspend fun catalogFingerprint(): String {
        // Joins the row count, the value of anySyncVersion and the installed database signature
        // with colons. A change in any of the three changes the string, which clears the persisted
        // relevance lists in topRelevant.
        val prefs = appContext.getSharedPreferences("vod_sync", Context.MODE_PRIVATE)
        val installedSig = prefs.getString("installed_db_sig", "") ?: ""
        val count = db.vodDao().count()
        val maxSync = db.vodDao().anySyncVersion()
        return "$count:$maxSync:$installedSig"
    }

    private suspend fun topRelevant(category: String, subgenre: String, limit: Int, fingerprint: String): List<VodItemEntity> {
        // RELEVANCE_PREFS holds one comma-separated id list per category|subgenre|limit key, plus
        // the fingerprint those lists were computed under.
        val prefs = appContext.getSharedPreferences(RELEVANCE_PREFS, Context.MODE_PRIVATE)
        val k = "$category|$subgenre|$limit"
        // Apaga as relevancias cacheadas se o catalogo mudou desde a ultima gravacao.
        // Revalida sob o lock.
        if (prefs.getString(KEY_RELEVANCE_FINGERPRINT, null) != fingerprint) {
            // On a fingerprint mismatch the whole preferences file is cleared and the new
            // fingerprint is written. The second read under relevanceLock stops concurrent
            // shelves, which all carry the same new fingerprint, from clearing lists that another
            // shelf has just stored.
            relevanceLock.withLock {
                if (prefs.getString(KEY_RELEVANCE_FINGERPRINT, null) != fingerprint) {
                    prefs.edit().clear().putString(KEY_RELEVANCE_FINGERPRINT, fingerprint).apply()
                }
            }
        }

        // A stored value like "12,7,x" parses to [12, 7]. A value with no valid ids becomes null
        // and is treated like an absent entry.
        val cached = prefs.getString(k, null)
            ?.split(",")
            ?.mapNotNull { it.toIntOrNull() }
            ?.ifEmpty { null }
        // Sem cache: calcula uma vez (de-duplicada).
        val ids = cached ?: computeRelevantIds(prefs, k, category, subgenre, limit)
        if (ids.isEmpty()) return emptyList()
        // Rows are read back in the stored ranking order.
        val byChid = this.db.vodDao().getItemsByIds(ids).associateBy { it.chid }
        val rows = ids.mapNotNull { byChid[it] }
        // Freshly computed ids are returned even if some rows do not resolve. A cached list is
        // trusted only when every one of its ids still resolves to a row.
        if (cached == null || rows.size >= ids.size) return rows
        // Relevancia cacheada aponta para itens que sumiram: invalida e recalcula UMA vez.
        prefs.edit().remove(k).apply()
        // The stale key was removed just before this call, and the recomputed list is returned
        // without a second completeness check.
        val recomputed = computeRelevantIds(prefs, k, category, subgenre, limit)
        val recomputedByChid = this.db.vodDao().getItemsByIds(recomputed).associateBy { it.chid }
        return recomputed.mapNotNull { recomputedByChid[it] }
    }

    /** Shares one in-flight computation per key; the result is persisted under [key]. */
    private suspend fun computeRelevantIds(prefs: SharedPreferences, key: String, category: String, subgenre: String, limit: Int): List<Int> {
        // relevanceInflight holds one Deferred per key while its computation runs.
        val job = relevanceInflight[key] ?: run {
            // Runs in relevanceScope rather than the caller's scope, so cancelling one waiting
            // caller does not cancel the shared computation. The SupervisorJob keeps a failure for
            // one key from cancelling the others.
            val created = relevanceScope.async {
                loadRelevantIds(prefs, key, this@VodRepository, category, subgenre, limit)
            }
            // If another caller registered a job for this key first, that job is returned, so
            // every waiter shares one result; the job created here still runs and writes the same
            // key. The registered job drops its entry on completion (at once if it has already
            // completed), so later calls read the persisted list instead of reusing a finished job.
            relevanceInflight.putIfAbsent(key, created)
                ?: created.also { it.invokeOnCompletion { relevanceInflight.remove(key, created) } }
        }
        // Every waiter gets the same list, or the same exception if the computation failed.
        return job.await()
    }

    suspend fun kidsShelves(limit: Int): List<VodShelfPreview> = shelvesFor(KIDS_SHELVES, limit)

    /** Novelas shelves for the Home, Brasileiras first. */
    suspend fun novelasShelves(limit: Int): List<VodShelfPreview> = shelvesFor(NOVELAS_SHELVES, limit)

    /** An empty subgenre means the whole category. */
    private suspend fun shelvesFor (specs: List<Pair<String, String>>, limit: Int): List<VodShelfPreview> {
        // Specs are handled in list order. A spec with no non-adult items adds no shelf, so the
        // result can be shorter than the spec list.
        val shelves = mutableListOf<VodShelfPreview>()
        for ((category, subgenre) in specs) {
            val items = withoutAdult(if (subgenre.isEmpty()) this.db.vodDao().topByCategory(category, limit)
                        else this.db.vodDao().topByCategorySubgenre(category, subgenre, limit))
            // The total comes from the query that matches the spec: the whole category, or the
            // category plus subgenre.
            if (items.isNotEmpty()) shelves.add(VodShelfPreview(category, subgenre,
                if (subgenre.isEmpty()) this.db.vodDao().countByCategory(category)
                else this.db.vodDao().countByCategorySubgenre(category, subgenre), items))
        }
        return shelves
    }

    /** Null quando o chid não está no catálogo. */
    suspend fun item(chid: Int): VodItemEntity? = this.db.vodDao().getItem(chid)

    /** Temporadas e episódios de uma série, a partir do SxxEyy do subtítulo de cada fonte. */
    suspend fun seasons(chid: Int): List<VodSeason> {
        val assets = this.db.vodDao().getSources(chid)
        // For example, a subtitle "S02E05" is grouped under season 2 and "s1e3" under season 1,
        // since the match ignores case. A subtitle with no match falls into season 1.
        val bySeason = assets.groupBy {
            SEASON_EPISODE_REGEX.find(it.subTitle.orEmpty())?.groupValues?.get(1)?.toIntOrNull() ?: 1
        }
        return bySeason.entries
            .sortedBy { it.key }
            .map { (season, sourceRows) -> VodSeason(season, sourceRows
                .map { VodEpisode(it.id,
                    SEASON_EPISODE_REGEX.find(it.subTitle.orEmpty())?.groupValues?.get(2)?.toIntOrNull() ?: 0,
                    it.subTitle.orEmpty(),
                    it.address, it.epName, it.epOverview, it.epStillUrl, it.epAirDate) }
                .sortedBy { it.episodeNumber }) }
    }

    suspend fun favoriteItems(chids: Set<Int>): List<VodItemEntity> {
        // An empty set skips the query.
        if (chids.isEmpty()) return emptyList()
        return withoutAdult(this.db.vodDao().getByChids(chids.toList()))
    }

    /** "Continuar assistindo": o progresso mais recente por chid. Pula chid inexistente (conteúdo removido). */
    suspend fun continueWatching(): List<ContinueWatchingEntry> {
        val all = this.playbackDb.playbackDao().getAllRecent()
        val seen = HashSet<Int>()
        // seen.add returns false for a repeated chid, so only the first row per chid in the DAO's
        // order survives. The result is the latest progress per chid only as long as getAllRecent
        // returns rows newest first.
        val latestPerChannel = all.filter { seen.add(it.chid) }
        return latestPerChannel.mapNotNull { progress ->
            val item = this.db.vodDao().getItem(progress.chid)?.takeUnless { isAdult(it) } ?: return@mapNotNull null
            val source = this.db.vodDao().getSourceById(progress.sourceId) ?: return@mapNotNull null
            // Fonte sem endereço não tem URL para retomar.
            if (source.address.isBlank()) return@mapNotNull null
            ContinueWatchingEntry(item, source, progress)
        }
    }

    /**
     * The lookup is by source id.
     */
    suspend fun getResumePoint(sourceId: Int): PlaybackProgressEntity? = this.playbackDb.playbackDao().getMostRecentForChannel(sourceId)

    suspend fun saveProgress(chid: Int, sourceId: Int, positionMs: Long, durationMs: Long) {
        // For example, durationMs 100,000 puts the threshold at 95,000 ms, so a position of 96,000
        // deletes the saved progress. A zero or negative duration never counts as near completion.
        val nearCompleted = durationMs > 0 && positionMs >= durationMs * NEAR_END_FRACTION
        // This check runs before the minimum-position check, so finishing a video shorter than
        // MIN_RESUME_POSITION_MS still clears its progress.
        if (nearCompleted) {
            // Assistido até o (quase) fim → some do shelf "Continuar".
            this.playbackDb.playbackDao().delete(sourceId)
            return
        }
        // Assistido de menos → não rastreia.
        if (positionMs < MIN_RESUME_POSITION_MS) return
        // Progress is stored only for titles that are in the catalog and are not adult.
        val item = this.db.vodDao().getItem(chid) ?: return
        if (isAdult(item)) return

        this.playbackDb.playbackDao().upsert(PlaybackProgressEntity(sourceId, chid,
            positionMs, durationMs,
            System.currentTimeMillis()))
    }

    suspend fun search(query: String, category: String? = null): List<VodItemEntity> {
        // Both values come from the raw query. A query with no tokens returns no results.
        val normalized = SearchText.INSTANCE.normalize(query)
        val terms = SearchText.INSTANCE.tokens(query)
        if (terms.isEmpty()) return emptyList()
        val index = ensureSearchIndex()
        // Scoring over the in-memory index runs on the Default dispatcher because it is CPU work.
        val ids = withContext(Dispatchers.Default) { searchTopChids(index, category, normalized, terms) }
        if (ids.isEmpty()) return emptyList()
        // Rows are put back into the ranked chid order, and adult rows are filtered once more.
        val byChid = this.db.vodDao().getByChids(ids).associateBy { it.chid }
        return withoutAdult(ids.mapNotNull { byChid[it] })
    }

    suspend fun warmSearchIndex() {
        // Builds or reuses the index before the first search, so the first query does not pay for
        // the build.
        ensureSearchIndex()
    }

    /** The index is rebuilt whenever the database file changes. */
    private suspend fun ensureSearchIndex(): SearchIndex {
        // The signature is the database file's modification time and length. A change to either
        // triggers a rebuild, using the same check-then-lock pattern as the movie ranking.
        val dbFile = appContext.getDatabasePath("vod.db")
        val signature = "${dbFile.lastModified()}:${dbFile.length()}"
        searchIndex ?.let { if (it.signature == signature) return it }
        return searchIndexLock.withLock {
            searchIndex ?.let { if (it.signature == signature) return@withLock it }
            buildSearchIndex(signature).also { searchIndex = it }
        }
    }

    private suspend fun buildSearchIndex(signature: String): SearchIndex = withContext(Dispatchers.Default) {
        val rows = db.vodDao().searchRows()
        // The adult result is cached per category|subgenre pair, so the filter runs once per shelf
        // rather than once per row.
        val adultByShelf = HashMap<String, Boolean>()
        val chids = IntArray(rows.size)
        val norms = arrayOfNulls<String>(rows.size)
        val categories = arrayOfNulls<String>(rows.size)
        var count = 0
        for (row in rows) {
            val shelf = "${row.category}|${row.subgenre}"
            val adult = adultByShelf.getOrPut(shelf) {
                AdultFilter.isAdult(row.category) || AdultFilter.isAdult(row.subgenre)
            }
            if (!adult) {
                chids[count] = row.chid
                norms[count] = SearchText.INSTANCE.normalize(row.name)
                categories[count] = row.category
                count++
            }
        }
        // Arrays sized for every row are trimmed to the rows kept; for example, 10 rows with 3
        // adult ones give arrays of length 7. No slot below count is null, so the ?: "" only
        // satisfies the type.
        SearchIndex(signature, chids.copyOf(count), Array(count) { norms[it] ?: "" }, Array(count) { categories[it] ?: "" })
    }

    private fun isAdult(item: VodItemEntity): Boolean =
        AdultFilter.isAdult(item.category) || AdultFilter.isAdult(item.subgenre)

    private fun withoutAdult(items: List<VodItemEntity>): List<VodItemEntity> = items.filterNot { isAdult(it) }

    /**
     * Parallel arrays: index i of chids, norms and categories describes one non-adult title.
     * signature ties the index to one state of the database file.
     */
    internal class SearchIndex(
        val signature: String,
        val chids: IntArray,
        val norms: Array<String>,
        val categories: Array<String>,
    )

    companion object {
        private const val ADULT_SHELF_LIMIT = 200
        private const val KEY_RELEVANCE_FINGERPRINT = "__fingerprint__"
        /**
         * Positions under this are not saved as resume points.
         */
        private const val MIN_RESUME_POSITION_MS = 15000L
        private const val NEAR_END_FRACTION = 0.95
        /**
         * Cap on candidates for the latest-series scan.
         */
        private const val RECENT_SERIES_CANDIDATES = 60
        private const val RELEVANCE_PREFS = "vod_relevance"
        private const val SYNC_MAX_AGE_MS = 86400000L
        /**
         * Smallest vitrine that replaces the database fallback.
         */
        private const val VITRINE_MIN_ITEMS = 5

        /**
         * The generation paired with the full ranked list. Being in the companion, it is shared by
         * all instances.
         */
        @Volatile
        private var movieRankingCache: Pair<Int, List<TrendingMovie>>? = null

        @Volatile
        private var movieRankingTime: Long = 0L

        @Volatile
        private var recentSeriesCache: Pair<Int, List<VodItemEntity>>? = null

        @Volatile
        private var searchIndex: SearchIndex? = null

        /**
         * Guards only the fingerprint check-and-clear of the relevance preferences.
         */
        private val relevanceLock = Mutex()
        /**
         * Entries are keyed by category|perSubgenre and are replaced, not removed, when their
         * generation is old.
         */
        private val previewCache = ConcurrentHashMap<String, CachedPreviews>()
        /**
         * Starts at 0, and each successful sync increments it. Caches built under an older value
         * are ignored.
         */
        private val catalogGeneration = AtomicInteger(0)
        private val _catalogRevision = MutableStateFlow(0)
        /**
         * Read-only view that observers can collect to react to catalog changes; it carries the
         * same number as the generation.
         */
        val catalogRevision: StateFlow<Int> = _catalogRevision
        private val recentSeriesLock = Mutex()
        private val movieRankingLock = Mutex()
        /**
         * Nothing in this code cancels this scope, so relevance computations outlive the caller
         * that started them.
         */
        private val relevanceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        /**
         * Semaphore with three permits, visible inside the module.
         */
        internal val relevanceGate = Semaphore(3)
        private val relevanceInflight = ConcurrentHashMap<String, Deferred<List<Int>>>()
        private val searchIndexLock = Mutex()
        /**
         * Matches SxxEyy anywhere in the text: group 1 is the season and group 2 is the episode.
         */
        internal val SEASON_EPISODE_REGEX = Regex("S(\\d+)E(\\d+)", RegexOption.IGNORE_CASE)

        val KIDS_SHELVES: List<Pair<String, String>> = listOf(
            "INFANTIL" to "DESENHOS",
            "INFATIL" to "",
            "FILMES" to "FAM\u00cdLIA",
        )

        val NOVELAS_SHELVES: List<Pair<String, String>> = listOf(
            "NOVELAS" to "BRASILEIRAS",
            "NOVELAS" to "MEXICANAS",
            "NOVELAS" to "TURCAS",
            "NOVELAS" to "INDIANAS",
            "NOVELAS" to "DIVERSAS",
        )

        /**
         * Maps a browsed category to shelves from other categories that are appended to its grid.
         */
        private val EXTRA_SHELVES: Map<String, List<Pair<String, String>>> = mapOf(
            "S\u00c9RIES" to listOf("ANIMES" to "ANIMES"),
            "FILMES" to listOf("ANIMA\u00c7\u00c3O" to "ANIMA\u00c7\u00c3O"),
        )

        /** Bumps the catalog generation, invalidating the in-memory caches. */
        private fun catalogChanged() {
            // incrementAndGet gives each change a new value and publishes it to catalogRevision;
            // for example, two syncs take the generation from 0 to 2.
            _catalogRevision.value = catalogGeneration.incrementAndGet()
        }

        /**
         * Shelf previews together with the generation they were built under.
         */
        private class CachedPreviews(val generation: Int, val previews: List<VodShelfPreview>)
    }
}
