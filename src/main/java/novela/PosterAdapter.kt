/*
 * Binds a row of poster cards to a replaceable list of VOD items and reports focus and clicks on
 * each card. Each bind draws the artwork and title, and shows or hides the shared badge. When an
 * item has no backdrop but has a TMDB id and a scope was given, it fetches metadata in the
 * background. It then redraws the card with the filled item. The root view's tag holds the bound
 * item's chid, so that late result can be checked against what the holder now shows.
 */
package novela

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemPosterBinding
import app.vod.ui.RoundedCenterCrop
import coil.dispose
import coil.load
import com.obmeno.tv.vod.PosterUrls
import com.obmeno.tv.vod.VodItemEntity
import com.obmeno.tv.vod.VodMetadata
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PosterAdapter(
    private val onFocused: (VodItemEntity) -> Unit,
    private val onClicked: (VodItemEntity) -> Unit,
    private val scope: CoroutineScope?,
    private val badgeText: String?
) : RecyclerView.Adapter<PosterAdapter.ViewHolder>() {

    companion object

    private val items: MutableList<VodItemEntity> = mutableListOf()
    /**
     * Replaces the whole list and rebinds every visible card, with no per-item diffing.
     */
    fun setItems(newItems: List<VodItemEntity>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    class ViewHolder(val binding: ItemPosterBinding) : RecyclerView.ViewHolder(binding.root)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(
        ItemPosterBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    )

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // Read back by the background metadata fill to tell whether this holder has been recycled
        // to another item.
        holder.binding.root.tag = item.chid
        bind(holder, item)
        if (badgeText != null) {
            holder.binding.badge.visibility = View.VISIBLE
            holder.binding.badge.text = badgeText
        } else {
            holder.binding.badge.visibility = View.GONE
        }
        // Fetch missing artwork and rebind only if the holder still shows the same item
        if ((item.backdropUrl.isNullOrBlank()) && item.tmdbId != null && scope != null) {
            scope.launch {
                val filled = VodMetadata.fill(holder.itemView.context, item)
                // Rebinds only when the fetch changed the backdrop or title logo, so an unchanged
                // result does not reload the images.
                if (holder.binding.root.tag == item.chid &&
                    (filled.backdropUrl != item.backdropUrl || filled.titleLogoUrl != item.titleLogoUrl)
                ) {
                    bind(holder, filled)
                }
            }
        }
        // Listeners are set again on every bind so a recycled holder reports its current item, not
        // an earlier one.
        holder.binding.root.setOnClickListener { onClicked(item) }
        holder.binding.root.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) onFocused(item) }
        // Keep D-pad focus from leaving the row at either end
        holder.binding.root.setOnKeyListener { _, keyCode, _ ->
            val pos = holder.bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && pos == 0) return@setOnKeyListener true
                // With a single item, both left and right are consumed.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && pos == itemCount - 1) return@setOnKeyListener true
            }
            // Unhandled keys fall through to normal focus search.
            false
        }
    }

    private fun bind(holder: ViewHolder, item: VodItemEntity) {
        val b = holder.binding
        val art = item.backdropUrl ?: item.logoUrl
        if (!art.isNullOrBlank()) {
            // The 12dp corner radius in pixels, for example 24px at density 2.0.
            val radius = 12f * holder.itemView.resources.displayMetrics.density
            b.imagePoster.load(PosterUrls.INSTANCE.card(art)) {
                transformations(RoundedCenterCrop(radius))
            }
        } else {
            // Cancels any pending load, so an earlier item's image cannot arrive in a recycled
            // holder.
            b.imagePoster.dispose()
            b.imagePoster.setImageDrawable(null)
        }
        b.title.text = item.name
        if (!item.titleLogoUrl.isNullOrBlank()) {
            b.title.visibility = View.GONE
            b.imagePosterTitleLogo.visibility = View.VISIBLE
            b.imagePosterTitleLogo.load(item.titleLogoUrl) {
                // Fall back to the text title when the logo fails to load
                listener(onError = { _, _ ->
                    b.imagePosterTitleLogo.visibility = View.GONE
                    b.title.visibility = View.VISIBLE
                })
            }
        } else {
            // Both views are set explicitly because a recycled holder may still have the logo
            // layout.
            b.title.visibility = View.VISIBLE
            b.imagePosterTitleLogo.visibility = View.GONE
        }
    }
}
