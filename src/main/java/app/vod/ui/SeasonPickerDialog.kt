/*
 * Shows a series' seasons in a horizontal list and the chosen season's episodes in a vertical
 * list. Picking a season marks it selected and shows its episodes straight away, then may start a
 * coroutine that fills empty episode fields from TMDB and passes the merged list to the episode
 * adapter. Focus moves between the two lists through adapter callbacks. The coroutine scope lives
 * as long as the dialog and is cancelled when it is dismissed.
 */
package app.vod.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import app.layout.DeviceUtils
import app.ui.binding.SeasonDialogBinding
import com.obmeno.tv.tmdb.TmdbRepository
import com.obmeno.tv.vod.VodEpisode
import com.obmeno.tv.vod.VodSeason
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Season + episode picker for a series item. Picking a season renders its episodes, and
 * episodes missing name/overview/image/air date are backfilled asynchronously from TMDB
 * (best-effort, only when a TMDB id is known).
 */
class SeasonPickerDialog(
    context: Context,
    private val seasons: List<VodSeason>,
    private val seasonNumber: Int,
    private val tmdbId: Int?,
    private val onEpisodeClicked: (VodEpisode) -> Unit,
) : Dialog(context) {

    private lateinit var binding: SeasonDialogBinding
    private lateinit var seasonAdapter: SeasonAdapter
    private lateinit var episodeAdapter: EpisodeAdapter

    /**
     * Uses the Main dispatcher so adapter updates inside the coroutine run on the UI thread; the
     * SupervisorJob keeps one failed child from cancelling the scope for later loads.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Holds only the newest season's fetch, so an older result can't overwrite a newly picked
     * season's episodes.
     */
    private var loadJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SeasonDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)

        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val dialogWidth = DeviceUtils.getScaledWidth(context, 0.70)
        // Takes 78% of the screen height in pixels; for example, 1080 px gives 842.
        val dialogHeight = (context.resources.displayMetrics.heightPixels * 0.78).toInt()
        window?.setLayout(dialogWidth, dialogHeight)

        episodeAdapter = EpisodeAdapter(
            { onEpisodeClicked(it as VodEpisode) },
            { seasonAdapter.restoreFocus(binding.recyclerSeasonsModal) },
        )
        binding.recyclerEpisodes.layoutManager = LinearLayoutManager(context)
        binding.recyclerEpisodes.adapter = episodeAdapter

        seasonAdapter = SeasonAdapter(
            { loadSeason(it as VodSeason) },
            { binding.recyclerEpisodes.requestFocus() },
        )
        binding.recyclerSeasonsModal.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.recyclerSeasonsModal.adapter = seasonAdapter
        binding.closeButton.setOnClickListener { dismiss() }
        // Cancels any pending TMDB load so it can't update the views of a closed dialog.
        setOnDismissListener { scope.cancel() }

        seasonAdapter.setSeasons(seasons)
        // If the requested season is missing, for example 3 when only 1 and 2 exist, season 1 is
        // used; an empty list loads nothing.
        val pickedSeason = seasons.firstOrNull { it.number == seasonNumber } ?: seasons.firstOrNull()
        if (pickedSeason != null) {
            loadSeason(pickedSeason)
        }

        // Posting waits for layout so the season item views exist before focus is set.
        binding.recyclerSeasonsModal.post {
            seasonAdapter.restoreFocus(binding.recyclerSeasonsModal)
        }
    }

    private fun loadSeason(season: VodSeason) {
        seasonAdapter.setSelectedNumber(season.number)
        episodeAdapter.setEpisodes(season.episodes)

        // The cancel comes before the id check; without a TMDB id the plain episodes stay as
        // shown.
        loadJob?.cancel()
        val tmdb = tmdbId ?: return
        loadJob = scope.launch {
            val tmdbSeason = TmdbRepository.get(context).episodesFor(tmdb, season.number)
            if (tmdbSeason.isEmpty()) return@launch
            val enriched = season.episodes.map { ep ->
                val t = tmdbSeason[ep.episodeNumber] ?: return@map ep
                ep.copy(
                    epName = ep.epName.nonBlankOr(t.name),
                    epOverview = ep.epOverview.nonBlankOr(t.overview),
                    epStillUrl = ep.epStillUrl.nonBlankOr(t.stillUrl),
                    epAirDate = ep.epAirDate.nonBlankOr(t.airDate),
                )
            }
            episodeAdapter.updateEpisodes(enriched)
        }
    }

    /** Returns this string unless it is null or blank, otherwise [fallback]. */
    private fun String?.nonBlankOr(fallback: String?): String? =
        if (this.isNullOrBlank()) fallback else this
}
