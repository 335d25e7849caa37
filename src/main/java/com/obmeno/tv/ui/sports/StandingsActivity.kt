/*
 * Shows a two-list standings screen: a league picker on top and the standings table of the chosen
 * league below. On create, the league list is fetched in a lifecycle coroutine, handed to
 * LeaguesAdapter, and the first league's standings are requested straight away. A league click
 * goes back through a callback to loadStandings, which cancels any earlier standings request
 * before starting a new one, so only the latest league's rows land in StandingsAdapter.
 * StandingsAdapter draws each row with a position colour band and up to five form dots.
 */
package com.obmeno.tv.ui.sports

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import coil.load

import app.layout.ImmersiveActivity
import app.resources.ColorResIds
import app.resources.DrawableResIds
import app.ui.binding.DualListBinding
import app.ui.binding.StandingRowBinding

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obmeno.tv.sports.League
import com.obmeno.tv.sports.SportsRepository
import com.obmeno.tv.sports.StandingRow

class StandingsActivity : ImmersiveActivity() {

    private val repository = SportsRepository()
    /**
     * The lateinit views and adapters are set in onCreate before loadLeagues runs, so the
     * coroutines can use them freely.
     */
    private lateinit var binding: DualListBinding
    private lateinit var standingsAdapter: StandingsAdapter
    private lateinit var leaguesAdapter: LeaguesAdapter
    /**
     * Holds only the standings request, so a new league choice or onDestroy can cancel a response
     * that is still pending.
     */
    private var loadJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DualListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        standingsAdapter = StandingsAdapter()
        binding.listBottom.layoutManager = LinearLayoutManager(this)
        binding.listBottom.adapter = standingsAdapter

        leaguesAdapter = LeaguesAdapter { league -> loadStandings(league) }
        binding.listTop.layoutManager = LinearLayoutManager(this)
        binding.listTop.adapter = leaguesAdapter

        loadLeagues()
    }

    override fun getTrackingScreen(): String = "ESPORTES"

    private fun loadLeagues() {
        binding.progressBar.visibility = View.VISIBLE
        lifecycleScope.launch {
            val leagues = repository.leagues()
            binding.progressBar.visibility = View.GONE
            leaguesAdapter.setLeagues(leagues)
            // Loading the first league here matches LeaguesAdapter's selectedIndex, which starts
            // at 0, so the highlighted row and the table agree.
            leagues.firstOrNull()?.let { loadStandings(it) }
        }
    }

    private fun loadStandings(league: League) {
        // Without this cancel, a slow response for a league picked earlier could finish last and
        // replace the newer league's table.
        loadJob?.cancel()
        binding.label1.text = league.name ?: ""
        binding.label2.text = league.seasonName ?: ""
        binding.label3.visibility = View.GONE
        binding.progressBar.visibility = View.VISIBLE
        loadJob = lifecycleScope.launch {
            // A null slug is sent as an empty string, and a null response falls through below to
            // an empty list.
            val response = repository.standings(league.slug ?: "")
            binding.progressBar.visibility = View.GONE
            val rows = response?.table ?: emptyList()
            standingsAdapter.setRows(rows)
            // Clearing the adapter first and then showing label3 means an empty or failed reply
            // leaves no stale rows from the previous league.
            if (rows.isEmpty()) {
                binding.label3.visibility = View.VISIBLE
                binding.label3.setText(ColorResIds.emptyStandingsText)
            }
        }
    }

    override fun onDestroy() {
        // Stops any pending standings request before the views are torn down.
        loadJob?.cancel()
        super.onDestroy()
    }

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, StandingsActivity::class.java))
        }
    }

    private class StandingsAdapter : RecyclerView.Adapter<StandingsAdapter.StandingRowViewHolder>() {

        private val rows = mutableListOf<StandingRow>()

        /**
         * Replaces the whole list and redraws every row; the caller's list is copied in, so later
         * changes to it do not affect what is shown.
         */
        fun setRows(newRows: List<StandingRow>) {
            rows.clear()
            rows.addAll(newRows)
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = rows.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StandingRowViewHolder {
            val binding = StandingRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return StandingRowViewHolder(binding)
        }

        override fun onBindViewHolder(holder: StandingRowViewHolder, position: Int) {
            // The total row count is passed in so the bottom band can be worked out from the
            // table's length.
            holder.bind(rows[position], rows.size)
        }

        class StandingRowViewHolder(private val binding: StandingRowBinding) : RecyclerView.ViewHolder(binding.root) {

            fun bind(row: StandingRow, rowCount: Int) {
                binding.position.text = row.position?.toString() ?: ""
                binding.team.text = row.team ?: ""
                binding.played.text = row.played?.toString() ?: "-"
                binding.wins.text = row.wins?.toString() ?: "-"
                binding.draws.text = row.draws?.toString() ?: "-"
                binding.losses.text = row.losses?.toString() ?: "-"
                // The difference is truncated to an Int and positives get a sign: 3 gives "+3", 0
                // gives "0", -2 gives "-2".
                binding.goalDiff.text = row.goalDiff?.toInt()?.let { if (it > 0) "+$it" else "$it" } ?: "-"
                binding.points.text = row.points?.toString() ?: "-"
                binding.imageTeam.load(row.teamImg)
                binding.positionBar.setBackgroundColor(colorForPosition(row.position, rowCount))
                bindForm(row.form)
            }

            // Top 4, places 5-6, and the bottom 4 of leagues with at least 16 teams get a colour band
            private fun colorForPosition(position: Int?, rowCount: Int): Int {
                // A row with no position gets no band at all.
                val pos = position ?: return Color.TRANSPARENT
                return when {
                    pos <= 4 -> 0xFF22C55E.toInt()
                    pos <= 6 -> 0xFF3B82F6.toInt()
                    // Checked after the top two tiers, so those win any overlap. With 20 rows,
                    // positions 17 to 20 match (each greater than 16); with 12 rows this rule
                    // never applies.
                    rowCount >= 16 && pos > rowCount - 4 -> 0xFFDC2626.toInt()
                    else -> Color.TRANSPARENT
                }
            }

            // One coloured dot per result of the last five matches
            private fun bindForm(form: String?) {
                // View holders are recycled, so the dots from the previous row must be cleared
                // before new ones are added.
                binding.formLayout.removeAllViews()
                // Only the last five characters are kept, so "WWDLWL" becomes "WDLWL"; a null or
                // all-blank string leaves the row without dots.
                val formChars = (form ?: "").takeLast(5)
                if (formChars.isBlank()) return

                val context = binding.root.context
                val density = context.resources.displayMetrics.density
                formChars.forEach { char ->
                    val dot = android.view.View(context)
                    // Sizes are in dp: at a density of 2.0 each dot is 14 px square with a 6 px
                    // end margin.
                    val size = (7 * density).toInt()
                    val params = LinearLayout.LayoutParams(size, size)
                    params.setMarginEnd((3 * density).toInt())
                    dot.layoutParams = params
                    // Matching is case-insensitive; W and V share one colour, D and E another, L a
                    // third, and any other character, a space included, gets the fallback colour.
                    val color = when (char.uppercaseChar()) {
                        'W', 'V' -> 0xFF22C55E.toInt()
                        'D', 'E' -> 0xFFAFAFAF.toInt()
                        'L' -> 0xFFDC2626.toInt()
                        else -> 0xFF2A2A2A.toInt()
                    }
                    dot.setBackgroundColor(color)
                    binding.formLayout.addView(dot)
                }
            }
        }
    }

    private class LeaguesAdapter(
        private val onClick: (League) -> Unit
    ) : RecyclerView.Adapter<LeaguesAdapter.LeagueViewHolder>() {

        private val leagues = mutableListOf<League>()
        /**
         * Starts at 0 so the first league shows as selected before any click, in line with
         * loadLeagues.
         */
        private var selectedIndex = 0

        fun setLeagues(newLeagues: List<League>) {
            leagues.clear()
            leagues.addAll(newLeagues)
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = leagues.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LeagueViewHolder {
            val view = TextView(parent.context)
            // MarginLayoutParams is needed here so the bottom gap between league items can be set.
            val params = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.bottomMargin = (4 * view.resources.displayMetrics.density).toInt()
            view.layoutParams = params
            view.setPadding(
                (12f * view.resources.displayMetrics.density).toInt(),
                (9f * view.resources.displayMetrics.density).toInt(),
                (12f * view.resources.displayMetrics.density).toInt(),
                (9f * view.resources.displayMetrics.density).toInt()
            )
            view.textSize = 12f
            view.isFocusable = true
            view.isClickable = true
            view.setBackgroundResource(DrawableResIds.leagueItemBackground)
            view.maxLines = 1
            view.ellipsize = TextUtils.TruncateAt.END
            return LeagueViewHolder(view)
        }

        override fun onBindViewHolder(holder: LeagueViewHolder, position: Int) {
            val league = leagues[position]
            val textView = holder.itemView as TextView
            textView.text = league.name ?: ""
            // The selected item is flagged and coloured white, and the rest use the dimmer colour,
            // so the state is redrawn on every bind.
            textView.isSelected = position == selectedIndex
            textView.setTextColor(if (position == selectedIndex) Color.WHITE else 0xFFAFAFAF.toInt())
            textView.setOnClickListener {
                val previous = selectedIndex
                // The holder's current adapter position is read at click time, not the position
                // captured when the item was bound.
                selectedIndex = holder.adapterPosition
                // Both the old and new items are rebound, so the highlight moves without redrawing
                // the whole list.
                notifyItemChanged(previous)
                notifyItemChanged(selectedIndex)
                onClick(league)
            }
        }

        class LeagueViewHolder(view: View) : RecyclerView.ViewHolder(view)
    }
}
