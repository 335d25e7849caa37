/*
 * Shows adult content in three tabs (live channels, movies and series) that share one
 * RecyclerView, with the three header text views acting as tab buttons. loadContent fills the
 * three list fields in a lifecycle coroutine, hides each header whose list is empty and opens the
 * first non-empty tab. showTab swaps the layout manager and adapter: the private ChannelAdapter
 * for channels, or the single PosterAdapter, refilled with movies or series. Tapping a channel
 * plays its first source with an address, and tapping a poster opens the detail screen.
 */
package com.obmeno.tv.ui.adult

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import app.layout.DeviceUtils
import app.layout.ImmersiveActivity
import app.ui.binding.ChannelItemBinding
import app.ui.binding.ProgressListBinding
import app.vod.ui.PosterAdapter
import com.obmeno.tv.R
import com.obmeno.tv.network.Channel
import com.obmeno.tv.network.ChannelCatalogHolder
import com.obmeno.tv.ui.player.PlayerActivity
import com.obmeno.tv.ui.vod.VodDetailActivity
import com.obmeno.tv.vod.VodItemEntity
import com.obmeno.tv.vod.VodRepository
import kotlinx.coroutines.launch

class AdultActivity : ImmersiveActivity() {

    private lateinit var binding: ProgressListBinding
    private lateinit var gridAdapter: PosterAdapter
    private lateinit var channelAdapter: ChannelAdapter

    override fun getTrackingScreen() = "HOT"

    private var channels: List<Channel> = emptyList()
    private var movies:   List<VodItemEntity> = emptyList()
    private var series:   List<VodItemEntity> = emptyList()

    private enum class Tab { CHANNELS, MOVIES, SERIES }

    /**
     * Subtracts 40 dp of margins from the screen width in dp, divides by a 128 dp cell and clamps
     * the result between 3 (touch) or 4 (other devices) and 14. For example, 1920 px at density 2
     * is 960 dp, and (960 - 40) / 128 = 7.18 gives 7 columns.
     */
    private fun getChannelColumns(): Int {
        val marginPx = 20 + 20
        val screenWidthDp = resources.displayMetrics.widthPixels / resources.displayMetrics.density
        val columns = ((screenWidthDp - marginPx) / 128).toInt()
        val minColumns = if (DeviceUtils.isTouchscreenDevice(this)) 3 else 4
        return columns.coerceIn(minColumns, 14)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ProgressListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Only the second callback acts. It casts to VodItemEntity, which matches the only lists
        // this adapter receives in showTab.
        gridAdapter = PosterAdapter(
            getGridColumns(),
            {},
            { item ->
                item as VodItemEntity
                VodDetailActivity.start(this, item.chid, item.category)
            },
            {},
            null,
            null
        )

        channelAdapter = ChannelAdapter { channel -> playChannel(channel) }
        // Converts 12 dp to pixels for a bottom gap under each item. The decoration is added once
        // here, so it stays in place when showTab swaps adapters on the same RecyclerView.
        val spacing = (12 * resources.displayMetrics.density).toInt()
        binding.recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.bottom = spacing
            }
        })

        // Lets a D-pad press down from any tab header move focus into the grid.
        listOf(binding.titleText, binding.subtitleText, binding.footerText)
            .forEach { it.nextFocusDownId = R.id.recycler_view }

        binding.titleText.setOnClickListener    { showTab(Tab.CHANNELS) }
        binding.subtitleText.setOnClickListener { showTab(Tab.MOVIES)   }
        binding.footerText.setOnClickListener   { showTab(Tab.SERIES)   }

        loadContent()
    }

    private fun loadContent() {
        binding.progressBar.visibility = View.VISIBLE

        // The fields start empty and are only assigned here, so a tab shown before this finishes
        // lists nothing.
        lifecycleScope.launch {
            // Keeps a channel only if at least one source has a non-blank address. A null catalog,
            // null channel list or null sources all give an empty list.
            channels = ChannelCatalogHolder.catalog?.adultChannels
                ?.filter { channel ->
                    (channel.sources ?: emptyList()).any { src ->
                        val addr = src.address
                        !addr.isNullOrBlank()
                    }
                } ?: emptyList()

            val allAdult   = VodRepository(this@AdultActivity).adultItems()
            // Series are items whose category equals this exact literal. Movies are every other
            // item, because subtracting the set drops all items equal to any series item.
            val adultSeries = allAdult.filter { it.category == "S\u00c9RIES" }
            series = adultSeries
            movies = allAdult - adultSeries.toSet()

            binding.progressBar.visibility = View.GONE

            binding.titleText.visibility    = if (channels.isNotEmpty()) View.VISIBLE else View.GONE
            binding.subtitleText.visibility = if (movies.isNotEmpty())   View.VISIBLE else View.GONE
            binding.footerText.visibility   = if (series.isNotEmpty())   View.VISIBLE else View.GONE

            // Picks the first non-empty tab in the order channels, movies, series. For example,
            // with no channels but some movies, MOVIES opens.
            val first = listOfNotNull(
                if (channels.isNotEmpty()) Tab.CHANNELS else null,
                if (movies.isNotEmpty())   Tab.MOVIES   else null,
                if (series.isNotEmpty())   Tab.SERIES   else null
            ).firstOrNull()

            if (first != null) {
                showTab(first)
                val firstView = getTabView(first)
                // Focus is requested only on non-touch devices, and it is posted so it runs after
                // the view is laid out.
                if (!DeviceUtils.isTouchscreenDevice(this@AdultActivity)) {
                    firstView.post { firstView.requestFocus() }
                }
            } else {
                // Reached only when all three lists are empty, so the caption shows in place of
                // any tab.
                binding.captionText.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Each call builds a new GridLayoutManager, so the column count is worked out again from the
     * current screen width.
     */
    private fun showTab(tab: Tab) {
        binding.titleText.isSelected    = tab == Tab.CHANNELS
        binding.subtitleText.isSelected = tab == Tab.MOVIES
        binding.footerText.isSelected   = tab == Tab.SERIES

        when (tab) {
            Tab.CHANNELS -> {
                binding.recyclerView.layoutManager = GridLayoutManager(this, getChannelColumns())
                binding.recyclerView.adapter = channelAdapter
                channelAdapter.updateChannels(channels)
            }
            Tab.MOVIES -> {
                val cols = getGridColumns()
                // Gives the adapter the same column count that the layout manager below uses.
                gridAdapter.setColumns(cols)
                binding.recyclerView.layoutManager = GridLayoutManager(this, cols)
                binding.recyclerView.adapter = gridAdapter
                gridAdapter.setItems(movies)
            }
            Tab.SERIES -> {
                val cols = getGridColumns()
                gridAdapter.setColumns(cols)
                binding.recyclerView.layoutManager = GridLayoutManager(this, cols)
                binding.recyclerView.adapter = gridAdapter
                gridAdapter.setItems(series)
            }
        }
    }

    private fun getTabView(tab: Tab): TextView = when (tab) {
        Tab.CHANNELS -> binding.titleText
        Tab.MOVIES   -> binding.subtitleText
        Tab.SERIES   -> binding.footerText
    }

    private fun playChannel(channel: Channel) {
        // Returns without doing anything if no source has a non-blank address. The display name
        // falls back from name.init to id, then to "Canal" plus chid.
        val source = (channel.sources ?: emptyList()).firstOrNull { !it.address.isNullOrBlank() } ?: return
        val url    = source.address ?: return
        val name   = channel.name?.init ?: channel.id ?: "Canal ${channel.chid}"
        PlayerActivity.launchChannel(this, name, url, channel.chid, channel.logoUrl, null, null, null, null, null)
    }

    /**
     * Divides the usable width by a card of 176 dp on touch devices or 236 dp on other devices,
     * then clamps between 2 or 3 and 8. For example, 960 dp on a non-touch device gives (960 - 40)
     * / 236 = 3.9, which becomes 3.
     */
    private fun getGridColumns(): Int {
        val screenWidthDp = resources.displayMetrics.widthPixels / resources.displayMetrics.density
        val touchscreen = DeviceUtils.isTouchscreenDevice(this)
        val minColumns = if (touchscreen) 2 else 3
        val screenMargin = 20 + 20
        val cardWidthDp = if (touchscreen) 176 else 236
        val columns = ((screenWidthDp - screenMargin) / cardWidthDp).toInt()
        return columns.coerceIn(minColumns, 8)
    }

    /**
     * Keeps its own copy of the channels. updateChannels replaces the whole copy and rebinds every
     * row.
     */
    private class ChannelAdapter(
        private val onClick: (Channel) -> Unit
    ) : RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder>() {

        private val items = mutableListOf<Channel>()

        class ChannelViewHolder(private val binding: ChannelItemBinding) :
            RecyclerView.ViewHolder(binding.root) {
            fun bind(channel: Channel, onClick: (Channel) -> Unit) {
                binding.channelName.text = channel.name?.init ?: ""
                binding.imageChannel.load(channel.logoUrl)
                // The listener is set again on every bind, so a recycled holder reports the
                // channel it now shows.
                binding.root.setOnClickListener { onClick(channel) }
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup, viewType: Int
        ): ChannelViewHolder {
            val binding = ChannelItemBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return ChannelViewHolder(binding)
        }

        override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
            holder.bind(items[position], onClick)
        }

        override fun getItemCount() = items.size

        fun updateChannels(channels: List<Channel>) {
            items.clear()
            items.addAll(channels)
            notifyDataSetChanged()
        }
    }

    companion object {
        /**
         * Opens this screen from any context.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, AdultActivity::class.java))
        }
    }
}
