package com.obmeno.tv.vod

import android.content.Context
import android.os.SystemClock
import android.util.Log
import app.vod.ui.VodShelfSorter
import coil.Coil
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.size.Size
import com.obmeno.tv.network.AppImageLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Aquece o cache do Coil com as imagens principais do VOD (Filmes, Séries,
 * Novelas e Kids), para que as telas abram com as imagens já baixadas.
 *
 * Cada imagem é enfileirada com `size(48, 72)`.
 */
object ImageWarmer {
    private const val SHELVES_PER_TAB = 3
    private const val POSTERS_PER_SHELF = 10
    private const val VISIBLE_CARDS = 4

    /** Card com o backdrop (ou o logo, se não houver backdrop) e o logo do título. */
    private fun addBackdropCard(dest: MutableSet<String>, item: VodItemEntity) {
        PosterUrls.INSTANCE.card(item.backdropUrl?.takeIf { it.isNotBlank() } ?: item.logoUrl)
            ?.takeIf { it.isNotBlank() }?.let(dest::add)
        item.titleLogoUrl?.takeIf { it.isNotBlank() }?.let(dest::add)
    }

    /** Pôster do catálogo na variante de card (`PosterUrls.card`). */
    private fun addPoster(dest: MutableSet<String>, item: VodItemEntity) {
        PosterUrls.INSTANCE.card(item.logoUrl)?.takeIf { it.isNotBlank() }?.let(dest::add)
    }

    /**
     * Hero: completa o metadado do item (se falhar, usa o item como está) e
     * adiciona backdrop/logo, logo do título e pôster.
     */
    private suspend fun addHero(context: Context, heroes: MutableSet<String>, item: VodItemEntity) {
        val enriched = try { VodMetadata.fill(context, item) } catch (_: Throwable) { item }
        (enriched.backdropUrl ?: enriched.logoUrl)?.takeIf { it.isNotBlank() }?.let(heroes::add)
        enriched.titleLogoUrl?.takeIf { it.isNotBlank() }?.let(heroes::add)
        addPoster(heroes, enriched)
    }

    /**
     * Monta a lista de URLs a aquecer: para Filmes e Séries, o hero dos
     * recentes e os cards das primeiras prateleiras (os visíveis com metadado
     * completo); para Novelas, o hero e os pôsteres da primeira prateleira;
     * para Kids, os pôsteres das duas primeiras prateleiras. Heroes vêm antes.
     */
    private suspend fun collectUrls(
        context: Context,
        repo: VodRepository,
    ): Set<String> {
        val cards = LinkedHashSet<String>()
        val heroes = LinkedHashSet<String>()

        for (cat in listOf("FILMES", "SÉRIES")) {
            @Suppress("UNCHECKED_CAST")
            val orderedShelves = VodShelfSorter.INSTANCE.sortPreviews(cat, repo.browseCategory(cat, perSubgenre = 10)) as List<VodShelfPreview>
            val recent = repo.recentlyAdded(cat, limit = 10)
            recent.firstOrNull()?.let { addHero(context, heroes, it) }
            val homePreviews = orderedShelves.take(SHELVES_PER_TAB)
            // Os cards visíveis têm o metadado completado, no máximo 3 ao mesmo tempo.
            val visible = recent.take(VISIBLE_CARDS) + homePreviews.flatMap { s -> s.items.take(VISIBLE_CARDS) }
            // A new gate is made per category, so at most 3 fills run at once within each
            // category.
            val gate = Semaphore(3)
            val filled = coroutineScope {
                visible.map { item ->
                    async {
                        gate.withPermit {
                            // One failed fill falls back to its own item, so awaitAll still gets
                            // the whole list.
                            try {
                                VodMetadata.fill(context, item)
                            } catch (_: Throwable) {
                                item
                            }
                        }
                    }
                }.awaitAll()
            }
            filled.forEach { addBackdropCard(cards, it) }
            for (shelf in homePreviews) {
                shelf.items.drop(VISIBLE_CARDS).forEach { addBackdropCard(cards, it) }
            }
            recent.drop(VISIBLE_CARDS).forEach { addBackdropCard(cards, it) }
        }

        // Novelas: hero e pôsteres da primeira prateleira.
        repo.novelasShelves(POSTERS_PER_SHELF).firstOrNull()?.let { top ->
            top.items.firstOrNull()?.let { addHero(context, heroes, it) }
            top.items.forEach { addPoster(cards, it) }
        }
        // Kids: pôsteres das duas primeiras prateleiras.
        repo.kidsShelves(POSTERS_PER_SHELF).take(2).forEach { shelf -> shelf.items.forEach { addPoster(cards, it) } }

        // LinkedHashSet keeps insertion order and drops repeats, so hero images are enqueued first
        // and a URL shared by categories is fetched once.
        return LinkedHashSet<String>().apply {
            addAll(heroes)
            addAll(cards)
        }
    }

    // Intervalo mínimo entre dois aquecimentos.
    private const val MIN_INTERVAL_MS = 10 * 60 * 1000L

    @Volatile
    private var running = false

    @Volatile
    private var lastWarmAt = 0L

    /**
     * SupervisorJob means one failed run does not cancel the scope for later calls.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Dispara o aquecimento em background e retorna na hora. Não faz nada se
     * um aquecimento já está rodando ou se o último terminou há menos de
     * [MIN_INTERVAL_MS].
     */
    fun warm(context: Context) {
        val now = SystemClock.elapsedRealtime()
        // lastWarmAt of 0 means no warm-up has finished yet. It is set only after a successful
        // run, so a failed run can be retried right away.
        if (running || (lastWarmAt != 0L && now - lastWarmAt < MIN_INTERVAL_MS)) return
        running = true
        // The application context keeps the background job from holding on to an Activity.
        val appContext = context.applicationContext
        scope.launch {
            try {
                AppImageLoader.install(appContext)
                val t = SystemClock.elapsedRealtime()
                val urls = collectUrls(appContext, VodRepository(appContext))
                Log.i("ImageWarmer", "aquecendo ${urls.size} imagens (montou a lista em ${SystemClock.elapsedRealtime() - t}ms)")
                val loader = Coil.imageLoader(appContext)
                // The memory cache is disabled and the size is small, so warming keeps no bitmaps
                // in memory and its requests are cheap to decode.
                urls.forEach { url ->
                    loader.enqueue(
                        ImageRequest.Builder(appContext)
                            .data(url)
                            .size(Size(48, 72))
                            .memoryCachePolicy(CachePolicy.DISABLED)
                            .build(),
                    )
                }
                // This runs once every request is enqueued, not when the downloads finish, so the
                // 10-minute interval starts from the enqueue.
                lastWarmAt = SystemClock.elapsedRealtime()
            } catch (_: Exception) {
                // Best-effort.
            } finally {
                // This clears the flag even when collecting or enqueuing throws, so later calls
                // are not blocked.
                running = false
            }
        }
    }
}
