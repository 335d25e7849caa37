/*
 * Builds a TV screen that reads novela shelves from a VodRepository and turns each shelf whose
 * sub-genre is in the origin table into an origin card and an item row. The first item found is
 * shown in a hero area with metadata and a trailer. Loading starts in onCreate; if the first read
 * is empty, a collector on VodSyncCoordinator.syncing waits for a sync to start and then finish
 * before reading again. Selecting an item rebinds the hero at once and may start a delayed
 * metadata fill that rebinds it again. syncJob and fillJob hold the running coroutines so that a
 * newer request cancels the older one.
 */
package com.obmeno.tv.ui.novelas

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.layout.ImmersiveActivity
import app.layout.NavBarController
import app.ui.binding.ActivityNovelasBinding
import app.vod.ui.RoundedCenterCrop
import app.vod.ui.TrailerPlayer
import coil.dispose
import coil.load
import com.obmeno.tv.R
import com.obmeno.tv.ui.vod.VodDetailActivity
import com.obmeno.tv.ui.vod.VodGridActivity
import com.obmeno.tv.vod.VodItemEntity
import com.obmeno.tv.vod.VodMetadata
import com.obmeno.tv.vod.VodRepository
import com.obmeno.tv.vod.VodShelfPreview
import com.obmeno.tv.vod.VodSyncCoordinator
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import novela.NovelaAdapter
import novela.NovelaOrigin
import novela.NovelaShelf

/**
 * Novelas screen: a hero (backdrop / logo / trailer) above one shelf per origin
 * (Brazilian, Mexican, Turkish, Indian and others). When the first load is empty,
 * the shelves are re-read once a [VodSyncCoordinator] sync finishes.
 */
class NovelasActivity : ImmersiveActivity() {

    private lateinit var binding: ActivityNovelasBinding
    private lateinit var repository: VodRepository
    private lateinit var novelasAdapter: NovelaAdapter
    /**
     * Holds the single sync collector; startSync cancels any earlier one before launching, so two
     * collectors never render at once.
     */
    private var syncJob: Job? = null
    /**
     * Holds the pending enrichment for the last previewed item, so a slow fill for an earlier item
     * cannot repaint the hero after another item is chosen.
     */
    private var fillJob: Job? = null
    private lateinit var trailerPlayer: TrailerPlayer

    override fun getTrackingScreen(): String = "NOVELAS"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNovelasBinding.inflate(layoutInflater)
        setContentView(binding.root)
        repository = VodRepository(this)
        trailerPlayer = TrailerPlayer(this)

        // The callbacks take untyped values and cast them: an origin card opens the grid filtered
        // by its category and sub-genre, the second callback previews an item in the hero, and the
        // third opens its details.
        novelasAdapter = NovelaAdapter(
            { origin -> VodGridActivity.launch(this, (origin as NovelaOrigin).category, origin.subgenre) },
            { item -> selectPreview(item as VodItemEntity) },
            { item -> VodDetailActivity.start(this, (item as VodItemEntity).chid, item.category) },
            lifecycleScope,
        )
        binding.shelves.layoutManager = LinearLayoutManager(this)
        binding.shelves.adapter = novelasAdapter

        setupTopNav()
        loadShelves()
    }

    override fun onDestroy() {
        trailerPlayer.release()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Refresh the adult key's state.
        NavBarController.updateAdultIcon(this, binding.topNav.iconAdult)
    }

    override fun onStop() {
        super.onStop()
        trailerPlayer.stop()
    }

    private fun setupTopNav() {
        val active = NavBarController.NavTab.NOVELAS
        NavBarController.bind(this, binding.topNav, active)
        NavBarController.focusActiveTab(binding.topNav, active)
        // Every nav key moves focus down to the shelf area.
        val shelfEntry = R.id.shelfEntry
        listOf(
            binding.topNav.tabTv, binding.topNav.tabEsportes, binding.topNav.tabFilmes,
            binding.topNav.tabSeries, binding.topNav.tabNovelas, binding.topNav.tabInfantil,
            binding.topNav.iconFavorites, binding.topNav.iconSearch, binding.topNav.iconAccount,
            binding.topNav.iconAdult, binding.topNav.iconSettings,
        ).forEach { it.nextFocusDownId = shelfEntry }
    }

    private fun loadShelves() {
        lifecycleScope.launch {
            // The same limit is passed again on the re-read in startSync.
            val shelves = repository.novelasShelves(limit = 14)
            renderShelves(shelves)
            // The sync request is made after the first render whatever the result; only an empty
            // result also waits for that sync to finish.
            VodSyncCoordinator.requestFromSession(this@NovelasActivity)
            if (shelves.isEmpty()) startSync()
        }
    }

    private fun startSync() {
        setLoading(true)
        syncJob?.cancel()
        syncJob = lifecycleScope.launch {
            // Only a false seen after a true counts as a finished sync, so a false received before
            // any sync has started is ignored.
            var started = false
            VodSyncCoordinator.syncing.collect { refreshing ->
                if (refreshing) started = true
                else if (started) {
                    val shelves = repository.novelasShelves(limit = 14)
                    // The collector would otherwise keep running and re-render on every later
                    // sync; renderShelves still runs because nothing suspends after the cancel.
                    syncJob?.cancel()
                    renderShelves(shelves)
                }
            }
        }
    }

    private fun renderShelves(shelves: List<VodShelfPreview>) {
        // Clears the spinner shown by startSync on every path, including an empty result.
        setLoading(false)
        // An empty result shows the empty state and leaves the adapter's previous data in place.
        if (shelves.isEmpty()) { binding.emptyState.visibility = View.VISIBLE; return }
        binding.emptyState.visibility = View.GONE

        // Shelves whose sub-genre has no catalog entry are skipped.
        val origins = shelves
            .mapNotNull { shelf ->
                val genre = shelf.subgenre
                // Both lists are filtered with the same lookup, so they stay aligned: shelves
                // BRASILEIRAS, ANIME, TURCAS give two origins and two rows, with ANIME dropped
                // from both.
                val gm = originsByGenre[genre]
                    ?: return@mapNotNull null
                NovelaOrigin(gm.emoji, gm.label, getString(R.string.novel_count_fmt, shelf.total),
                    shelf.category,
                    genre)
            }

        val shelfData = shelves
            .mapNotNull { shelf ->
                val gm = originsByGenre[shelf.subgenre]
                    ?: return@mapNotNull null
                NovelaShelf(gm.shelfTitle, shelf.items)
            }

        novelasAdapter.setData(origins, shelfData)
        // The default preview is taken from the unfiltered list, so it can come from a shelf that
        // was dropped above.
        shelves.firstOrNull { it.items.isNotEmpty() }?.items?.firstOrNull()?.let(::selectPreview)
    }

    private fun setLoading(loading: Boolean) {
        binding.loading.visibility = if (loading) View.VISIBLE else View.GONE
    }

    /**
     * Paint the hero with [entity]'s details.
     */
    private fun bindHero(entity: VodItemEntity) {
        // An unknown sub-genre is shown as its raw string.
        binding.heroGenre.text = originsByGenre[entity.subgenre]?.label ?: entity.subgenre
        binding.heroTitle.text = entity.name
        // One meta row: year · ★ rating · seasons · status — only the parts known.
        val parts = listOfNotNull(
            VodMetadata.yearOf(entity)?.toString(),
            entity.rating?.takeIf { it > 0 }?.let { "★ " + "%.1f".format(it) },
            entity.numberOfSeasons?.takeIf { it > 0 }?.let { resources.getQuantityString(R.plurals.seasons, it, it) },
            entity.seriesStatus?.takeIf { it.isNotBlank() },
        )
        // Zero ratings or seasons and blank statuses are dropped. For example, year 2019, rating
        // 7.46, 2 seasons and a blank status give three parts: the year, the rating with one
        // decimal (7.5), and the plural seasons string for 2.
        binding.heroMeta.visibility = if (parts.isEmpty()) View.GONE else View.VISIBLE
        binding.heroMeta.text = parts.joinToString("  •  ")
        binding.heroDescription.text = entity.description
        binding.heroDescription.visibility =
            if (entity.description.isBlank()) View.GONE else View.VISIBLE
        val backdrop = entity.backdropUrl?.takeIf { it.isNotBlank() }
        if (backdrop != null) {
            // With a backdrop, the poster slot is hidden so the logo fallback from an earlier item
            // does not remain.
            binding.imageHero.load(backdrop)
            binding.imageHeroPoster.visibility = View.GONE
        } else {
            // No backdrop — clear the hero image, then fall back to the logo
            // in the poster slot.
            binding.imageHero.dispose()
            // The dispose call first cancels any load still in flight, so an earlier item's
            // backdrop cannot arrive after the image is cleared.
            binding.imageHero.setImageDrawable(null)
            val logo = entity.logoUrl?.takeIf { it.isNotBlank() }
            if (logo != null) {
                // A 12 dp corner converted to pixels, for example 24 px at density 2.0.
                val corner = resources.displayMetrics.density * 12f
                binding.imageHeroPoster.visibility = View.VISIBLE
                binding.imageHeroPoster.load(logo) {
                    transformations(RoundedCenterCrop(corner))
                }
            } else {
                binding.imageHeroPoster.visibility = View.GONE
            }
        }
    }

    /** Show [entity]; if its metadata looks incomplete, enrich it and re-bind. */
    private fun selectPreview(entity: VodItemEntity) {
        bindHero(entity)
        // Play this item's trailer.
        trailerPlayer.loadTrailer(entity.tmdbId, binding.videoPreviewHero)
        // The cancel happens before the needsFill check, so choosing an item that is already
        // complete still drops a pending fill for the previous one.
        fillJob?.cancel()
        if (!VodMetadata.needsFill(entity)) return
        fillJob = lifecycleScope.launch {
            // If another item is selected within 350 ms, this job is cancelled before
            // VodMetadata.fill runs, so fast scrolling does not start a fill per item.
            delay(350)
            val filled = VodMetadata.fill(this@NovelasActivity, entity)
            // The hero is rebound only when fill returns a value that is not equal to the
            // original; the trailer is not reloaded.
            if (filled != entity) bindHero(filled)
        }
    }

    /**
     * emoji and label feed the origin card, label also the hero genre text, and shelfTitle the row
     * heading.
     */
    private data class OriginMeta(val emoji: String, val label: String, val shelfTitle: String)

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, NovelasActivity::class.java))
        }

        /**
         * Novela sub-genre → origin metadata (emoji, label, shelf title).
         */
        private val originsByGenre: Map<String, OriginMeta> = mapOf(
            "BRASILEIRAS" to OriginMeta("🇧🇷", "Brasileiras", "Novelas brasileiras"),
            "MEXICANAS" to OriginMeta("🇲🇽", "Mexicanas", "Paixão mexicana"),
            "TURCAS" to OriginMeta("🇹🇷", "Turcas", "Dramas turcos"),
            "INDIANAS" to OriginMeta("🇮🇳", "Indianas", "Dramas indianos"),
            "DIVERSAS" to OriginMeta("📺", "Outras", "Mais novelas"),
        )
    }
}
