/*
 * Runs a search screen where hardware keys and an on-screen keyboard edit one shared query buffer,
 * and each change triggers a debounced search over channels and VOD items. The input handlers
 * change `query` and call `updateQuery`. That calls `performSearch`, which cancels the previous
 * job and starts `fetchResults`, and the shelves it builds are handed to `shelfAdapter`.
 * `initialize` runs in parallel: it makes sure a VOD catalog exists, sets `indexReady`, and reruns
 * any query typed meanwhile. When no category was passed, it may also load the channel catalog and
 * rerun the query once more. A category extra limits results to one VOD shelf, and picking a
 * result opens either the player or a detail screen.
 */
package com.obmeno.tv.ui.search

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import app.layout.DeviceUtils
import app.layout.ImmersiveActivity
import app.layout.ScreenLayout
import com.obmeno.tv.R
import app.ui.binding.KeyboardSearchBinding
import com.obmeno.tv.network.ChannelCatalogHolder
import com.obmeno.tv.network.ChannelRepository
import com.obmeno.tv.network.SessionHolder
import com.obmeno.tv.ui.keyboard.OnScreenKeyboard
import com.obmeno.tv.ui.player.PlayerActivity
import com.obmeno.tv.ui.vod.VodDetailActivity
import com.obmeno.tv.vod.SearchText
import com.obmeno.tv.vod.VodMetadata
import com.obmeno.tv.vod.VodRepository
import com.obmeno.tv.vod.VodSyncCoordinator
import shelf.Shelf
import shelf.ShelfAdapter
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SearchActivity : ImmersiveActivity() {
    private lateinit var binding: KeyboardSearchBinding
    private lateinit var shelfAdapter: ShelfAdapter
    private lateinit var vodRepository: VodRepository
    /**
     * Holds the one pending search; it is cancelled before each new search so output from older
     * keystrokes cannot overwrite newer results.
     */
    private var searchJob: Job? = null
    /**
     * Stays false until `initialize` has synced the catalog; until then `fetchResults` returns no
     * VOD items, only channels.
     */
    private var indexReady = false
    /**
     * Non-null only when a nonblank category extra was passed; it switches the screen to VOD-only
     * results in a single shelf.
     */
    private var category: String? = null
    /**
     * Every append path refuses to add once the length has reached 40.
     */
    private val query = StringBuilder()

    /**
     * Only ACTION_DOWN is handled here; delete, space, letters and digits are consumed even when
     * the query does not change, so they never reach the focused view.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action != KeyEvent.ACTION_DOWN) return super.dispatchKeyEvent(event)
        when (event.keyCode) {
            KeyEvent.KEYCODE_DEL -> {
                if (query.isNotEmpty()) {
                    query.deleteCharAt(query.length - 1)
                    updateQuery()
                }
                return true
            }

            KeyEvent.KEYCODE_SPACE -> {
                // A space cannot start the query; trailing spaces are trimmed before searching
                // anyway.
                if (query.isNotEmpty() && query.length < 40) {
                    query.append(' ')
                    updateQuery()
                }
                return true
            }
        }
        if (event.keyCode in KeyEvent.KEYCODE_A..KeyEvent.KEYCODE_Z ||
            event.keyCode in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9
        ) {
            // `unicodeChar` is 0 for key combinations that produce no character; lowercasing keeps
            // typed text uniform whatever the meta state.
            val char = event.unicodeChar
            if (char > 0 && query.length < 40) {
                query.append(char.toChar().lowercaseChar())
                updateQuery()
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = KeyboardSearchBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ScreenLayout.INSTANCE.applyBindingLayout(this, binding)
        // A blank extra is treated the same as a missing one.
        category = intent.getStringExtra(EXTRA_CATEGORY)?.takeIf { it.isNotBlank() }
        category?.let { binding.hintText.hint = getString(R.string.search_keyboard_hint_category, it.lowercase()) }
        vodRepository = VodRepository(this)
        shelfAdapter = ShelfAdapter(onPlay = {}, onOpen = { handleResult(it) }, onMoveLeft = { binding.keyboard.restoreFocus() })
        // Two columns in portrait on touch devices, otherwise derived from the screen width in dp.
        val columns = if (DeviceUtils.isTouchscreenDevice(this) &&
            resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            2
        } else ((resources.displayMetrics.widthPixels / resources.displayMetrics.density - 421f) / 190f)
            .toInt()
            .coerceIn(2, 6)
        // Example: 1280 px at density 1.0 gives (1280 − 421) / 190 = 4.5, so 4 columns; 1920 dp
        // gives 7.9, which is capped at 6.
        val layoutManager = GridLayoutManager(this, columns)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Header rows take the full width; every other item fills one cell.
            override fun getSpanSize(position: Int): Int = if (shelfAdapter.isHeader(position)) columns else 1
        }
        binding.recyclerResults.layoutManager = layoutManager
        binding.recyclerResults.adapter = shelfAdapter
        setupKeyboard()
        initialize()
    }

    private fun setupKeyboard() {
        binding.keyboard.rightFocusId = R.id.recyclerResults
        binding.keyboard.onMoveToResults = { shelfAdapter.focusFirst(binding.recyclerResults) }
        binding.keyboard.listener = object : OnScreenKeyboard.KeyboardListener {
            // The search key clears the query rather than submitting it, since searching already
            // happens as the user types.
            override fun onSearch() {
                if (query.isNotEmpty()) {
                    query.setLength(0)
                    updateQuery()
                }
            }

            override fun onDelete() {
                if (query.isNotEmpty()) {
                    query.deleteCharAt(query.length - 1)
                    updateQuery()
                }
            }

            override fun onCharTyped(text: String) {
                if (query.length < 40) {
                    query.append(text)
                    updateQuery()
                }
            }
        }
        // Posted so focus is requested after the keyboard has been laid out.
        binding.keyboard.post { binding.keyboard.requestFirstFocus() }
    }

    private fun initialize() = lifecycleScope.launch {
        val service = SessionHolder.authResponse?.service
        val token = service?.token
        // With no local catalog, the screen waits for a full refresh; otherwise it only asks the
        // coordinator for a session-driven refresh and continues at once.
        if (!vodRepository.hasCatalog()) {
            VodSyncCoordinator.refreshBlocking(
                context = this@SearchActivity,
                vodUrl = service?.vodUrl,
                token = token,
                vodDbUrl = SessionHolder.config?.vodDbUrl,
                cacheVersion = SessionHolder.config?.vodCacheVersion
            )
        } else VodSyncCoordinator.requestFromSession(this@SearchActivity)
        indexReady = true
        // Any failure while warming the index is ignored, and searching still proceeds.
        runCatching { vodRepository.warmSearchIndex() }
        // A query typed while loading ran without VOD results, so it is repeated at once against
        // the ready index.
        if (query.isNotEmpty()) performSearch(query.toString(), immediate = true)
        // Channels are loaded only in unfiltered mode and only when no catalog is cached; the
        // channel URL, EPG URL and token must all be nonblank.
        if (category == null && ChannelCatalogHolder.catalog == null) {
            val chUrl = service?.chUrl
            val epgUrl = SessionHolder.epgUrl()
            if (!chUrl.isNullOrBlank() && !epgUrl.isNullOrBlank() && !token.isNullOrBlank()) {
                ChannelRepository().loadCatalog(chUrl, epgUrl, token)
                    .onSuccess {
                        ChannelCatalogHolder.catalog = it
                        // Reruns the query so that the newly loaded channels appear.
                        if (query.isNotEmpty()) performSearch(query.toString(), immediate = true)
                    }
            }
        }
    }

    private fun updateQuery() {
        binding.hintText.text = query.toString()
        performSearch(query.toString(), immediate = false)
    }

    private fun performSearch(text: String, immediate: Boolean) {
        searchJob?.cancel()
        val cleanQuery = text.trim()
        // Whitespace-only input clears the results and shows the empty-search message; the
        // previous job is already cancelled at this point.
        if (cleanQuery.isEmpty()) {
            showMessage(getString(R.string.search_empty))
            shelfAdapter.submit(emptyList())
            return
        }
        searchJob = lifecycleScope.launch {
            // Debounce typing; immediate searches skip the delay.
            if (!immediate) delay(250)
            fetchResults(cleanQuery)
        }
    }

    /**
     * Channel names are normalized and scored against the query. A negative score drops the
     * channel, and the rest are sorted by ascending score and cut to 30. Channels are skipped
     * entirely when a category is set.
     */
    private suspend fun fetchResults(text: String) {
        binding.progressBar.visibility = View.VISIBLE
        binding.titleText.visibility = View.GONE
        val normalizedQuery = SearchText.INSTANCE.normalize(text)
        val tokens = SearchText.INSTANCE.tokens(text)
        val channels = if (category == null) {
            ChannelCatalogHolder.catalog?.visibleChannels.orEmpty().mapNotNull { channel ->
                val score = SearchText.INSTANCE.score(SearchText.INSTANCE.normalize(channel.name?.init.orEmpty()), normalizedQuery, tokens)
                if (score < 0) null else channel to score
            }.sortedBy { it.second }.take(30).map { SearchResult.Channel(it.first) }
        } else emptyList()
        val vods = if (indexReady) vodRepository.search(text, category) else emptyList()
        // VOD items are split into movies and series using the series-category flag.
        val movies = vods.filterNot(VodMetadata::isSeriesCategory).map(SearchResult::Vod)
        val series = vods.filter(VodMetadata::isSeriesCategory).map(SearchResult::Vod)
        binding.progressBar.visibility = View.GONE
        // In category mode every VOD item goes into one shelf named after the category. Otherwise
        // there are up to three shelves, channels, movies and series, and empty ones are left out.
        val shelves = category?.let {
            listOfNotNull(Shelf(it, vods.map(SearchResult::Vod)).takeIf { shelf -> shelf.items.isNotEmpty() })
        } ?: listOfNotNull(
            Shelf(getString(R.string.channels), channels).takeIf { it.items.isNotEmpty() },
            Shelf(getString(R.string.movies), movies).takeIf { it.items.isNotEmpty() },
            Shelf(getString(R.string.series), series).takeIf { it.items.isNotEmpty() }
        )
        // The title text stays hidden unless there are no results at all.
        if (shelves.isEmpty()) showMessage(getString(R.string.empty_results)) else binding.titleText.visibility = View.GONE
        shelfAdapter.submit(shelves)
    }

    private fun handleResult(result: SearchResult) {
        when (result) {
            is SearchResult.Channel -> {
                // The first source with a nonblank address is used; if none has one, selecting the
                // channel does nothing.
                val address = result.channel.sources.orEmpty()
                    .firstOrNull { !it.address.isNullOrBlank() }
                    ?.address
                if (!address.isNullOrBlank()) {
                    PlayerActivity.launch(this, displayTitle(result), address)
                }
            }

            is SearchResult.Vod -> VodDetailActivity.start(this, result.item.chid, result.item.category)
        }
    }

    /**
     * Falls back from the channel name to its id, then to a label built from `chid`.
     */
    private fun displayTitle(result: SearchResult.Channel): String =
        result.channel.name?.init ?: result.channel.id ?: "Canal ${result.channel.chid}"

    private fun showMessage(message: String) {
        binding.progressBar.visibility = View.GONE
        binding.titleText.text = message
        binding.titleText.visibility = View.VISIBLE
    }

    override fun getTrackingScreen(): String = "BUSCA"

    companion object {
        private const val EXTRA_CATEGORY = "search_category"

        /**
         * A null category is stored as a null extra, which `onCreate` reads back as no category.
         */
        fun start(context: Context, category: String? = null) {
            context.startActivity(Intent(context, SearchActivity::class.java).putExtra(EXTRA_CATEGORY, category))
        }
    }
}
