/*
 * Flattens search shelves into one list of header rows and card rows for a grid. submit rebuilds
 * that list, and getItemViewType, isHeader and onBindViewHolder all read it by position.
 * isFirstColumn asks the grid's span lookup where a card sits, so the LEFT handling depends on the
 * lookup being built on isHeader. Cards open on click, play on the media play keys, and call
 * onMoveLeft when LEFT is pressed in the first column.
 */
package shelf

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.TextCardBinding
import coil.dispose
import coil.load
import com.obmeno.tv.ui.search.SearchResult

/**
 * Grid of search shelves: each [Shelf] is a full-width header row followed by its cards. The
 * grid's span lookup asks [isHeader] to give headers the whole row.
 */
class ShelfAdapter(
    private val onPlay: (SearchResult) -> Unit,
    private val onOpen: (SearchResult) -> Unit,
    private val onMoveLeft: () -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private sealed class Row {
        data class Header(val title: String) : Row()
        data class Item(val result: SearchResult) : Row()
    }

    /**
     * Shelves A (two items) and B (one item) become Header A, Item, Item, Header B, Item: five
     * positions.
     */
    private val rows = mutableListOf<Row>()

    fun submit(shelves: List<Shelf>) {
        // Cleared first so a new search replaces the old rows. A shelf with no items still adds
        // its header, and an empty shelf list leaves zero rows.
        rows.clear()
        shelves.forEach { shelf ->
            rows.add(Row.Header(shelf.title))
            shelf.items.forEach { rows.add(Row.Item(it)) }
        }
        notifyDataSetChanged()
    }

    /**
     * getOrNull makes a position outside the list count as a card instead of throwing.
     */
    fun isHeader(position: Int): Boolean = rows.getOrNull(position) is Row.Header

    /** Moves focus to the first card; returns without effect when there are no results. */
    fun focusFirst(recyclerView: RecyclerView) {
        // Skips headers. With rows Header, Item, Item the target is position 1, and -1 means there
        // are no cards.
        val position = rows.indexOfFirst { it is Row.Item }
        if (position < 0) return
        recyclerView.scrollToPosition(position)
        // Posted so the view exists after the scroll has been laid out. If findViewByPosition
        // still returns null, focus is left as it was.
        recyclerView.post { recyclerView.layoutManager?.findViewByPosition(position)?.requestFocus() }
    }

    override fun getItemCount(): Int = rows.size

    override fun getItemViewType(position: Int): Int = if (isHeader(position)) TYPE_HEADER else TYPE_ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_HEADER) {
            // Headers are built in code. Padding is given in dp and converted with density, so 14
            // dp is 28 px at density 2.
            val density = parent.resources.displayMetrics.density
            val header = TextView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
                setPadding((6 * density).toInt(), (14 * density).toInt(), 0, (6 * density).toInt())
                textSize = 20f
                setTextColor(0xFFFFFFFF.toInt())
            }
            return HeaderHolder(header)
        }
        return CardHolder(TextCardBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder casts rely on getItemViewType having reported the same row kind for this
        // position.
        when (val row = rows[position]) {
            is Row.Header -> (holder as HeaderHolder).text.text = row.title
            is Row.Item -> bindCard(holder as CardHolder, row.result)
        }
    }

    private fun bindCard(holder: CardHolder, result: SearchResult) {
        val binding = holder.binding
        // Channel cards take name's init, or empty text, plus the logo. VOD cards take the item's
        // name and logoUrl.
        val (title, image) = when (result) {
            is SearchResult.Channel -> result.channel.name?.init.orEmpty() to result.channel.logoUrl
            is SearchResult.Vod -> result.item.name to result.item.logoUrl
        }
        binding.title.text = title
        // With no image, dispose cancels any pending load and the drawable is cleared, so a
        // recycled card does not keep an earlier poster.
        if (image.isNullOrBlank()) binding.imagePoster.run { dispose(); setImageDrawable(null) } else binding.imagePoster.load(image)
        binding.root.setOnClickListener { onOpen(result) }
        binding.root.setOnKeyListener { _, keyCode, event ->
            when {
                // Both DOWN and UP are consumed so nothing else reacts to the key. Only DOWN calls
                // onPlay, so a press plays once.
                keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                    if (event.action == KeyEvent.ACTION_DOWN) onPlay(result)
                    true
                }
                // LEFT from the first column leaves the grid for the keyboard.
                keyCode == KeyEvent.KEYCODE_DPAD_LEFT && isFirstColumn(holder) -> {
                    if (event.action == KeyEvent.ACTION_DOWN) onMoveLeft()
                    true
                }
                else -> false
            }
        }
    }

    /**
     * A holder that is not bound to a position is never treated as first column.
     */
    private fun isFirstColumn(holder: RecyclerView.ViewHolder): Boolean {
        val position = holder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) return false
        // Outside a GridLayoutManager, every card counts as first column, so LEFT always leaves.
        val manager = (holder.itemView.parent as? RecyclerView)?.layoutManager as? GridLayoutManager
            ?: return true
        // With a header-aware lookup, the card right after a header gets span index 0.
        return manager.spanSizeLookup.getSpanIndex(position, manager.spanCount) == 0
    }

    private class HeaderHolder(val text: TextView) : RecyclerView.ViewHolder(text)
    private class CardHolder(val binding: TextCardBinding) : RecyclerView.ViewHolder(binding.root)

    private companion object {
        const val TYPE_HEADER = 0
        const val TYPE_ITEM = 1
    }
}
