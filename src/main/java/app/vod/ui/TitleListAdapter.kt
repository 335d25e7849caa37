/*
 * Shows each title as one inflated TextView row. Clicks pass the row index to onSelected, and the
 * key listener calls onClosed on Right and consumes D-pad keys that would move focus out of the
 * list.
 */
package app.vod.ui

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.LayoutResIds

class TitleListAdapter(
    private val titles: List<String>,
    private val onSelected: (Int) -> Unit,
    private val onClosed: () -> Unit
) : RecyclerView.Adapter<TitleListAdapter.TitleViewHolder>() {

    class TitleViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TitleViewHolder {
        val textView =
            LayoutInflater.from(parent.context).inflate(LayoutResIds.titleListItem, parent, false) as TextView

        return TitleViewHolder(textView)
    }

    override fun onBindViewHolder(holder: TitleViewHolder, position: Int) {
        holder.textView.text = titles[position]

        holder.textView.setOnClickListener {
            onSelected(position)
        }

        // Right closes the list; left and up/down at the list edges are consumed so focus stays here.
        holder.textView.setOnKeyListener { _, keyCode, event ->
            val adapterPosition = holder.bindingAdapterPosition
            when {
                keyCode == KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    // Only the key-down event calls onClosed, so one press closes the list once,
                    // yet both the down and up events are consumed.
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        onClosed()
                    }
                    true
                }

                keyCode == KeyEvent.KEYCODE_DPAD_LEFT -> true

                // Right and Left are tested before this check, so they are consumed even for a
                // detached holder. Any other key then falls through to default handling.
                adapterPosition == RecyclerView.NO_POSITION -> false

                keyCode == KeyEvent.KEYCODE_DPAD_UP && adapterPosition == 0 -> true

                // With 5 titles, Down on row 4 returns true and focus stays, while Down on row 3
                // returns false and focus moves on.
                keyCode == KeyEvent.KEYCODE_DPAD_DOWN && adapterPosition == itemCount - 1 -> true

                else -> false
            }
        }
    }

    override fun getItemCount(): Int = titles.size
}
