/*
 * Opens SeasonPickerDialog for a two-season series, with the stub server answering its
 * episode-name lookups, and follows it from chips to episode click. The dialog opens on the season
 * passed in, lists that season's local episodes at once, and later replaces their titles with
 * names fetched in the background. Because the names arrive asynchronously, the test polls with
 * settle before each name check. SessionHolder.config is process-wide, so the test sets a key in
 * it and tearDown clears it again.
 */
package app.vod.ui

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obmeno.tv.R
import com.obmeno.tv.network.GatewayConfig
import com.obmeno.tv.network.SessionHolder
import com.obmeno.tv.vod.VodEpisode
import com.obmeno.tv.vod.VodSeason
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.StubServer
import java.time.Duration

/** The season picker as VOD detail opens it for a series: chips, episodes, TMDb fill, episode click. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w960dp-h540dp-land-television")
class SeasonPickerDialogTest {
    @After
    fun tearDown() {
        // Clears the global config so later tests do not inherit the lookup key.
        SessionHolder.config = null
    }

    /**
     * Ids are 6000 + n and air dates look like 2023-02-03 for n = 3, which is a valid date only
     * for single-digit n.
     */
    private fun ep(n: Int) = VodEpisode(6000 + n, n, "", "http://x/$n", epAirDate = "2023-02-0$n")

    @Test
    fun picksASeasonFillsItsEpisodesFromTmdbAndReportsTheClickedOne() {
        // Starts the shared stub server before the dialog makes any request.
        StubServer.shared()
        SessionHolder.config = GatewayConfig("a", "b", "c", tmdbApiKey = "stub-tmdb-key")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val clicked = mutableListOf<VodEpisode>()
        val seasons = listOf(VodSeason(1, listOf(ep(1), ep(2), ep(3))), VodSeason(2, listOf(ep(1), ep(2))))
        // Opens on season 2. The 9101 is passed through unchanged, and each clicked episode is
        // recorded.
        val dialog = SeasonPickerDialog(activity, seasons, 2, 9101) { clicked += it }
        dialog.show()

        val chips = dialog.findViewById<RecyclerView>(R.id.recycler_seasons_modal)
        val episodes = dialog.findViewById<RecyclerView>(R.id.recycler_episodes)
        fun title(i: Int) = episodes.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(R.id.episode_title).text.toString()
        // Polls in 20 ms steps for up to 20 s, advancing the looper clock each time so delayed
        // posts run. On timeout it returns quietly, leaving the assertion after it to fail.
        fun settle(until: () -> Boolean) {
            val end = System.currentTimeMillis() + 20_000
            while (!until() && System.currentTimeMillis() < end) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            }
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, chips.adapter!!.itemCount)
        // Chip 1 is season 2, selected because 2 was the season passed in.
        assertTrue(chips.findViewHolderForAdapterPosition(1)!!.itemView.isSelected)
        // local episodes first ("Episódio N" without a name), then TMDb's names fill the gaps
        assertEquals(2, episodes.adapter!!.itemCount)
        // Season 2 shows its two local episodes at once. The fetched name for episode 1 replaces
        // the title later.
        settle { title(0) == "Retorno" }
        assertEquals(listOf("Retorno", "Pacto"), listOf(title(0), title(1)))

        // the first season's chip loads its three episodes
        chips.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, episodes.adapter!!.itemCount)
        settle { title(2) == "Cerco" }
        assertEquals("Cerco", title(2))

        episodes.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The click reports the episode after its name was filled in, so epName carries the
        // fetched value.
        assertEquals(listOf(2), clicked.map { it.episodeNumber })
        assertEquals("Rastro", clicked[0].epName)
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.season_close_button).performClick()
        assertTrue(!dialog.isShowing)
    }
}
