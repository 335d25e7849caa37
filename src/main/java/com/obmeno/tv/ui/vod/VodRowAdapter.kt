/*
 * Renders one shelf row of VodShelfAction entries as poster, continue-watching or see-all cards,
 * picking among four view types from the action subtype and isExpanded. setItems replaces the
 * whole list, getItemViewType maps each action to a layout, and onCreateViewHolder inflates the
 * matching binding and adds the focus foreground. onBindViewHolder first sets up the progress bar
 * on movie cards, then hands off to bindMovieCard or bindTextCard, or wires the see-all click.
 * bindMovieCard may launch a metadata fetch on scope, and the result is applied only if the root
 * tag still holds the same chid. A shared key listener keeps D-pad focus inside the row's ends.
 */
package com.obmeno.tv.ui.vod

import app.ui.binding.FrameBinding
import app.ui.binding.LinearContainerBinding
import app.ui.binding.MovieCardBinding
import app.ui.binding.TextCardBinding
import app.vod.ui.RoundedCenterCrop
import coil.dispose
import coil.load
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.obmeno.tv.vod.ContinueWatchingEntry
import com.obmeno.tv.vod.MovieHighlight
import com.obmeno.tv.vod.PosterUrls
import com.obmeno.tv.vod.VodItemEntity
import com.obmeno.tv.vod.VodMetadata
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.obmeno.tv.R

/**
 * Adapter for a shelf row of [VodShelfAction] items: poster cards,
 * continue-watching cards and see-all cards.
 */
open class VodRowAdapter(
    private val onFocused: (VodItemEntity) -> Unit,
    private val onClicked: (VodItemEntity) -> Unit,
    private val onSeeAllClicked: (category: String, subgenre: String?) -> Unit,
    /** When true, posters use movie cards and see-all items use the card layout. */
    private val isExpanded: Boolean,
    private val scope: CoroutineScope?,
    private val onRequestCategoryPanel: () -> Unit,
    /** Drawable resource ID set as foreground on poster cards. */
    private val foregroundResId: Int?,
    /** When non-null, movie cards show this label. */
    private val categoryLabel: String?,
    /** Click callback for continue-watching cards. */
    private val onContinueClicked: (ContinueWatchingEntry) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The adapter's own copy of the row; only setItems changes it, and every bind and key event
     * reads it by position.
     */
    private val items = mutableListOf<VodShelfAction>()

    fun setItems(newItems: List<VodShelfAction>) {
        items.clear()
        items.addAll(newItems)
        // Nothing is diffed, so every visible holder is rebound after each replacement.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /**
     * With isExpanded false, a Poster gets the text card (0) and SeeAll the plain frame (1).
     * ContinueWatching always gets the movie card (2), whatever isExpanded is.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is VodShelfAction.Poster -> if (isExpanded) VIEW_TYPE_MOVIE_CARD else VIEW_TYPE_TEXT_CARD
        is VodShelfAction.ContinueWatching -> VIEW_TYPE_MOVIE_CARD
        is VodShelfAction.SeeAll -> if (isExpanded) VIEW_TYPE_SEE_ALL_CARD else VIEW_TYPE_SEE_ALL
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The listener is built again on every bind, but it reads the holder's position only when
        // a key arrives.
        holder.itemView.setOnKeyListener(createKeyListener(holder))

        if (holder is MovieCardViewHolder) {
            // Only continue-watching entries carry progress, so a Poster shown in a movie card
            // gets null here and its bar is hidden.
            val cwEntry = (items[position] as? VodShelfAction.ContinueWatching)?.entry
            val progress = cwEntry?.progress
            holder.binding.progress.visibility = if (progress != null) {
                android.view.View.VISIBLE
            } else {
                android.view.View.GONE
            }
            // Position is scaled to 0..1000: 1,800,000 ms of 7,200,000 ms gives 0.25 × 1000 = 250.
            // A duration of zero or less skips the division and gives 0, and a position past the
            // end is clamped to 1000.
            holder.binding.progress.progress = if (progress == null || progress.durationMs <= 0) {
                0
            } else {
                ((progress.positionMs.toDouble() / progress.durationMs) * 1000)
                    .toInt()
                    .coerceIn(0, 1000)
            }
            // Padding is set on every bind because holders are recycled between entries with and
            // without a bar; at density 2.0 it is 48 px with the bar and 24 px without.
            val bottomPaddingDp = if (progress != null) 24 else 12
            holder.binding.contentLayout.setPadding(
                holder.binding.contentLayout.paddingLeft,
                holder.binding.contentLayout.paddingTop,
                holder.binding.contentLayout.paddingRight,
                (bottomPaddingDp * holder.itemView.resources.displayMetrics.density).toInt(),
            )
        }

        when (val action = items[position]) {
            is VodShelfAction.Poster -> {
                val item = action.item
                if (holder is MovieCardViewHolder) {
                    bindMovieCard(holder, item)
                } else {
                    // The cast holds because getItemViewType gives a Poster only the movie-card or
                    // the text-card type.
                    bindTextCard(holder as TextCardViewHolder, item)
                }
            }
            is VodShelfAction.ContinueWatching -> {
                val item = action.entry.item
                bindMovieCard(holder as MovieCardViewHolder, item)
                // This replaces the root click listener that bindMovieCard just set, so it must
                // run after that call; clicks then report the whole entry instead of the bare
                // item.
                holder.itemView.setOnClickListener {
                    onContinueClicked(action.entry)
                }
            }
            is VodShelfAction.SeeAll -> {
                // Either see-all layout gets the same callback; only the click is bound, and the
                // layout's content is left unchanged.
                when {
                    holder is SeeAllViewHolder -> {
                        holder.binding.root.setOnClickListener {
                            onSeeAllClicked(action.category, action.subgenre)
                        }
                    }
                    holder is SeeAllCardViewHolder -> {
                        holder.binding.root.setOnClickListener {
                            onSeeAllClicked(action.category, action.subgenre)
                        }
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any view type other than the four constants falls back to a text card.
        val holder = when (viewType) {
            VIEW_TYPE_MOVIE_CARD -> {
                MovieCardViewHolder(MovieCardBinding.inflate(inflater, parent, false))
            }
            VIEW_TYPE_TEXT_CARD -> {
                TextCardViewHolder(TextCardBinding.inflate(inflater, parent, false))
            }
            VIEW_TYPE_SEE_ALL_CARD -> {
                SeeAllCardViewHolder(LinearContainerBinding.inflate(inflater, parent, false))
            }
            VIEW_TYPE_SEE_ALL -> {
                SeeAllViewHolder(FrameBinding.inflate(inflater, parent, false))
            }
            else -> TextCardViewHolder(TextCardBinding.inflate(inflater, parent, false))
        }
        // Apply focus foreground overlay to poster cards
        if (foregroundResId != null && (viewType == VIEW_TYPE_TEXT_CARD || viewType == VIEW_TYPE_MOVIE_CARD)) {
            // Continue-watching cards share the movie-card type, so they get the overlay too,
            // while see-all cards never do.
            holder.itemView.foreground = ContextCompat.getDrawable(parent.context, foregroundResId)
        }
        return holder
    }

    private fun createKeyListener(holder: RecyclerView.ViewHolder): View.OnKeyListener {
        return View.OnKeyListener { _, keyCode, event ->
            val pos = holder.bindingAdapterPosition
            // A holder with no adapter position leaves the event unhandled, so default focus
            // handling applies.
            if (pos == RecyclerView.NO_POSITION) return@OnKeyListener false

            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    // Consuming DPAD_RIGHT on the last card stops the focus search from leaving
                    // the row; both key-down and key-up are consumed.
                    if (pos == itemCount - 1) true else false
                }
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    // On the first card both events are consumed, but only key-down opens the
                    // category panel, so one press opens it once.
                    if (pos == 0) {
                        if (event.action == KeyEvent.ACTION_DOWN) {
                            onRequestCategoryPanel()
                        }
                        true
                    } else {
                        false
                    }
                }
                else -> false
            }
        }
    }

    private fun bindMovieCard(holder: MovieCardViewHolder, item: VodItemEntity) {
        // The tag records which chid this recycled view currently shows; the metadata coroutine
        // below compares against it.
        holder.binding.root.tag = item.chid

        bindPoster(holder, item)

        // Category label badge
        val catLabel = holder.binding.textCardCategoryLabel
        if (categoryLabel != null) {
            catLabel.visibility = View.VISIBLE
            catLabel.text = categoryLabel
        } else {
            catLabel.visibility = View.GONE
        }
        // If the position is NO_POSITION, getOrNull gives null, so no highlight is drawn and the
        // continue-watching check below treats the entry as a plain poster.
        val pos = holder.bindingAdapterPosition
        val viewAction = items.getOrNull(pos)
        val highlight = (viewAction as? VodShelfAction.Poster)?.highlight

        // Reset to category label style before applying highlight
        catLabel.setBackgroundResource(R.drawable.category_label_background)
        catLabel.setTextColor(
            ContextCompat.getColor(holder.itemView.context, R.color.category_label_text)
        )
        // A zero radius removes any shadow left by earlier styling.
        catLabel.setShadowLayer(0f, 0f, 0f, 0)

        // A highlight replaces the category label's text and styling, and shows the badge even
        // when categoryLabel is null.
        if (highlight != null) {
            val (label, bgColor) = when (highlight) {
                MovieHighlight.HOT -> R.string.highlight_hot to 0xFFDC3545.toInt()
                MovieHighlight.BLOCKBUSTER -> R.string.highlight_blockbuster to 0xFFB78012.toInt()
                MovieHighlight.ACCLAIMED -> R.string.highlight_acclaimed to 0xFF246AB8.toInt()
                MovieHighlight.NEW_RELEASE -> R.string.highlight_new_release to 0xFF7946BD.toInt()
                MovieHighlight.TRENDING -> R.string.highlight_trending to 0xFF15834B.toInt()
            }
            catLabel.visibility = View.VISIBLE
            catLabel.setText(label)
            catLabel.setTextColor(0xFFFFFFFF.toInt())
            val bg = android.graphics.drawable.GradientDrawable()
            // A 6 dp radius, so 18 px at density 3.0.
            bg.cornerRadius = 6f * holder.itemView.resources.displayMetrics.density
            bg.setColor(bgColor)
            catLabel.background = bg
        }

        // Fetch full metadata when the backdrop is missing,
        // or for continue-watching entries that lack a title logo.
        val cwEntry = (viewAction as? VodShelfAction.ContinueWatching)?.entry
        // && binds tighter than ||, so this reads: backdrop missing, or a continue-watching entry
        // without a title logo. Items without tmdbId are never fetched.
        val needsMetadata = item.backdropUrl.isNullOrBlank() ||
            cwEntry != null && item.titleLogoUrl.isNullOrBlank()
        if (needsMetadata && item.tmdbId != null) {
            // With a null scope no fetch happens. Each bind launches a new fetch.
            scope?.launch {
                val enriched = VodMetadata.fill(holder.itemView.context, item)
                // If the holder was rebound to another chid while the fetch ran, the result is
                // dropped so it cannot overwrite the newer card.
                if (holder.binding.root.tag != item.chid) return@launch
                // The poster is redrawn only when the backdrop or the title logo actually changed.
                val changed = enriched.backdropUrl != item.backdropUrl ||
                    enriched.titleLogoUrl != item.titleLogoUrl
                if (changed) {
                    bindPoster(holder, enriched)
                }
            }
        }

        // These listeners capture the item as bound, not the enriched copy.
        holder.binding.root.setOnClickListener { onClicked(item) }
        holder.binding.root.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) onFocused(item)
        }
    }

    private fun bindPoster(holder: MovieCardViewHolder, item: VodItemEntity) {
        val binding = holder.binding
        // The elvis operator falls back only on null, so a blank but non-null backdropUrl clears
        // the image even when logoUrl is set.
        val imageUrl = item.backdropUrl ?: item.logoUrl  // Poster image only; never use titleLogoUrl here
        if (imageUrl != null && !imageUrl.isBlank()) {
            val cornerRadius = 10f * holder.itemView.resources.displayMetrics.density
            // The URL goes through PosterUrls' card before loading and is drawn with a 10 dp
            // rounded center crop.
            binding.imagePoster.load(PosterUrls.INSTANCE.card(imageUrl)) {
                transformations(RoundedCenterCrop(cornerRadius))
            }
        } else {
            // Disposing first cancels any pending request, so a late load for an earlier item
            // cannot paint over the cleared view.
            binding.imagePoster.dispose()
            binding.imagePoster.setImageDrawable(null)
        }

        // Text fallback (hidden when a title logo is available)
        binding.title.text = item.name

        // Title logo over poster when available
        val titleLogoUrl = item.titleLogoUrl
        // The text title stays hidden only while a logo URL is present; if the load fails,
        // TitleLogoLoadListener shows the text title again.
        if (titleLogoUrl != null && !titleLogoUrl.isBlank()) {
            binding.title.visibility = View.GONE
            binding.imagePosterTitleLogo.visibility = View.VISIBLE
            binding.imagePosterTitleLogo.load(titleLogoUrl) {
                listener(TitleLogoLoadListener(binding))
            }
        } else {
            binding.title.visibility = View.VISIBLE
            binding.imagePosterTitleLogo.visibility = View.GONE
        }
    }

    /** Falls back to the plain-text title when the title logo fails to load. */
    private class TitleLogoLoadListener(private val binding: MovieCardBinding) : ImageRequest.Listener {
        override fun onStart(request: ImageRequest) {}
        override fun onCancel(request: ImageRequest) {}
        /**
         * Only the error callback acts; start, cancel and success leave the visibility that
         * bindPoster set.
         */
        override fun onError(request: ImageRequest, result: ErrorResult) {
            binding.imagePosterTitleLogo.visibility = View.GONE
            binding.title.visibility = View.VISIBLE
        }
        override fun onSuccess(request: ImageRequest, result: SuccessResult) {}
    }

    private fun bindTextCard(holder: TextCardViewHolder, item: VodItemEntity) {
        holder.binding.title.text = item.name
        // Text cards use only logoUrl and never the backdrop, unlike movie cards.
        val imageUrl = item.logoUrl  // Poster image only; never use titleLogoUrl here
        if (imageUrl != null && !imageUrl.isBlank()) {
            val cornerRadius = 10f * holder.itemView.resources.displayMetrics.density
            holder.binding.imagePoster.load(PosterUrls.INSTANCE.card(imageUrl)) {
                transformations(RoundedCenterCrop(cornerRadius))
            }
        } else {
            holder.binding.imagePoster.dispose()
            holder.binding.imagePoster.setImageDrawable(null)
        }
        holder.binding.root.setOnClickListener { onClicked(item) }
        holder.binding.root.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) onFocused(item)
        }
    }

    /**
     * Each holder only exposes its binding; all setup happens in the adapter's bind methods.
     */
    class MovieCardViewHolder(val binding: MovieCardBinding) : RecyclerView.ViewHolder(binding.root)
    class TextCardViewHolder(val binding: TextCardBinding) : RecyclerView.ViewHolder(binding.root)
    class SeeAllCardViewHolder(val binding: LinearContainerBinding) : RecyclerView.ViewHolder(binding.root)
    class SeeAllViewHolder(val binding: FrameBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * The values only need to be distinct; onCreateViewHolder and getItemViewType must agree on
     * them.
     */
    companion object {
        private const val VIEW_TYPE_MOVIE_CARD = 2
        private const val VIEW_TYPE_TEXT_CARD = 0
        private const val VIEW_TYPE_SEE_ALL_CARD = 3
        private const val VIEW_TYPE_SEE_ALL = 1
    }
}
