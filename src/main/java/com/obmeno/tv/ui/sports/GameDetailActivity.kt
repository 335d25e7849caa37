/*
 * Shows one game taken from SelectedGameHolder and closes at once if the holder is empty or its id
 * differs from the intent extra. onCreate fills six independent sections from the same GameEntry.
 * Each text section goes through showSection, which hides both its title and its body when the
 * built text is blank. Channels are matched against the visible catalogue, keeping only those with
 * a non-blank source address. A single chip either plays the one match or opens a picker, and
 * playing passes the first usable address to PlayerActivity.launchChannel.
 */
package com.obmeno.tv.ui.sports

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.layout.ImmersiveActivity
import app.ui.ChannelPickerDialog
import app.ui.binding.ActivityGameDetailBinding
import coil.load
import com.obmeno.tv.R
import com.obmeno.tv.network.Channel
import com.obmeno.tv.network.ChannelCatalogHolder
import com.obmeno.tv.sports.GameChannelMatch
import com.obmeno.tv.sports.GameEntry
import com.obmeno.tv.sports.GameStatusHelper
import com.obmeno.tv.sports.SelectedGameHolder
import com.obmeno.tv.sports.TeamLineup
import com.obmeno.tv.sports.TeamStats
import com.obmeno.tv.ui.player.PlayerActivity

/**
 * One game: teams, score and status, the channels of the catalogue that show it (opening the live
 * player), the incidents latest first, lineups, stats and the prediction. The game is handed over
 * in [SelectedGameHolder]; the id in the intent must match it.
 */
class GameDetailActivity : ImmersiveActivity() {

    private lateinit var binding: ActivityGameDetailBinding

    override fun getTrackingScreen(): String = "ESPORTES"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGameDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val game = SelectedGameHolder.INSTANCE.game
        // A launch without the extra reads -1, which fails this check unless the game's own id is
        // -1.
        if (game == null || game.id != intent.getLongExtra(EXTRA_GAME_ID, -1L)) {
            finish()
            return
        }
        bindHeader(game)
        bindChannels(game)
        bindIncidents(game)
        bindLineups(game)
        bindStats(game)
        bindPrediction(game)
    }

    private fun bindHeader(game: GameEntry) {
        binding.leagueText.text = game.leagueName.orEmpty()
        binding.homeName.text = game.homeName.orEmpty()
        binding.awayName.text = game.awayName.orEmpty()
        binding.imageHome.load(game.homeLogo)
        binding.imageAway.load(game.awayLogo)
        // The score appears only when both sides are known; otherwise the start time is shown.
        binding.scoreText.text = if (game.homeScore != null && game.awayScore != null) {
            "${game.homeScore} x ${game.awayScore}"
        } else game.horario.orEmpty()
        binding.statusText.text = when (GameStatusHelper.INSTANCE.state(game)) {
            // For example, minute 35 gives "AO VIVO 35'"; with no minute it is just "AO VIVO".
            GameStatusHelper.State.LIVE -> game.currentMinute?.let { "AO VIVO $it'" } ?: "AO VIVO"
            GameStatusHelper.State.FINISHED -> "Encerrado"
            else -> game.horario.orEmpty()
        }
        // A blank venue or referee is dropped; with both present the line reads "X  •  Árbitro:
        // Y".
        binding.infoText.text = listOfNotNull(
            game.venue?.takeIf { it.isNotBlank() },
            game.referee?.takeIf { it.isNotBlank() }?.let { "Árbitro: $it" },
        ).joinToString("  •  ")
    }

    /**
     * One focusable chip for the catalogue channels matched to the game's channel text: one channel
     * plays at once, several are offered in the channel picker.
     */
    private fun bindChannels(game: GameEntry) {
        val catalog = ChannelCatalogHolder.catalog?.visibleChannels.orEmpty()
        val channels = GameChannelMatch.INSTANCE.matchChannels(game.canal, catalog)
            .filter { channel -> channel.sources.orEmpty().any { !it.address.isNullOrBlank() } }
        binding.channelsTitle.visibility = if (channels.isEmpty()) View.GONE else View.VISIBLE
        binding.channelsRow.removeAllViews()
        val density = resources.displayMetrics.density
        // At most one chip is added, for the first match. With several matches its label is the
        // game's channel text, and a click opens the picker over all of them.
        channels.firstOrNull()?.let { channel ->
            val chip = TextView(this).apply {
                text = if (channels.size == 1) ChannelInitialLabel(channel) else game.canal.orEmpty()
                textSize = 16f
                setTextColor(0xFFFFFFFF.toInt())
                setPadding((18 * density).toInt(), (10 * density).toInt(), (18 * density).toInt(), (10 * density).toInt())
                isFocusable = true
                isClickable = true
                setBackgroundResource(R.drawable.content_focus_background)
                setOnClickListener {
                    if (channels.size == 1) playChannel(channel)
                    else ChannelPickerDialog(context, channels, getString(R.string.game_channels)) { playChannel(it as Channel) }.show()
                }
            }
            binding.channelsRow.addView(chip, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { marginEnd = (10 * density).toInt() })
        }
        // Focus is posted so it lands after the chip is laid out; with no matches there is no
        // child, so nothing is focused.
        binding.channelsRow.getChildAt(0)?.post { binding.channelsRow.getChildAt(0)?.requestFocus() }
    }

    private fun playChannel(channel: Channel) {
        // Returns quietly when no source has an address; every channel offered by bindChannels
        // already passed this test.
        val address = channel.sources.orEmpty().firstOrNull { !it.address.isNullOrBlank() }?.address ?: return
        PlayerActivity.launchChannel(
            this, channel.name?.init ?: channel.id ?: "Canal ${channel.chid}", address, channel.chid,
            channel.logoUrl, null, null, null, null, null
        )
    }

    private fun bindIncidents(game: GameEntry) {
        val lines = game.incidents.orEmpty().sortedWith(IncidentMinuteComparator()).mapNotNull { incident ->
            val minute = incident.minute?.let { m -> incident.addedTime?.takeIf { it > 0 }?.let { "$m+$it'" } ?: "$m'" } ?: ""
            // When isHome is null, neither team is named and no side suffix is added.
            val side = when (incident.isHome) { true -> game.homeName; false -> game.awayName; else -> null }
            val what = when {
                // The score is appended only when both sides are known, as in "⚽ Gol de X (1 x
                // 0)".
                incident.isGoal -> "⚽ Gol" + (incident.player?.let { " de $it" } ?: "") +
                    if (incident.homeScore != null && incident.awayScore != null) " (${incident.homeScore} x ${incident.awayScore})" else ""
                // A cardType containing "red", in any case, gets the red square; anything else,
                // including null, gets the yellow one.
                incident.isCard -> (if (incident.cardType?.contains("red", true) == true) "🟥" else "🟨") +
                    " Cartão" + (incident.player?.let { " para $it" } ?: "")
                incident.isSubstitution -> "🔁 Entra ${incident.playerIn.orEmpty()}, sai ${incident.playerOut.orEmpty()}"
                else -> incident.text ?: return@mapNotNull null
            }
            // A full line reads like "45+2' ⚽ Gol de X (1 x 0) – Home".
            listOfNotNull(minute.takeIf { it.isNotEmpty() }, what, side?.let { "– $it" }).joinToString(" ")
        }
        showSection(binding.incidentsTitle, binding.incidentsText, lines.joinToString("\n"))
    }

    private fun bindLineups(game: GameEntry) {
        val lineups = game.lineups
        // A team whose lineup has no named players is dropped, and the two blocks are separated by
        // a blank line.
        val text = listOfNotNull(
            lineups?.home?.let { describeLineup(game.homeName, it) },
            lineups?.away?.let { describeLineup(game.awayName, it) },
        ).joinToString("\n\n")
        showSection(binding.lineupsTitle, binding.lineupsText, text)
    }

    private fun describeLineup(team: String?, lineup: TeamLineup): String? {
        val players = lineup.players.orEmpty().mapNotNull { it.name?.takeIf { name -> name.isNotBlank() } }
        if (players.isEmpty()) return null
        // The title looks like "Home – 4-3-3"; a null team with a blank formation leaves an empty
        // first line.
        val title = listOfNotNull(team, lineup.formation?.takeIf { it.isNotBlank() }).joinToString(" – ")
        return title + "\n" + players.joinToString(", ")
    }

    private fun bindStats(game: GameEntry) {
        val home = game.liveStats?.home
        val away = game.liveStats?.away
        // Each row pairs a label with a getter. A row appears when either side has a value, with
        // the missing side shown as "-"; for example, 5 corners against null gives "Escanteios: 5
        // x -".
        val rows = listOf<Pair<String, (TeamStats) -> Int?>>(
            "Posse de bola (%)" to { it.possession },
            "Escanteios" to { it.corners },
            "Cartões amarelos" to { it.yellowCards },
            "Cartões vermelhos" to { it.redCards },
            "Impedimentos" to { it.offsides },
        ).mapNotNull { (label, value) ->
            val h = home?.let(value)
            val a = away?.let(value)
            if (h == null && a == null) null else "$label: ${h ?: "-"} x ${a ?: "-"}"
        }
        // xG appears only when both values are known, with two decimals; format uses the default
        // locale, so the decimal separator follows the device.
        val xg = if (game.xgHome != null && game.xgAway != null) "xG: %.2f x %.2f".format(game.xgHome, game.xgAway) else null
        showSection(binding.statsTitle, binding.statsText, (rows + listOfNotNull(xg)).joinToString("\n"))
    }

    private fun bindPrediction(game: GameEntry) {
        // A prediction without any value counts as absent, so its text is empty and showSection
        // hides the section.
        val p = game.prediction?.takeIf { it.hasAny }
        val text = if (p == null) "" else listOfNotNull(
            if (p.probHome != null || p.probDraw != null || p.probAway != null) {
                "Vitória ${game.homeName.orEmpty()}: ${percent(p.probHome)}  •  Empate: ${percent(p.probDraw)}  •  " +
                    "Vitória ${game.awayName.orEmpty()}: ${percent(p.probAway)}"
            } else null,
            p.mostLikelyScore?.takeIf { it.isNotBlank() }?.let { "Placar mais provável: $it" },
            p.confidence?.takeIf { it.isNotBlank() }?.let { "Confiança: $it" },
        ).joinToString("\n")
        showSection(binding.predictionTitle, binding.predictionText, text)
    }

    /** Probabilities may come as 0..1 or as percentages. */
    private fun percent(value: Double?): String = when {
        value == null -> "-"
        // Values up to 1.0 are read as fractions: 0.45 gives "45%", 45.0 also gives "45%", and 1.0
        // gives "100%".
        value <= 1.0 -> "%.0f%%".format(value * 100)
        else -> "%.0f%%".format(value)
    }

    private fun showSection(title: View, body: TextView, text: String) {
        // Blank text hides both views, so sections without data take no space.
        val visible = if (text.isBlank()) View.GONE else View.VISIBLE
        title.visibility = visible
        body.visibility = visible
        body.text = text
    }

    companion object {
        private const val EXTRA_GAME_ID = "game_id"

        /**
         * The caller must store the game in SelectedGameHolder first, or the activity finishes
         * immediately.
         */
        fun launch(context: Context, id: Long) {
            context.startActivity(Intent(context, GameDetailActivity::class.java).putExtra(EXTRA_GAME_ID, id))
        }
    }
}
