/*
 * Shows the detail screen for one VOD item, chosen by the integer id in the launching Intent, and
 * sends the user from it into playback. onCreate reads the extras and hands off to loadDetail.
 * Inside a lifecycle coroutine, loadDetail reads the stored item and its seasons, may enrich the
 * item, and renders it through renderDetails. It then picks which of the resume, play and seasons
 * buttons to show, based on whether the content counts as a series and whether a resume point
 * exists. The chid, category, tmdbId and seasons fields are assigned during that load, and the
 * click handlers, season picker and playEpisode that read them are only wired up afterwards.
 */
package com.obmeno.tv.ui.vod

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.layout.ImmersiveActivity
import app.layout.ScreenLayout
import app.ui.binding.ActivityVodDetailBinding
import app.vod.ui.SeasonPickerDialog
import app.vod.ui.StreamingProviderLookup
import coil.load
import com.obmeno.tv.R
import com.obmeno.tv.network.SessionHolder
import com.obmeno.tv.ui.player.PlayerActivity
import com.obmeno.tv.vod.PlaybackProgressEntity
import com.obmeno.tv.vod.VodEpisode
import com.obmeno.tv.vod.VodFavoritesPreferences
import com.obmeno.tv.vod.VodItemEntity
import com.obmeno.tv.vod.VodMetadata
import com.obmeno.tv.vod.VodRepository
import com.obmeno.tv.vod.VodSeason
import kotlinx.coroutines.launch

/**
 * Detail screen for a single VOD item; instances are normally opened through the companion's start
 * method.
 */
class VodDetailActivity : ImmersiveActivity() {
    override fun getTrackingScreen(): String = "DETALHE"

    private lateinit var binding: ActivityVodDetailBinding
    private lateinit var repository: VodRepository

    /**
     * Stays -1 until loadDetail assigns it; the same id is later passed to the player and to
     * favorites.
     */
    private var chid: Int = -1
    /**
     * After loading, this holds the item's name rather than the Intent's category, and it is what
     * the player receives as its channel name.
     */
    private var category: String = ""
    private var tmdbId: Int? = null
    /**
     * Loaded before the item is checked, so seasonCountOf and showSeasonPicker read the
     * repository's list for this id.
     */
    private var seasons: List<VodSeason> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVodDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ScreenLayout.INSTANCE.applyPortraitLayout(this)
        repository = VodRepository(this)

        // A missing extra yields -1, which loadDetail treats as invalid and closes the screen.
        val chidExtra = intent.getIntExtra("chid", -1)
        val categoryName = intent.getStringExtra("category").orEmpty()
        loadDetail(chidExtra, categoryName)
    }

    /**
     * Loads a VOD item's details and wires the button area: title, progress, cast,
     * and the correct action buttons based on content type and watch state.
     */
    private fun loadDetail(chid: Int, category: String) {
        // A negative id closes the screen before the loading indicator is ever shown.
        if (chid < 0) { finish(); return }

        binding.loading.visibility = View.VISIBLE

        // lifecycleScope cancels this work if the activity is destroyed mid-load, so no views are
        // touched after that.
        lifecycleScope.launch {
            // 1. Read the stored item and its seasons.
            val cached = repository.item(chid)
            // Assigned before the null check so that renderDetails, through seasonCountOf, can use
            // the season count.
            seasons = repository.seasons(chid)

            // No stored row for this id leaves nothing to show, so the indicator is hidden and the
            // screen closes.
            if (cached == null) {
                binding.loading.visibility = View.GONE
                finish()
                return@launch
            }

            // 2. Enrich the item on demand when it has no TMDB id.
            val sessionUrl = SessionHolder.authResponse?.service?.vodUrl
            // Enrichment runs only when the item lacks a TMDB id and the session has a non-blank
            // VOD URL; in every other case the stored item is used unchanged.
            val itemOnDemand = if (cached.tmdbId == null && !sessionUrl.isNullOrBlank()) {
                repository.enrichOnDemandIfNeeded(sessionUrl, cached)
            } else {
                cached
            }

            binding.loading.visibility = View.GONE

            // 3. Render details.
            this@VodDetailActivity.chid = chid
            this@VodDetailActivity.category = itemOnDemand.name
            tmdbId = itemOnDemand.tmdbId

            // Read playback point to show progress bar.
            val resumePoint = repository.getResumePoint(chid)

            // The first render uses what is already known, so the screen fills immediately; the
            // metadata fill below may render again.
            renderDetails(itemOnDemand)

            // Fill missing metadata in background.
            if (VodMetadata.needsFill(itemOnDemand)) {
                // A child coroutine, so the button setup below does not wait for the fill; the
                // second render happens only when the filled item compares unequal.
                launch {
                    val filled = VodMetadata.fill(this@VodDetailActivity, itemOnDemand)
                    if (filled != itemOnDemand) renderDetails(filled)
                }
            }

            // 4. Check if this is a series with multiple seasons/episodes.
            val episodeCount = seasons.sumOf { it.episodes.size }
            // Here `category` is the function parameter from the Intent, which shadows the field
            // assigned above. Example: one season whose single episode has episodeNumber 1 counts
            // as a series, yet it still takes the single-item branch below.
            val isSeries =
                category == "SÉRIES" || VodMetadata.isSeriesCategory(itemOnDemand) ||
                    seasons.any { s -> s.episodes.any { it.episodeNumber > 0 } }

            // Example: one season with 8 episodes takes the season picker path, while one season
            // with one episode goes to the else branch.
            if (isSeries && (seasons.size > 1 || episodeCount > 1)) {
                // Multiple episodes → show season picker button.
                binding.resumeButton.visibility = View.GONE
                binding.seasonsButton.visibility = View.VISIBLE
                binding.seasonsButton.setOnClickListener { showSeasonPicker() }

                // If there's a resume point, also show play button wired to the episode.
                val resumeEpisode = resumePoint?.let { resume ->
                    seasons.flatMap { it.episodes }.find { it.sourceId == resume.sourceId }
                }
                if (resumePoint != null && resumeEpisode != null) {
                    binding.playButton.visibility = View.VISIBLE
                    binding.playButton.setOnClickListener {
                        playEpisode(resumeEpisode, resumePoint.positionMs)
                    }
                    updateProgressBar(resumePoint)
                    binding.playButton.requestFocus()
                } else {
                    binding.playButton.visibility = View.GONE
                    binding.progressBar.visibility = View.GONE
                    binding.seasonsButton.requestFocus()
                }
            } else {
                // Single episode or movie → resume + play buttons.
                binding.seasonsButton.visibility = View.GONE
                // Only the first episode of the first season is considered playable on this path.
                val onlySeason = seasons.firstOrNull()
                val episode = onlySeason?.episodes?.firstOrNull()

                // With nothing playable, every playback control is hidden and only the favorite
                // button remains.
                if (episode == null || episode.address.isBlank()) {
                    binding.resumeButton.visibility = View.GONE
                    binding.playButton.visibility = View.GONE
                    binding.progressBar.visibility = View.GONE
                } else {
                    val episodeAddress = episode.address
                    binding.resumeButton.visibility = View.VISIBLE
                    // This launch passes no resumePositionMs, unlike the play button below, which
                    // passes the saved position.
                    binding.resumeButton.setOnClickListener {
                        PlayerActivity.launchVod(
                            context = this@VodDetailActivity,
                            channelName = this@VodDetailActivity.category,
                            sourceUrl = episodeAddress,
                            chid = chid,
                            sourceId = episode.sourceId
                        )
                    }

                    if (resumePoint != null) {
                        binding.playButton.visibility = View.VISIBLE
                        binding.playButton.setOnClickListener {
                            PlayerActivity.launchVod(
                                context = this@VodDetailActivity,
                                channelName = this@VodDetailActivity.category,
                                sourceUrl = episodeAddress,
                                chid = chid,
                                sourceId = episode.sourceId,
                                resumePositionMs = resumePoint.positionMs
                            )
                        }
                        updateProgressBar(resumePoint)
                        binding.playButton.requestFocus()
                    } else {
                        // No resume point → the resume button is the only play button.
                        binding.playButton.visibility = View.GONE
                        binding.progressBar.visibility = View.GONE
                        binding.resumeButton.requestFocus()
                    }
                }
            }

            // 5. Favorite button (always visible).
            binding.favoriteButton.visibility = View.VISIBLE
            // The label is set once before the listener; each toggle re-reads the stored state to
            // refresh it.
            updateFavoriteButton(chid)
            binding.favoriteButton.setOnClickListener {
                VodFavoritesPreferences.INSTANCE.toggle(this@VodDetailActivity, chid)
                updateFavoriteButton(chid)
            }
        }
    }

    /**
     * Can run twice per load, first with the stored item and then after the metadata fill. For
     * that reason every branch sets each view's visibility explicitly, so the second pass fully
     * overrides the first.
     */
    private fun renderDetails(item: VodItemEntity) {
        // A provider icon replaces the subgenre text whenever the lookup returns a drawable
        // resource.
        StreamingProviderLookup.INSTANCE.findServiceId(item.subgenre)?.let { iconRes ->
            binding.subgenreText.visibility = View.GONE
            binding.subgenreIcon.visibility = View.VISIBLE
            binding.subgenreIcon.setImageResource(iconRes)
        } ?: run {
            binding.subgenreText.visibility = View.VISIBLE
            binding.subgenreIcon.visibility = View.GONE
            binding.subgenreText.text = item.subgenre
        }
        // Set even when a logo is used, so the error fallback below has a title to reveal.
        binding.titleText.text = item.name

        if (!item.titleLogoUrl.isNullOrBlank()) {
            binding.titleText.visibility = View.GONE
            binding.imageDetailTitleLogo.visibility = View.VISIBLE
            binding.imageDetailTitleLogo.load(item.titleLogoUrl) {
                listener(onError = { _, _ ->
                    binding.imageDetailTitleLogo.visibility = View.GONE
                    binding.titleText.visibility = View.VISIBLE
                })
            }
        } else {
            binding.titleText.visibility = View.VISIBLE
            binding.imageDetailTitleLogo.visibility = View.GONE
        }

        binding.description.text = item.description

        // Falls back to logoUrl. Clearing the drawable keeps an image from an earlier render from
        // lingering.
        val backdropUrl = item.backdropUrl ?: item.logoUrl
        if (!backdropUrl.isNullOrBlank()) {
            binding.imageDetailBackdrop.load(backdropUrl)
        } else {
            binding.imageDetailBackdrop.setImageDrawable(null)
        }

        // listOfNotNull drops absent or blank parts. Example: genre "Drama", year 2020, rating
        // 7.46 and 2 seasons join to "Drama  •  2020  •  ★ 7.5  •  2 temporadas". The decimal
        // separator follows the default locale.
        val metaParts = listOfNotNull(
            item.genre?.takeIf { it.isNotBlank() },
            VodMetadata.yearOf(item)?.toString(),
            item.rating?.takeIf { it > 0 }?.let { "★ %.1f".format(it) },
            seasonCountOf(item)?.let { n -> if (n == 1) "1 temporada" else "$n temporadas" },
            item.seriesStatus?.takeIf { it.isNotBlank() },
            item.runtime?.takeIf { it > 0 }?.let { formatRuntime(it) },
            item.contentRating?.takeIf { it.isNotBlank() }?.let { formatAgeRating(it) }
        )
        if (metaParts.isNotEmpty()) {
            binding.metaLine.visibility = View.VISIBLE
            binding.metaLine.text = metaParts.joinToString("  •  ")
        } else {
            binding.metaLine.visibility = View.GONE
        }

        // Director and cast each take their own line; when both are absent the view is hidden.
        val creditsParts = listOfNotNull(
            item.director?.takeIf { it.isNotBlank() }?.let { getString(R.string.vod_detail_director, it) },
            item.cast?.takeIf { it.isNotBlank() }?.let { getString(R.string.vod_detail_cast_prefix, it) }
        )
        val creditsText = creditsParts.joinToString("\n")
        if (creditsText.isNotBlank()) {
            binding.creditsText.visibility = View.VISIBLE
            binding.creditsText.text = creditsText
        } else {
            binding.creditsText.visibility = View.GONE
        }
    }

    /**
     * Returns null for non-series items. Otherwise it prefers the loaded season count and falls
     * back to numberOfSeasons, e.g. 0 loaded seasons with numberOfSeasons 3 gives 3.
     */
    private fun seasonCountOf(item: VodItemEntity): Int? {
        if (!VodMetadata.isSeriesCategory(item)) return null
        return seasons.size.takeIf { it > 0 } ?: item.numberOfSeasons?.takeIf { it > 0 }
    }

    private fun showSeasonPicker() {
        // The picker opens on the first listed season's number, or 1 when no seasons were loaded.
        val initialSeason = seasons.firstOrNull()?.number ?: 1
        SeasonPickerDialog(
            context = this,
            seasons = seasons,
            seasonNumber = initialSeason,
            tmdbId = tmdbId
        ) { episode -> playEpisode(episode, 0L) }.show()
    }

    private fun playEpisode(episode: VodEpisode, startPositionMs: Long) {
        // An episode with a blank address is ignored without any feedback to the user.
        if (episode.address.isBlank()) return
        PlayerActivity.launchVod(
            context = this,
            channelName = category,
            sourceUrl = episode.address,
            chid = chid,
            sourceId = episode.sourceId,
            resumePositionMs = startPositionMs
        )
    }

    private fun updateFavoriteButton(chid: Int) {
        val isFav = VodFavoritesPreferences.INSTANCE.isFavorite(this, chid)
        binding.favoriteButton.text = getString(
            if (isFav) R.string.remove_from_favorites
            else R.string.add_to_favorites
        )
        // One of two fixed ARGB tints is applied, depending on the favorite state.
        binding.favoriteButton.backgroundTintList = ColorStateList.valueOf(
            if (isFav) 0xFFFFC947.toInt() else 0x33F5F5F5
        )
    }

    private fun updateProgressBar(progress: PlaybackProgressEntity) {
        val total = progress.durationMs
        // A zero or negative duration hides the bar, which also avoids dividing by zero below.
        if (total <= 0) {
            binding.progressBar.visibility = View.GONE
            return
        }
        // Clamped to 0..1 and scaled by 1000. Example: 30 minutes watched of 120 gives 0.25, and
        // progress becomes 250.
        val fraction = (progress.positionMs.toDouble() / progress.durationMs).coerceIn(0.0, 1.0)
        binding.progressBar.progress = (fraction * 1000).toInt()
        binding.progressBar.visibility = View.VISIBLE
        // Match the progress bar width to the play button's width.
        binding.playButton.post {
            val params = binding.progressBar.layoutParams
            if (binding.playButton.width > 0 && params.width != binding.playButton.width) {
                params.width = binding.playButton.width
                binding.progressBar.layoutParams = params
            }
        }
    }

    /**
     * Any value starting with "L" becomes "Livre", and a bare number such as " 14 " becomes "14
     * anos". Anything else, e.g. "16+", is returned trimmed.
     */
    private fun formatAgeRating(raw: String): String {
        val s = raw.trim()
        return when {
            s.startsWith("L", ignoreCase = true) -> "Livre"
            s.toIntOrNull() != null -> "$s anos"
            else -> s
        }
    }

    /**
     * Example: 135 gives "2h 15min", 45 gives "45min", and 120 gives "2h 0min".
     */
    private fun formatRuntime(minutes: Int): String {
        val h = minutes / 60
        val m = minutes % 60
        return if (h > 0) "${h}h ${m}min" else "${m}min"
    }

    companion object {
        /**
         * The extra keys must match the ones onCreate reads, otherwise the id falls back to -1 and
         * the screen closes.
         */
        fun start(
            context: Context,
            chid: Int,
            category: String
        ) {
            context.startActivity(
                Intent(context, VodDetailActivity::class.java)
                    .putExtra("chid", chid)
                    .putExtra("category", category)
            )
        }
    }
}
