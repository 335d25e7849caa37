/*
 * Shows a sidebar of subgenres for one VOD category and a grid of posters for the selected
 * subgenre. onCreate reads the category and start subgenre from the intent and wires both
 * adapters. It then calls loadSidebar, which fetches subgenres, prepends a favorites entry and
 * calls loadItems to fill the grid. The activity shares mutable state across callbacks: subgenre
 * (the current key), fullscreen (header and sidebar hidden, grid widened) and initializing (true
 * for the first 700 ms). Adapters and gridLayoutManager must exist before setFullscreen runs,
 * since it updates both.
 */
package com.obmeno.tv.ui.vod

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.layout.DeviceUtils
import app.layout.ImmersiveActivity
import app.resources.StringResIds
import app.ui.binding.ActivityVodGridBinding
import app.vod.ui.PosterAdapter
import app.vod.ui.SubgenreAdapter
import app.vod.ui.VodSubgenreEntry
import com.obmeno.tv.ui.search.SearchActivity
import com.obmeno.tv.vod.VodFavoritesPreferences
import com.obmeno.tv.vod.VodItemEntity
import com.obmeno.tv.vod.VodRepository
import kotlinx.coroutines.launch

class VodGridActivity : ImmersiveActivity() {

    /**
     * Series-like categories (first letter "S") report "SERIES" and everything else reports
     * "FILMES". The isInitialized check covers calls made before onCreate assigns category.
     */
    override fun getTrackingScreen(): String =
        if (::category.isInitialized && category.startsWith("S")) "SERIES" else "FILMES"

    companion object Launcher {
        /**
         * The extra keys here must match the ones onCreate reads back.
         */
        fun launch(context: Context, category: String, subgenre: String) {
            context.startActivity(
                Intent(context, VodGridActivity::class.java)
                    .putExtra("category", category)
                    .putExtra("subgenre", subgenre)
            )
        }
    }

    private lateinit var binding: ActivityVodGridBinding
    private lateinit var repository: VodRepository
    private lateinit var sidebarAdapter: SubgenreAdapter
    private lateinit var gridAdapter: PosterAdapter
    private lateinit var gridLayoutManager: GridLayoutManager

    private lateinit var category: String
    private var subgenre = ""
    private var fullscreen = false

    /**
     * Example: a 1920 px wide screen at density 2 is 960 dp. In landscape with the sidebar shown
     * and tvLayout true, 960 − 281 − 40 = 639, and 639 / 176 = 3.6, giving 3 columns. In
     * fullscreen, 920 / 176 = 5.2, giving 5 columns. The result is clamped to 2..8.
     */
    private fun computeColumnCount(sidebarVisible: Boolean): Int {
        val screenWidthDp = resources.displayMetrics.widthPixels / resources.displayMetrics.density
        // Em retrato no layout de toque a barra lateral não ocupa largura do grid.
        val portraitTvLayout = tvLayout && resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val sidebarWidthDp = if (sidebarVisible && !portraitTvLayout) 281f else 0f
        val horizontalPaddingDp = 40f
        val availableWidthDp = screenWidthDp - sidebarWidthDp - horizontalPaddingDp
        val itemWidthDp = if (tvLayout) 176f else 236f
        return (availableWidthDp / itemWidthDp).toInt().coerceIn(2, 8)
    }

    private val touchscreenDevice: Boolean by lazy { DeviceUtils.isTouchscreenDevice(this) }
    /**
     * Stays true until the delayed post at the end of onCreate clears it.
     */
    private var initializing = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVodGridBinding.inflate(layoutInflater)
        setContentView(binding.root)

        category = intent.getStringExtra("category") ?: ""
        subgenre = intent.getStringExtra("subgenre") ?: ""
        repository = VodRepository(this)

        // Botão de pesquisa: ao receber foco, o botão amplia.
        // Seta-para-baixo (DPAD_DOWN) devolve o foco pro grid de capas.
        binding.searchButton.text = getString(StringResIds.searchLabel)
        binding.searchButton.setOnClickListener {
            SearchActivity.start(this, category)
        }
        binding.searchButton.setOnFocusChangeListener { v, hasFocus ->
            v.animate().cancel()
            v.animate()
                .scaleX(if (hasFocus) 1.10f else 1.0f)
                .scaleY(if (hasFocus) 1.10f else 1.0f)
                .setDuration(150)
                .start()
            binding.searchButton.setTextColor(if (hasFocus) 0xFFFFE08A.toInt() else 0xFFFFC947.toInt())
            binding.searchButton.setShadowLayer(if (hasFocus) 8f * resources.displayMetrics.density else 0f, 0f, 0f, 0xFFFFC947.toInt())
        }
        // Both the press and the release of DPAD_DOWN are consumed, but focus moves only on
        // ACTION_DOWN, so one press moves it once. Other keys return false and keep their default
        // handling.
        binding.searchButton.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (event.action == KeyEvent.ACTION_DOWN) gridAdapter.restoreFocus(binding.recyclerGrid)
                true
            } else false
        }

        sidebarAdapter = SubgenreAdapter(
            { entry ->
                entry as VodSubgenreEntry
                // While initializing, selecting a key other than the current subgenre is undone by
                // re-marking the current one, so the start subgenre stays shown.
                if (initializing && entry.key != subgenre) {
                    sidebarAdapter.setSelectedKey(subgenre)
                } else {
                    // Fullscreen is left before switching and, with tvLayout, entered again
                    // afterwards. Because setFullscreen ignores unchanged values, this pair always
                    // recomputes the column count.
                    setFullscreen(false)
                    selectSubgenre(entry.key)
                    if (tvLayout) setFullscreen(true)
                }
            },
            {
                setFullscreen(true)
                gridAdapter.restoreFocus(binding.recyclerGrid)
            }
        )
        binding.recyclerSubgenres.layoutManager = LinearLayoutManager(this)
        binding.recyclerSubgenres.adapter = sidebarAdapter

        // Of the callbacks passed here, one enters fullscreen, one opens the detail screen for the
        // item, one leaves fullscreen and focuses the sidebar, and one focuses the search button.
        gridAdapter = PosterAdapter(
            computeColumnCount(true),
            { setFullscreen(true) },
            { item ->
                item as VodItemEntity
                VodDetailActivity.start(this, item.chid, item.category)
            },
            {
                setFullscreen(false)
                sidebarAdapter.restoreFocus(binding.recyclerSubgenres)
            },
            null,
            {
                binding.searchButton.requestFocus()
            }
        )
        // Starts with the same count given to the adapter, assuming the sidebar is visible.
        gridLayoutManager = GridLayoutManager(this, computeColumnCount(true))
        binding.recyclerGrid.layoutManager = gridLayoutManager
        val gapPx = (12 * resources.displayMetrics.density).toInt()
        // Only a bottom gap of 12 dp is added between rows, so at density 2 that is 24 px.
        binding.recyclerGrid.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.bottom = gapPx
            }
        })
        binding.recyclerGrid.adapter = gridAdapter

        if (tvLayout) {
            binding.title.isClickable = true
            binding.title.isFocusable = false
            binding.title.contentDescription = getString(StringResIds.fullscreenToggleDescription)
            binding.title.setOnClickListener { setFullscreen(!fullscreen) }
            // Posted so it runs on the main thread after onCreate has finished setting up the
            // views.
            binding.root.post { setFullscreen(true) }
        }

        loadSidebar()
        binding.root.postDelayed({ initializing = false }, 700)
    }

    private fun loadSidebar() {
        lifecycleScope.launch {
            val fromRepo = repository.subgenres(category)
            // With no subgenre from the intent, the first subgenre from the repository is used. If
            // the repository returns none, subgenre stays blank and loadItems shows the empty
            // state.
            if (subgenre.isBlank()) subgenre = fromRepo.firstOrNull() ?: ""
            // The favorites entry always comes first, using the reserved key that loadItems and
            // displayName check for.
            val entries = listOf(VodSubgenreEntry("__FAVORITES__", getString(StringResIds.favoritesLabel))) +
                fromRepo.map { VodSubgenreEntry(it, it) }
            sidebarAdapter.submitItems(entries, subgenre)
            binding.title.text = subgenre.displayName()
            loadItems(subgenre, restoreFocus = true)
        }
    }

    private fun selectSubgenre(key: String) {
        if (key == subgenre) return
        subgenre = key
        sidebarAdapter.setSelectedKey(key)
        binding.title.text = key.displayName()
        loadItems(key, restoreFocus = false)
    }

    private fun loadItems(key: String, restoreFocus: Boolean) {
        if (key.isBlank()) {
            setEmptyState(true)
            return
        }
        lifecycleScope.launch {
            setLoading(true)
            // Favorites come from the saved ids and are kept only if they belong to the current
            // category.
            val items = if (key == "__FAVORITES__") {
                val ids = VodFavoritesPreferences.INSTANCE.getAll(this@VodGridActivity)
                repository.favoriteItems(ids).filter { it.category == category }
            } else {
                repository.itemsByCategoryAndSubgenre(category, key)
            }
            // Discards stale results. For example, if A is loading and the user switches to B, A's
            // result arrives with key A ≠ subgenre B and is dropped. The loading indicator then
            // stays visible until B's result arrives.
            if (key != subgenre) return@launch
            setLoading(false)
            setEmptyState(items.isEmpty())
            gridAdapter.setItems(items)
            if (restoreFocus) gridAdapter.restoreFocus(binding.recyclerGrid)
        }
    }

    private fun setLoading(value: Boolean) {
        binding.loadingIndicator.visibility = if (value) View.VISIBLE else View.GONE
    }

    private fun setEmptyState(value: Boolean) {
        binding.emptyState.visibility = if (value) View.VISIBLE else View.GONE
    }

    private val tvLayout: Boolean get() = touchscreenDevice

    private fun setFullscreen(value: Boolean) {
        // Repeated calls with the same value are no-ops, so layout work happens only on a real
        // change.
        if (value == fullscreen) return
        fullscreen = value
        binding.header.visibility = if (value) View.GONE else View.VISIBLE
        binding.sidebar.visibility = if (value) View.GONE else View.VISIBLE
        // In portrait with tvLayout, the exit button shows only in fullscreen. When leaving
        // fullscreen, the header gets MATCH_PARENT layout params.
        if (tvLayout && resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            binding.exitButton.visibility = if (value) View.VISIBLE else View.GONE
            if (!value) {
                binding.header.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
        }
        // The sidebar is visible exactly when not in fullscreen. The layout manager and the
        // adapter receive the same count, which keeps them in step.
        val cols = computeColumnCount(!value)
        gridLayoutManager.spanCount = cols
        gridAdapter.setColumns(cols)
    }

    /**
     * Turns the reserved favorites key into its label and leaves other keys as they are.
     */
    private fun String.displayName(): String =
        if (this == "__FAVORITES__") getString(StringResIds.favoritesLabel) else this
}
