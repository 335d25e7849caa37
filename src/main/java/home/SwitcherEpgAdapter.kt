/*
 * Shows the programmes handed to submit in a sorted copy, one row each with a 24-hour start time
 * and a name. Each submit replaces the list and redraws every row.
 */
package home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obmeno.tv.R
import com.obmeno.tv.network.EpgProgram
import com.obmeno.tv.ui.home.EpgTimeComparator
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The EPG column of the player's channel switcher: one row per programme of the channel in focus,
 * sorted by start time (EpgTimeComparator), as "HH:mm  name".
 */
class SwitcherEpgAdapter : RecyclerView.Adapter<SwitcherEpgAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val time: TextView = view.findViewById(R.id.textEpgTime)
        val name: TextView = view.findViewById(R.id.textEpgName)
    }

    private var programs: List<EpgProgram> = emptyList()
    /**
     * Created once and reused by every bind. For example, a programme starting at 9:05 pm shows
     * "21:05".
     */
    private val timeFormat = SimpleDateFormat("HH:mm", Locale("pt", "BR"))

    fun submit(list: List<EpgProgram>) {
        // sortedWith returns a new list, so the caller's list keeps its own order.
        programs = list.sortedWith(EpgTimeComparator())
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = programs.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_switcher_epg, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val program = programs[position]
        // A missing time or name sets empty text, so a recycled row never keeps the previous
        // programme's values.
        holder.time.text = program.time?.let { timeFormat.format(it) } ?: ""
        holder.name.text = program.name ?: ""
    }
}
