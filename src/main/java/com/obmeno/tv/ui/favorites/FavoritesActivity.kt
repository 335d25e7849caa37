/*
 * Shows a favorites screen with three sections that are loaded together on each resume:
 * continue-watching entries, favorite live channels with a playable source, and favorite VOD items
 * grouped into shelves by category. onCreate attaches each RecyclerView to its adapter before
 * onResume calls loadFavorites. loadFavorites fetches all three lists in a lifecycle coroutine and
 * passes each one to its render method. Each render method hides its header and list when that
 * list is empty. Taps open the player for channels and resumed entries, and open the detail screen
 * for posters.
 */
package com.obmeno.tv.ui.favorites

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.layout.ImmersiveActivity
import app.layout.NavBarController
import com.obmeno.tv.R
import app.ui.binding.ChannelItemBinding
import app.ui.binding.ScrollListBinding
import app.vod.ui.VodShelf
import coil.load
import com.obmeno.tv.network.Channel
import com.obmeno.tv.network.ChannelCatalogHolder
import com.obmeno.tv.network.FavoritesPreferences
import com.obmeno.tv.network.HistoryPreferences
import continuewatching.ContinueWatchingAdapter
import com.obmeno.tv.ui.player.PlayerActivity
import com.obmeno.tv.ui.vod.VodDetailActivity
import com.obmeno.tv.ui.vod.VodShelfAction
import com.obmeno.tv.ui.vod.VodShelfAdapter
import com.obmeno.tv.vod.ContinueWatchingEntry
import com.obmeno.tv.vod.VodFavoritesPreferences
import com.obmeno.tv.vod.VodItemEntity
import com.obmeno.tv.vod.VodRepository
import kotlinx.coroutines.launch

class FavoritesActivity : ImmersiveActivity() {

    private lateinit var binding: ScrollListBinding
    private lateinit var shelfAdapter: VodShelfAdapter
    private lateinit var channelAdapter: ChannelAdapter
    private lateinit var continueAdapter: ContinueWatchingAdapter

    private var firstLaunch = true

    companion object {
        fun start(context: Context) {
            context.startActivity(
                Intent(context, FavoritesActivity::class.java)
            )
        }
    }

    override fun getTrackingScreen(): String = "FAVORITOS"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ScrollListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val mainBinding = binding.topNav
        NavBarController.bind(this, mainBinding, NavBarController.NavTab.NONE)

        // Only the second lambda acts: it opens VodDetailActivity with the tapped item's chid and
        // category. The first and third lambdas ignore their arguments.
        shelfAdapter = VodShelfAdapter(
            { },
            { item ->
                VodDetailActivity.start(this, item.chid, item.category)
            },
            { _, _ -> }
        )
        binding.listThree.layoutManager = LinearLayoutManager(this)
        binding.listThree.adapter = shelfAdapter

        channelAdapter = ChannelAdapter { channel -> playChannel(channel) }
        // Continue-watching and channel rows scroll horizontally, while the shelf list scrolls
        // vertically.
        binding.listTwo.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.listTwo.adapter = channelAdapter

        continueAdapter = ContinueWatchingAdapter { entry -> resumeWatching(entry) }
        binding.listOne.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.listOne.adapter = continueAdapter
    }

    override fun onResume() {
        super.onResume()
        if (firstLaunch) {
            firstLaunch = false
        }
        // Runs on every resume, not only the first, so changes made to favorites or progress while
        // this screen was in the background show up when it returns.
        loadFavorites()
        NavBarController.updateAdultIcon(this, binding.topNav.iconAdult)
    }

    private fun loadFavorites() {
        binding.progressBar.visibility = View.VISIBLE

        // lifecycleScope cancels this coroutine when the activity is destroyed, so the view
        // updates below do not run after that.
        lifecycleScope.launch {
            val repo = VodRepository(this@FavoritesActivity)
            val continueEntries = repo.continueWatching()

            val channelFavorites = FavoritesPreferences
                .getAll(this@FavoritesActivity)

            // If no catalog is held yet, orEmpty yields an empty list. Favorite channels keep the
            // catalog's visibleChannels order, not the order in which they were saved.
            val channels = ChannelCatalogHolder.catalog
                ?.visibleChannels
                .orEmpty()
                .filter { channel -> channelFavorites.contains(channel.chid) }
                // So canais com alguma fonte tocavel.
                .filter { channel ->
                    channel.sources.orEmpty().any { !it.address.isNullOrBlank() }
                }

            val vodFavorites = VodFavoritesPreferences.INSTANCE.getAll(this@FavoritesActivity)
            val items = repo.favoriteItems(vodFavorites)

            // The spinner is hidden and all three sections are rendered together, only after every
            // fetch above has returned.
            binding.progressBar.visibility = View.GONE
            renderContinueWatching(continueEntries)
            renderChannels(channels)
            renderShelves(items)
            // The footer shows only when all three sections are empty.
            binding.footerText.visibility =
                if (continueEntries.isEmpty() && channels.isEmpty() && items.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    private fun renderContinueWatching(entries: List<ContinueWatchingEntry>) {
        val visible = entries.isNotEmpty()
        binding.titleText.visibility = if (visible) View.VISIBLE else View.GONE
        binding.listOne.visibility = if (visible) View.VISIBLE else View.GONE
        continueAdapter.submitEntries(entries)
    }

    private fun renderChannels(channels: List<Channel>) {
        val visible = channels.isNotEmpty()
        binding.subtitleText.visibility = if (visible) View.VISIBLE else View.GONE
        binding.listTwo.visibility = if (visible) View.VISIBLE else View.GONE
        channelAdapter.submitChannels(channels)
    }

    private fun playChannel(channel: Channel) {
        // Uses the first source with a non-blank address. It returns without recording history or
        // launching anything when there is none.
        val source = channel.sources.orEmpty().firstOrNull { !it.address.isNullOrBlank() } ?: return
        val address = source.address ?: return
        HistoryPreferences.recordAccess(this, channel.chid)
        // The title falls back from name.init to id, then to "Canal <chid>". For example, a
        // channel with no name, no id and chid 42 opens as "Canal 42".
        PlayerActivity.launchChannel(
            this,
            channel.name?.init ?: channel.id ?: "Canal ${channel.chid}",
            address,
            channel.chid,
            channel.logoUrl,
            null,
            null,
            null,
            null,
            null
        )
    }

    private fun renderShelves(items: List<VodItemEntity>) {
        // groupBy keeps categories in first-seen order, and the stable sort then orders them by
        // size. For example, FILMES with 3 items and SÉRIES with 5 come out as SÉRIES then FILMES,
        // and shelves of equal size keep their first-seen order.
        val grouped = items.groupBy { it.category }
            .map { (category, groupedItems) ->
                VodShelf(
                    localizeCategory(category),
                    groupedItems.map { item -> VodShelfAction.Poster(item) }
                )
            }
            .sortedWith(ShelfSizeComparator())
        shelfAdapter.replaceShelves(grouped)
    }

    /**
     * Only the exact keys "FILMES" and "SÉRIES" are mapped to string resources. Any other category
     * is shown as stored.
     */
    private fun localizeCategory(category: String): String = when (category) {
        "FILMES" -> getString(R.string.vod_category_movies)
        "SÉRIES" -> getString(R.string.vod_category_series)
        else -> category
    }

    private fun resumeWatching(entry: ContinueWatchingEntry) {
        // Retoma direto no player, na posicao salva.
        val source = entry.source
        val item = entry.item
        // Plays the entry's saved source from its stored positionMs instead of choosing a source
        // again, unlike playChannel.
        PlayerActivity.launchVod(
            this,
            item.name,
            source.address,
            item.chid,
            source.id,
            entry.progress.positionMs
        )
    }


    // Prateleiras com mais itens vem primeiro.
    private class ShelfSizeComparator : Comparator<VodShelf> {
        /**
         * The arguments are passed as (b, a) to sort in descending order. A shelf with 5 items
         * against one with 3 gives a negative result, so the larger shelf sorts first.
         */
        override fun compare(a: VodShelf, b: VodShelf): Int =
            compareValues(b.items.size, a.items.size)
    }

    /**
     * Keeps its own list of the submitted channels. Clicks are passed to the callback given by the
     * activity.
     */
    private class ChannelAdapter(
        private val onClick: (Channel) -> Unit
    ) : RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder>() {

        private val channels = mutableListOf<Channel>()

        /**
         * addAll copies the caller's elements into the internal list, so later changes to that
         * list do not reach the adapter. notifyDataSetChanged redraws every row.
         */
        fun submitChannels(items: List<Channel>) {
            channels.clear()
            channels.addAll(items)
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = channels.size

        override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
            holder.bind(channels[position], onClick)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
            val binding = ChannelItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return ChannelViewHolder(binding)
        }

        class ChannelViewHolder(
            private val binding: ChannelItemBinding
        ) : RecyclerView.ViewHolder(binding.root) {
            /**
             * The click listener is set again on every bind, so a recycled holder opens the
             * channel it is showing now. A missing name displays as empty text.
             */
            fun bind(channel: Channel, onClick: (Channel) -> Unit) {
                binding.channelName.text = channel.name?.init.orEmpty()
                binding.imageChannel.load(channel.logoUrl)
                binding.root.setOnClickListener { onClick(channel) }
            }
        }
    }
}
