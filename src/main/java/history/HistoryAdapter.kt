/*
 * Shows a submitted list of channels as horizontal cards, each with a name and a logo loaded by
 * Coil. submit swaps in the whole list and redraws every row. onBindViewHolder wires each card's
 * click and LEFT-key handling to the channel bound at that moment, so the callbacks follow the
 * holder as it is recycled.
 */
package history

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.dispose
import coil.load
import com.obmeno.tv.R
import com.obmeno.tv.network.Channel

/**
 * The player's history row: recently watched channels in a horizontal list. OK on a card calls
 * [onClick] with its channel; LEFT on the first card calls [onOpenList] (the channel switcher
 * opens to the left).
 */
class HistoryAdapter(
    private val onClick: (Channel) -> Unit,
    private val onOpenList: () -> Unit,
) : RecyclerView.Adapter<HistoryAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val logo: ImageView = view.findViewById(R.id.imageHistoryLogo)
        val name: TextView = view.findViewById(R.id.textHistoryName)
    }

    private var channels: List<Channel> = emptyList()

    fun submit(list: List<Channel>) {
        channels = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = channels.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_history_channel, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val channel = channels[position]
        // Each missing part falls through to the next choice: name's init, then id, then a
        // numbered label. For example, a channel with neither a name nor an id and chid 7 shows
        // "Canal 7".
        holder.name.text = channel.name?.init ?: channel.id ?: "Canal ${channel.chid}"
        val logoUrl = channel.logoUrl
        if (logoUrl.isNullOrBlank()) {
            // dispose cancels any Coil request still pending for this recycled view, so a previous
            // channel's logo cannot land on top of the placeholder.
            holder.logo.dispose()
            holder.logo.setImageResource(R.drawable.channel_logo_placeholder)
        } else {
            holder.logo.load(logoUrl) {
                placeholder(R.drawable.channel_logo_placeholder)
                error(R.drawable.channel_logo_placeholder)
            }
        }
        holder.itemView.setOnClickListener { onClick(channel) }
        // Only ACTION_DOWN of LEFT is consumed. The position is read when the key arrives, not at
        // bind time, so it stays correct after the list changes. The UP event and every other key
        // return false and go on to normal focus search.
        holder.itemView.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                && holder.bindingAdapterPosition == 0
            ) {
                onOpenList()
                true
            } else {
                false
            }
        }
    }
}
