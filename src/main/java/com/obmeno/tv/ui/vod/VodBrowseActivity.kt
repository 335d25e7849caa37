/*
 * Shows a browse screen for one video-on-demand category or subgenre, as a vertical list of
 * horizontal shelves built from the first page of previews that VodRepository returns. For
 * top-level movies and series it also puts a recently-added row first and a continue-watching row
 * second, and refreshes that first row in the background. Focusing a poster fills the hero area
 * and starts a trailer preview. A slide-in panel lists the shelf titles and scrolls to the one
 * picked. buildShelves records catalogRevision, which arms the revision collector set up in
 * onCreate, and startSyncing runs only when the first page came back empty.
 */
package com.obmeno.tv.ui.vod

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.SystemClock
import android.text.TextPaint
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.layout.ImmersiveActivity
import app.layout.NavBarController
import app.resources.ColorResIds
import app.resources.IdResIds
import app.ui.binding.PlaybackOverlayBinding
import app.vod.ui.StreamingProviderLookup
import app.vod.ui.TitleListAdapter
import app.vod.ui.TrailerPlayer
import app.vod.ui.VodShelf
import app.vod.ui.VodShelfSorter
import coil.dispose
import coil.load
import com.obmeno.tv.ui.player.PlayerActivity
import com.obmeno.tv.vod.ContinueWatchingEntry
import com.obmeno.tv.vod.VodItemEntity
import com.obmeno.tv.vod.VodMetadata
import com.obmeno.tv.vod.VodRepository
import com.obmeno.tv.vod.VodShelfPreview
import com.obmeno.tv.vod.VodSyncCoordinator
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VodBrowseActivity : ImmersiveActivity() {

    private lateinit var binding: PlaybackOverlayBinding
    private lateinit var vodRepository: VodRepository
    private lateinit var shelfAdapter: VodShelfAdapter

    /**
     * category and subgenre come from intent extras; subgenre wins in fetchFirstPage, and the
     * extra rows appear only when subgenre is null and category is "FILMES" or "SÉRIES".
     */
    private var category: String? = null
    private var subgenre: String? = null
    /**
     * Each job is cancelled before it is replaced, so at most one of each kind runs at a time.
     */
    private var syncJob: Job? = null
    private var previewJob: Job? = null
    private var enrichJob: Job? = null
    private var previewPlayer: TrailerPlayer? = null
    /**
     * Stays -1 until the first buildShelves finishes, and the collector ignores revisions while it
     * is negative, so the initial load is not followed by a second rebuild.
     */
    private var catalogRevision = -1
    /**
     * Makes showDetailPanel and hideDetailPanel no-ops when called twice in a row.
     */
    private var detailsOpen = false
    private var focusBeforeDetail: View? = null

    // Guarded explicitly in showDetailPanel()/hideDetailPanel(); toggled whenever
    // detailsOpen changes, so BACK can only be handled when it can close the panel.
    private val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() = hideDetailPanel(restoreFocus = true)
    }

    companion object {
        /**
         * Sets only the "category" extra, so an activity started this way has a null subgenre.
         */
        fun launch(context: Context, category: String) {
            context.startActivity(
                Intent(context, VodBrowseActivity::class.java)
                    .putExtra("category", category)
            )
        }
    }

    /**
     * Any category other than "SÉRIES", null included, is reported as "FILMES".
     */
    override fun getTrackingScreen(): String {
        return if (category == "SÉRIES") "SERIES" else "FILMES"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PlaybackOverlayBinding.inflate(layoutInflater)
        setContentView(binding.root)
        subgenre = intent.getStringExtra("subgenre")
        category = intent.getStringExtra("category")
        vodRepository = VodRepository(this)
        // The trailer player exists only for movies and series; for other categories previewPlayer
        // stays null and every previewPlayer?. call is skipped.
        val isStreaming = category == "FILMES" || category == "SÉRIES"
        if (isStreaming) previewPlayer = TrailerPlayer(this)
        // Poster focus updates the hero, a click opens details, see-all opens the grid for that
        // category and subgenre, and continue-watching entries open the player directly.
        shelfAdapter = VodShelfAdapter(
            { item ->
                updateHeroPreview(item)
            },
            { item -> openDetails(item) },
            { category, subgenre ->
                VodGridActivity.launch(this, category, subgenre)
            },
            isStreaming,
            lifecycleScope,
            { showDetailPanel() },
            null,
            { entry -> openPlayer(entry) }
        )
        binding.recyclerView2.layoutManager = LinearLayoutManager(this)
        binding.recyclerView2.adapter = shelfAdapter

        // The panel list gets its adapter only when showDetailPanel runs.
        binding.recyclerView1.layoutManager = LinearLayoutManager(this)
        // Registered against this lifecycle and disabled at first, so BACK keeps its default
        // behaviour until the panel opens.
        onBackPressedDispatcher.addCallback(this, backCallback)

        bindTopNav()
        loadShelves()

        // Collects only while STARTED and rebuilds with focus restored when the revision differs
        // from the one last built. Example: shelves built at revision 3 and 4 arrives, so the
        // first page is fetched again and buildShelves stores the current revision.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                VodRepository.catalogRevision.collect { revision ->
                    if (catalogRevision >= 0 && revision != catalogRevision) {
                        val firstPage = fetchFirstPage()
                        buildShelves(firstPage, restoreFocus = true)
                    }
                }
            }
        }
    }

    /**
     * Releases the trailer player before the activity is torn down.
     */
    override fun onDestroy() { previewPlayer?.release(); super.onDestroy() }
    override fun onResume() {
        super.onResume()
        NavBarController.updateAdultIcon(this, binding.topNav.iconAdult)
        // Only the continue-watching shelf is re-read here; the other shelves stay as they are.
        if (::shelfAdapter.isInitialized && shelfAdapter.itemCount > 0) {
            lifecycleScope.launch {
                val continueShelf = loadContinueWatching()
                shelfAdapter.refreshContinueWatchingShelf(continueShelf)
                // Keep the category panel titles in sync with the shelves.
                shelfTitles = shelfAdapter.getShelfTitles()
            }
            VodSyncCoordinator.requestFromSession(this)
        }
    }

    /**
     * Stops the trailer when the screen is hidden; the next poster focus loads one again through
     * updateHeroPreview.
     */
    override fun onStop() {
        super.onStop()
        previewPlayer?.stop()
    }

    /**
     * SeeAll tiles have no chid, so they never match a saved focus tag.
     */
    private fun getItemChid(item: VodShelfAction): Int? = when (item) {
        is VodShelfAction.Poster -> item.item.chid
        is VodShelfAction.ContinueWatching -> item.entry.item.chid
        is VodShelfAction.SeeAll -> null
    }

    /**
     * Times the database read and the shelf build separately and logs both with the shelf count,
     * then asks the sync coordinator for a sync.
     */
    private fun loadShelves() {
        lifecycleScope.launch {
            val t0 = SystemClock.elapsedRealtime()
            val firstPage = fetchFirstPage()
            val t1 = SystemClock.elapsedRealtime()
            buildShelves(firstPage, restoreFocus = false)
            val t2 = SystemClock.elapsedRealtime()
            Log.i(
                "VodBrowse",
                "abriu ${category ?: subgenre}: leitura do banco=${t1 - t0}ms, " +
                    "montagem=${t2 - t1}ms, ${firstPage.size} prateleiras"
            )
            VodSyncCoordinator.requestFromSession(this@VodBrowseActivity)
            // Only an empty first page makes the screen wait for a sync to finish.
            if (firstPage.isEmpty()) startSyncing()
        }
    }

    /**
     * Returns null for subgenre screens, for categories other than movies and series, and when no
     * entry of the current category remains after filtering.
     */
    private suspend fun loadContinueWatching(): VodShelf? {
        if (subgenre != null) return null
        if (category != "FILMES" && category != "SÉRIES") return null
        val entries = vodRepository.continueWatching()
            .filter { it.item.category == category }
        if (entries.isEmpty()) return null
        return VodShelf(
            getString(ColorResIds.continue_watching),
            entries.map { VodShelfAction.ContinueWatching(it) },
            true
        )
    }

    /**
     * A non-null subgenre takes priority over category, and a null category falls back to
     * "FILMES".
     */
    private suspend fun fetchFirstPage(): List<VodShelfPreview> {
        return if (subgenre != null) {
            vodRepository.browseSubgenre(subgenre!!, 10)
        } else {
            vodRepository.browseCategory(category ?: "FILMES", 10)
        }
    }

    /**
     * Builds the shelves from the first page of previews, adds the recently-added
     * and continue-watching shelves for movies/series and, when [restoreFocus] is set,
     * puts the scroll position and the focused item back.
     */
    private suspend fun buildShelves(
        firstPage: List<VodShelfPreview>,
        restoreFocus: Boolean
    ) {
        // The focus tag and scroll state are captured before the adapter changes; only Int tags
        // are kept, and these are matched against chids later.
        val focusedTag = if (restoreFocus) currentFocus?.tag as? Int else null
        val scrollState = if (restoreFocus) {
            binding.recyclerView2.layoutManager?.onSaveInstanceState()
        } else null

        // The spinner is hidden even when the page is empty, so the empty label is shown in its
        // place.
        setLoading(false)
        if (firstPage.isEmpty()) {
            setEmptyVisible(true)
            return
        }
        setEmptyVisible(false)

        // Each sorted preview becomes one shelf, and a blank subgenre gets the untitled label. A
        // SeeAll tile is added only when the preview has more items than it shows: with total 25
        // and 10 items the shelf has 10 posters plus SeeAll, and with total 10 it has just the
        // posters.
        val shelves = VodShelfSorter.INSTANCE.sortPreviews(category, firstPage).map { preview ->
            preview as VodShelfPreview
            VodShelf(
                preview.subgenre.ifBlank { getString(ColorResIds.untitled_shelf) },
                preview.items.map { VodShelfAction.Poster(it) } +
                    if (preview.total > preview.items.size) {
                        listOf(VodShelfAction.SeeAll(preview.category, preview.subgenre))
                    } else emptyList()
            )
        }.toMutableList()

        // recentlyAdded only decides whether the row exists. For movies its content is taken from
        // trendingMovies, and for series the recently-added list itself is shown.
        if (subgenre == null &&
            (category == "FILMES" || category == "SÉRIES")
        ) {
            val recentlyAdded = vodRepository.recentlyAdded(category!!, 10)
            if (recentlyAdded.isNotEmpty()) {
                val recentItems = if (category == "FILMES") {
                    vodRepository.trendingMovies(10).map {
                        VodShelfAction.Poster(it.item, it.highlight)
                    }
                } else {
                    recentlyAdded.map { VodShelfAction.Poster(it) }
                }
                shelves.add(
                    0,
                    VodShelf(
                        getString(ColorResIds.recently_added),
                        recentItems
                    )
                )
            }
        }

        // Goes to index 1, after the recently-added row when that row exists, otherwise after the
        // first sorted shelf.
        loadContinueWatching()?.let { shelves.add(1, it) }

        shelfAdapter.replaceShelves(shelves)
        // Recorded after the adapter is replaced; from here on, a different revision in the
        // collector triggers a rebuild.
        catalogRevision = VodRepository.catalogRevision.value
        // Refreshes the recently-added shelf in the background.
        enrichJob?.cancel()
        // The title check confirms the first row is the recently-added one before refreshing it,
        // and the earlier enrichJob is already cancelled so an old refresh cannot overwrite the
        // new row.
        if (subgenre == null &&
            (category == "FILMES" || category == "SÉRIES") &&
            shelves.firstOrNull()?.title == getString(ColorResIds.recently_added)
        ) {
            enrichJob = lifecycleScope.launch {
                refreshFirstShelf(shelves)
            }
        }

        // Restored after replaceShelves so the saved offsets apply to the new rows.
        if (scrollState != null) binding.recyclerView2.layoutManager?.onRestoreInstanceState(scrollState)
        if (focusedTag != null) {
            // Puts focus back on the item that had it before the rebuild.
            val shelfIndex = shelves.indexOfFirst { shelf -> shelf.items.any { getItemChid(it) == focusedTag } }
            // The outer list scrolls to the shelf and, after layout, the inner row scrolls to the
            // item. A second post is needed because the item view exists only once the inner row
            // has laid it out.
            if (shelfIndex >= 0) {
                val itemIndex = shelves[shelfIndex].items.indexOfFirst { getItemChid(it) == focusedTag }
                (binding.recyclerView2.layoutManager as? LinearLayoutManager)
                    ?.scrollToPosition(shelfIndex)
                binding.recyclerView2.post {
                    binding.recyclerView2
                        .findViewHolderForAdapterPosition(shelfIndex)
                        ?.let { holder ->
                            val rv = (holder as? VodShelfAdapter.ShelfViewHolder)
                                ?.binding?.listView ?: return@let
                            rv.layoutManager?.scrollToPosition(itemIndex)
                            rv.post {
                                rv.layoutManager?.findViewByPosition(itemIndex)
                                    ?.requestFocus()
                            }
                        }
                }
            }
        }

        // Kept in adapter order, so an index chosen in the panel is also the shelf's adapter
        // position in scrollToShelf.
        shelfTitles = shelves.map { it.title }

        // Only the first build sets the hero, and only when the first tile is a Poster; rebuilds
        // leave the current hero alone.
        if (!restoreFocus) {
            val first = shelves.firstOrNull()?.items?.firstOrNull() as? VodShelfAction.Poster
            if (first != null) updateHeroPreview(first.item)
        }
    }

    /**
     * Shows the loading indicator and, once a running sync has finished,
     * reads the first page again and builds the shelves from it.
     */
    private fun startSyncing() {
        // Waits for a syncing=true followed by syncing=false. A false seen before any true is
        // ignored, so a sequence of false, true, false rebuilds only on the last value. The job
        // then cancels itself, so later syncs do not rebuild again.
        setLoading(true)
        syncJob?.cancel()
        syncJob = lifecycleScope.launch {
            var syncedOnce = false
            VodSyncCoordinator.syncing.collect { syncing ->
                if (syncing) {
                    syncedOnce = true
                } else if (syncedOnce) {
                    val firstPage = fetchFirstPage()
                    if (firstPage.isNotEmpty()) {
                        buildShelves(firstPage, restoreFocus = false)
                    } else {
                        // A sync that still yields nothing keeps the empty label visible.
                        setEmptyVisible(true)
                    }
                    syncJob?.cancel()
                }
            }
        }
    }

    /** Shelf titles listed in the category panel. */
    private var shelfTitles: List<String> = emptyList()

    /** Current width of the category panel. */
    private var detailPanelWidth = 0f

    /**
     * Does nothing while the panel is open or when there are no titles. Otherwise it enables BACK,
     * remembers the current focus, blocks focus on the shelves, sizes frame3 to the widest title
     * and slides it in from -width to 0 over 220 ms. The first title is focused after layout.
     */
    private fun showDetailPanel() {
        if (detailsOpen || shelfTitles.isEmpty()) return
        detailsOpen = true
        backCallback.isEnabled = true
        focusBeforeDetail = currentFocus
        setShelvesFocusable(false)
        detailPanelWidth = measureDetailWidth()
        binding.frame3.layoutParams = binding.frame3.layoutParams.apply {
            width = detailPanelWidth.toInt()
        }
        binding.recyclerView1.adapter = TitleListAdapter(
            titles = shelfTitles,
            onSelected = { index -> scrollToShelf(index) },
            onClosed = { hideDetailPanel(restoreFocus = true) }
        )
        binding.frame3.visibility = View.VISIBLE
        binding.frame3.translationX = -detailPanelWidth
        binding.frame3.animate().translationX(0f).setDuration(220).start()
        binding.recyclerView1.post { focusFirstChild(binding.recyclerView1) }
    }

    /** The widest title sets the width, clamped between 340dp and 640dp. */
    private fun measureDetailWidth(): Float {
        // Titles are measured at 23sp bold, and 72dp plus 40dp is added before clamping. Example
        // at density 2: a 500px title gives 500+144+80 = 724px, inside the range 680 to 1280,
        // while a 100px title gives 324px and is raised to 680.
        val density = resources.displayMetrics.density
        val paint = TextPaint()
        paint.textSize = resources.displayMetrics.scaledDensity * 23f
        paint.typeface = Typeface.DEFAULT_BOLD
        val widest = shelfTitles.maxOfOrNull { paint.measureText(it) } ?: 0f
        return (widest + 72 * density + 40 * density)
            .coerceIn(340 * density, 640 * density)
    }

    /**
     * Slides the panel out over 200 ms and sets it to GONE only when the animation ends.
     * scrollToShelf passes false because it moves focus to the chosen shelf itself.
     */
    private fun hideDetailPanel(restoreFocus: Boolean) {
        if (!detailsOpen) return
        detailsOpen = false
        backCallback.isEnabled = false
        setShelvesFocusable(true)
        binding.frame3.animate()
            .translationX(-detailPanelWidth)
            .setDuration(200)
            .withEndAction { binding.frame3.visibility = View.GONE }
            .start()
        if (restoreFocus) focusBeforeDetail?.requestFocus()
        focusBeforeDetail = null
    }

    /**
     * Puts the chosen shelf at the top with no offset, then waits for the outer layout and again
     * for the row's layout before focusing the row's first item.
     */
    private fun scrollToShelf(shelfIndex: Int) {
        hideDetailPanel(restoreFocus = false)
        val manager = binding.recyclerView2.layoutManager as? LinearLayoutManager ?: return
        manager.scrollToPositionWithOffset(shelfIndex, 0)
        binding.recyclerView2.post {
            (binding.recyclerView2.findViewHolderForAdapterPosition(shelfIndex)
                    as? VodShelfAdapter.ShelfViewHolder)?.binding?.listView
                ?.apply { post { focusFirstChild(this) } }
        }
    }

    /**
     * Falls back to the first attached child when position 0 has no laid-out view.
     */
    private fun focusFirstChild(recyclerView: RecyclerView) {
        (recyclerView.layoutManager?.findViewByPosition(0) ?: recyclerView.getChildAt(0))
            ?.requestFocus()
    }

    /** Blocks focus on the shelves and the top bar while the category panel is open. */
    private fun setShelvesFocusable(focusable: Boolean) {
        // FOCUS_BEFORE_DESCENDANTS is the value used when focus is unblocked on close.
        val descendants = if (focusable) ViewGroup.FOCUS_BEFORE_DESCENDANTS
        else ViewGroup.FOCUS_BLOCK_DESCENDANTS
        binding.contentContainer.descendantFocusability = descendants
        binding.topNav.root.descendantFocusability = descendants
    }

    private fun setLoading(loading: Boolean) {
        binding.progressBar.visibility = if (loading) View.VISIBLE else View.GONE
    }

    private fun bindTopNav() {
        val section = resolveSection()
        NavBarController.bind(this, binding.topNav, section)
        NavBarController.focusActiveTab(binding.topNav, section)
        // Every top-bar tab and icon sends DOWN focus to the same target, shelves_focus_target.
        val toCarousel = IdResIds.shelves_focus_target
        listOf(
            binding.topNav.tabTv, binding.topNav.tabEsportes, binding.topNav.tabFilmes,
            binding.topNav.tabSeries, binding.topNav.tabNovelas, binding.topNav.tabInfantil,
            binding.topNav.iconFavorites, binding.topNav.iconSearch, binding.topNav.iconAccount,
            binding.topNav.iconAdult, binding.topNav.iconSettings
        ).forEach { it.nextFocusDownId = toCarousel }
    }

    private fun resolveSection(): NavBarController.NavTab = when {
        // The "DESENHOS" subgenre is checked first, so it picks the INFANTIL tab whatever the
        // category.
        subgenre == "DESENHOS" -> NavBarController.NavTab.INFANTIL
        category == "FILMES" -> NavBarController.NavTab.FILMES
        category == "SÉRIES" -> NavBarController.NavTab.SERIES
        category == "NOVELAS" -> NavBarController.NavTab.NOVELAS
        else -> NavBarController.NavTab.NONE
    }

    private fun setEmptyVisible(visible: Boolean) {
        binding.label5.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun openDetails(item: VodItemEntity) {
        VodDetailActivity.start(this, item.chid, item.category)
    }

    /**
     * Playback starts at the saved progress position, skipping the details screen.
     */
    private fun openPlayer(entry: ContinueWatchingEntry) {
        PlayerActivity.launchVod(
            this,
            entry.item.name,
            entry.source.address,
            entry.item.chid,
            entry.source.id,
            entry.progress.positionMs
        )
    }

    /**
     * Renders the hero for the focused item and starts its trailer preview; missing
     * metadata is filled in after a 350 ms pause and the hero is rendered again.
     */
    private fun updateHeroPreview(item: VodItemEntity) {
        // Renders at once with what the item already has, then starts its trailer into the hero
        // video view.
        renderHero(item)
        previewPlayer?.loadTrailer(item.tmdbId, binding.videoPreviewHero)

        // Cancelled even when the new item needs no fill, so a slow fill for an earlier item
        // cannot overwrite the hero. During quick focus moves the 350 ms delay is usually
        // cancelled before any fill starts.
        previewJob?.cancel()
        if (!VodMetadata.needsFill(item)) return
        previewJob = lifecycleScope.launch {
            delay(350L)
            val filled = VodMetadata.fill(this@VodBrowseActivity, item)
            // Renders again only when the filled item differs from the original.
            if (filled != item) renderHero(filled)
        }
    }

    /**
     * Fills the hero area: provider badge, title or title logo, metadata line,
     * description and backdrop. Called again once the metadata has been filled.
     */
    private fun renderHero(item: VodItemEntity) {
        // Shows the provider image when the subgenre maps to a known service, otherwise the
        // subgenre as text.
        val serviceRes = StreamingProviderLookup.INSTANCE.findServiceId(item.subgenre)
        if (serviceRes != null) {
            binding.label3.visibility = View.GONE
            binding.imageView2.visibility = View.VISIBLE
            binding.imageView2.setImageResource(serviceRes)
        } else {
            binding.label3.visibility = View.VISIBLE
            binding.imageView2.visibility = View.GONE
            binding.label3.text = item.subgenre
        }

        binding.label4.text = item.name
        // A non-blank title logo replaces the text title; the onError listener swaps the text
        // title back.
        if (!item.titleLogoUrl.isNullOrBlank()) {
            binding.label4.visibility = View.GONE
            binding.imageHeroTitleLogo.visibility = View.VISIBLE
            binding.imageHeroTitleLogo.load(item.titleLogoUrl) {
                listener(onError = { _, _ ->
                    // Falls back to the text title when the logo can't be loaded.
                    binding.imageHeroTitleLogo.visibility = View.GONE
                    binding.label4.visibility = View.VISIBLE
                })
            }
        } else {
            binding.label4.visibility = View.VISIBLE
            binding.imageHeroTitleLogo.visibility = View.GONE
        }

        // Empty, zero or blank values are dropped. Example: genre "Drama", rating 8.0, 1 season,
        // runtime 98 and rating "L" give "Drama  •  ★ 8.0  •  1 temporada  •  1h 38min  •  Livre".
        val pieces = listOfNotNull(
            item.genre?.takeIf { it.isNotBlank() },
            VodMetadata.yearOf(item)?.toString(),
            item.rating?.toDouble()?.takeIf { it > 0 }?.let {
                "★ " + "%.1f".format(it)
            },
            item.numberOfSeasons?.toInt()?.takeIf { it > 0 }?.let {
                if (it == 1) "1 temporada" else "$it temporadas"
            },
            item.seriesStatus?.takeIf { it.isNotBlank() },
            item.runtime?.toInt()?.takeIf { it > 0 }?.let { formatRuntime(it) },
            item.contentRating
                ?.takeIf { it.isNotBlank() }
                ?.let(::formatContentRating),
        )
        if (pieces.isNotEmpty()) {
            binding.label2.visibility = View.VISIBLE
            binding.label2.text = pieces.joinToString("  •  ")
        } else {
            binding.label2.visibility = View.GONE
        }

        binding.label1.text = item.description
        // Falls back from the backdrop to the logo. With neither, the pending load is disposed and
        // the image cleared, so the previous item's artwork does not stay on screen.
        val artwork = item.backdropUrl ?: item.logoUrl
        if (!artwork.isNullOrBlank()) {
            binding.imageHero.load(artwork)
        } else {
            binding.imageHero.dispose()
            binding.imageHero.setImageDrawable(null)
        }
    }

    /** "L" becomes "Livre", a numeric rating gets " anos"; anything else is shown trimmed as is. */
    private fun formatContentRating(value: String): String {
        // Example: " l " becomes "Livre", "14" becomes "14 anos", and "PG" is shown unchanged.
        val normalized = value.trim()
        return when {
            normalized.equals("L", ignoreCase = true) -> "Livre"
            normalized.toIntOrNull() != null -> "$normalized anos"
            else -> normalized
        }
    }

    /** "98 min" → "1h 38min". */
    private fun formatRuntime(minutes: Int): String {
        // Example: 45 gives "45min" and 120 gives "2h 0min".
        val hours = minutes / 60
        val rest = minutes % 60
        return if (hours > 0) "${hours}h ${rest}min" else "${rest}min"
    }

    /**
     * Replaces the recently-added shelf with refreshed trending movies or enriched
     * series, keeping the row's scroll position and focused item.
     */
    private suspend fun refreshFirstShelf(shelves: List<VodShelf>) {
        // For movies, trendingMovies is called with a second argument of true; series are enriched
        // from the recent list instead.
        val fresh = if (category == "FILMES") {
            vodRepository.trendingMovies(10, true)
                .map { VodShelfAction.Poster(it.item, it.highlight) }
        } else {
            vodRepository.enrichRecentSeries(10).map { VodShelfAction.Poster(it) }
        }
        // An empty result leaves the current row untouched.
        if (fresh.isEmpty()) return

        // The holder is null when row 0 is not attached. In that case no scroll or focus state is
        // saved, and nothing is restored after the update.
        val row = binding.recyclerView2
            .findViewHolderForAdapterPosition(0) as? VodShelfAdapter.ShelfViewHolder
        val list = row?.binding?.listView
        val scrollState = list?.layoutManager?.onSaveInstanceState()
        // Saved before the shelf is replaced.
        val hadFocus = list?.hasFocus() == true
        // Falls back to position 0 when the row had no focused child.
        val focusedPosition = if (hadFocus && list != null) {
            list.focusedChild?.let { list.getChildAdapterPosition(it) } ?: 0
        } else 0
        val focusedTag = list?.focusedChild?.tag
        // While the row has focus, keep its current order and only swap in the
        // refreshed items, matched by chid.
        val shown = if (hadFocus && category == "FILMES") {
            val byChid = fresh.associateBy { it.item.chid }
            shelves.first().items
                .map { if (it is VodShelfAction.Poster) byChid[it.item.chid] ?: it else it }
        } else {
            fresh
        }
        // Scroll and focus are restored only when updateFirstShelf returns true.
        if (shelfAdapter.updateFirstShelf(
                VodShelf(
                    getString(ColorResIds.recently_added),
                    shown
                )
            )
        ) {
            binding.recyclerView2.post {
                (binding.recyclerView2
                    .findViewHolderForAdapterPosition(0) as? VodShelfAdapter.ShelfViewHolder)
                    ?.binding?.listView?.let { rv ->
                        if (scrollState != null) rv.layoutManager?.onRestoreInstanceState(scrollState)
                        // Focus goes back to the same item, or to the old position if it is gone.
                        if (hadFocus) {
                            rv.post {
                                // Example: focus was at position 7 and that chid is no longer in a
                                // five-item row, so focus goes to position 4.
                                val index = shown.indexOfFirst { getItemChid(it) == focusedTag }
                                val position = if (index >= 0) {
                                    index
                                } else {
                                    focusedPosition.coerceIn(0, shown.lastIndex)
                                }
                                rv.layoutManager?.findViewByPosition(position)?.requestFocus()
                            }
                        }
                    }
            }
        }
    }
}
