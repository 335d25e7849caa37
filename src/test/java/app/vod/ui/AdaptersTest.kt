/*
 * Builds each shared RecyclerView adapter with the arguments its screen passes and hosts it in a
 * RecyclerView laid out at 1920×1080 in a plain activity. Each test then checks what the rows
 * display and which callback a D-pad key at a list edge triggers. Every callback appends a tag to
 * a list, and the assertions compare those tags in order, often with focus tags filtered out. host
 * lays the list out while it is still empty, so each test calls relayout again after setting
 * items, which creates the view holders row() looks up. The shelf test calls VodShelfSorter
 * directly and needs no views.
 */
package app.vod.ui

import android.app.Activity
import android.app.Application
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmeno.tv.R
import com.obmeno.tv.vod.VodEpisode
import com.obmeno.tv.vod.VodItemEntity
import com.obmeno.tv.vod.VodSeason
import com.obmeno.tv.vod.VodShelfPreview
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import com.obmeno.tv.network.Channel
import com.obmeno.tv.network.ChannelName
import com.obmeno.tv.network.FavoritesPreferences
import ui.ChannelAdapter
import ui.DisplayGroup
import ui.GroupAdapter

/** The shared list adapters as their screens create them: rows bound, keys routed at the edges. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w960dp-h540dp-land-television")
class AdaptersTest {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * setContentView attaches the list to the activity's window, which key dispatch and focus
     * changes need.
     */
    private fun host(adapter: RecyclerView.Adapter<*>, lm: RecyclerView.LayoutManager): RecyclerView {
        val rv = RecyclerView(activity)
        rv.layoutManager = lm
        rv.adapter = adapter
        activity.setContentView(rv)
        relayout(rv)
        return rv
    }

    /**
     * Sends only ACTION_DOWN, and returns whether the row's key handling consumed it.
     */
    private fun key(v: View, code: Int): Boolean {
        v.requestFocus()
        return v.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
    }

    private fun relayout(rv: RecyclerView) {
        // Exact measure specs force 1920×1080 whatever the configured qualifiers give, so every
        // row the tests use gets laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1920, 1080)
    }

    /**
     * The !! fails the test at once if the position has no laid-out view holder.
     */
    private fun row(rv: RecyclerView, i: Int): View = rv.findViewHolderForAdapterPosition(i)!!.itemView

    /**
     * Only the id, name and the two category strings vary. Every other field is null, and the long
     * is fixed at 1.
     */
    private fun item(chid: Int, name: String) = VodItemEntity(
        chid, name, "", null, "FILMES", "AÇÃO", 1L, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null,
    )

    @Test
    fun gridPostersRouteUpFromTheFirstRowAndLeftFromTheFirstColumn() {
        val calls = mutableListOf<String>()
        // The first argument, 4, matches the grid's span count below. The lambdas record focus,
        // click, the sidebar route and the up route.
        val adapter = PosterAdapter(4, { calls += "focused"; Unit }, { calls += "click:" + (it as VodItemEntity).name; Unit },
            { calls += "sidebar"; Unit }, null, { calls += "up"; Unit })
        val rv = host(adapter, GridLayoutManager(activity, 4))
        adapter.setItems((1..6).map { item(it, "Filme $it") })
        relayout(rv)

        assertEquals("Filme 3", row(rv, 2).findViewById<TextView>(R.id.poster_title).text.toString())
        // Position 1 is in the first row of a four-column grid, so UP is consumed and reported as
        // "up".
        assertTrue(key(row(rv, 1), KeyEvent.KEYCODE_DPAD_UP))
        // Position 5 is in the second row (5 / 4 = 1), so UP is not consumed and is left to normal
        // focus search.
        assertFalse(key(row(rv, 5), KeyEvent.KEYCODE_DPAD_UP))
        // Position 4 is in the first column (4 % 4 = 0), so LEFT reports "sidebar". Position 5 is
        // in column 1 and records nothing.
        key(row(rv, 4), KeyEvent.KEYCODE_DPAD_LEFT)
        key(row(rv, 5), KeyEvent.KEYCODE_DPAD_LEFT)
        row(rv, 2).performClick()
        // each poster that takes focus reports it
        assertEquals(4, calls.count { it == "focused" })
        assertEquals(listOf("up", "sidebar", "click:Filme 3"), calls.filter { it != "focused" })
    }

    @Test
    fun groupRowsShowCountAndChevronAndRouteTheirKeys() {
        val calls = mutableListOf<String>()
        // The true argument and the two trailing lambdas belong to this adapter's edge routing:
        // LEFT reports "left", and RIGHT on the third group reports "panel".
        val adapter = GroupAdapter({ calls += "select:" + (it as DisplayGroup).key; Unit }, { calls += "topbar"; Unit },
            { calls += "channels"; Unit }, true, { calls += "left"; Unit }, { calls += "panel:" + (it as DisplayGroup).key; Unit })
        val rv = host(adapter, LinearLayoutManager(activity))
        // A count of 120 is shown as text, and -1 hides the count view. The selected key "all"
        // marks row 0 as selected.
        adapter.setGroups(listOf(DisplayGroup("all", "Todos", 120, false, false), DisplayGroup("fav", "Favoritos", -1, false, false),
            DisplayGroup("panel", "Painel", -1, true, true)), "all")
        relayout(rv)

        assertEquals("120", row(rv, 0).findViewById<TextView>(R.id.text_group_count).text.toString())
        assertEquals(View.GONE, row(rv, 1).findViewById<View>(R.id.text_group_count).visibility)
        assertEquals(View.VISIBLE, row(rv, 2).findViewById<View>(R.id.image_chevron).visibility)
        assertTrue(row(rv, 0).isSelected)

        // UP on the first row goes to the top bar, and LEFT to the left callback. RIGHT goes to
        // the channels callback on a plain group, but to the panel callback on the group built
        // with both flags true. A click selects.
        key(row(rv, 0), KeyEvent.KEYCODE_DPAD_UP)
        key(row(rv, 1), KeyEvent.KEYCODE_DPAD_LEFT)
        key(row(rv, 1), KeyEvent.KEYCODE_DPAD_RIGHT)
        key(row(rv, 2), KeyEvent.KEYCODE_DPAD_RIGHT)
        row(rv, 1).performClick()
        assertEquals(listOf("topbar", "left", "channels", "panel:panel", "select:fav"), calls)
    }

    @Test
    fun seasonChipsAndEpisodesRouteBetweenEachOther() {
        val calls = mutableListOf<String>()
        val seasons = SeasonAdapter({ calls += "season:" + (it as VodSeason).number; Unit }, { calls += "down"; Unit })
        val rv = host(seasons, LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false))
        val ep = VodEpisode(1, 1, "E1", "x")
        seasons.setSeasons(listOf(VodSeason(1, listOf(ep)), VodSeason(2, emptyList())))
        relayout(rv)
        // The chip row is itself a TextView, labelled "Temporada " plus the season number.
        assertEquals("Temporada 2", (row(rv, 1) as TextView).text.toString())
        // After setSeasons the first chip is marked selected.
        assertTrue(row(rv, 0).isSelected)
        // DOWN from a chip reports "down", the route to the episode list.
        key(row(rv, 0), KeyEvent.KEYCODE_DPAD_DOWN)
        row(rv, 1).performClick()

        val episodes = EpisodeAdapter({ calls += "episode:" + (it as VodEpisode).label; Unit }, { calls += "up"; Unit })
        val erv = host(episodes, LinearLayoutManager(activity))
        // Only the second episode has a name. The first is built from the four positional values
        // alone.
        episodes.setEpisodes(listOf(ep, VodEpisode(2, 2, "E2", "y", epName = "O retorno")))
        relayout(erv)
        assertEquals(View.GONE, row(erv, 0).findViewById<View>(R.id.episode_overview).visibility)
        // UP from the first episode reports "up", back to the chips, and a click reports the
        // episode by its label.
        key(row(erv, 0), KeyEvent.KEYCODE_DPAD_UP)
        row(erv, 1).performClick()
        assertEquals(listOf("down", "season:2", "up", "episode:E2"), calls)
    }

    @Test
    fun shelvesSortByGenreForFilmsSubtitledLastForSeriesElseByTotal() {
        // Builds a preview in which only the subgenre and total vary.
        fun p(sub: String, total: Int) = VodShelfPreview("X", sub, total, emptyList())
        val list = listOf(p("VARIADOS", 90), p("TERROR", 5), p("LEGENDADO", 100), p("AÇÃO", 10), p("NOVO", 200))
        val subs = { c: String? -> VodShelfSorter.INSTANCE.sortPreviews(c, list).map { (it as VodShelfPreview).subgenre } }
        // For FILMES the two genre shelves come first in alphabetical order, then LEGENDADO,
        // VARIADOS and NOVO, even though NOVO has the largest total (200).
        assertEquals(listOf("AÇÃO", "TERROR", "LEGENDADO", "VARIADOS", "NOVO"), subs("FILMES"))
        // For SÉRIES the order is by total, largest first (200, 90, 10, 5), with LEGENDADO moved
        // last despite its 100.
        assertEquals(listOf("NOVO", "VARIADOS", "AÇÃO", "TERROR", "LEGENDADO"), subs("SÉRIES"))
        // Any other category is ordered by total alone, largest first: 200, 100, 90, 10, 5.
        assertEquals(listOf("NOVO", "LEGENDADO", "VARIADOS", "AÇÃO", "TERROR"), subs("NOVELAS"))
    }

    @Test
    fun channelRowsShowNameAndStarAndALongPressTogglesTheFavourite() {
        val calls = mutableListOf<String>()
        val adapter = ChannelAdapter({ calls += "focus"; Unit }, { calls += "play:" + (it as Channel).chid; Unit },
            { calls += "topbar"; Unit }, { calls += "groups"; Unit })
        val rv = host(adapter, LinearLayoutManager(activity))
        // Only the id and the display name are set. All other channel fields are null.
        fun ch(id: Int, name: String) = Channel(id, null, null, null, null, null, null, ChannelName(name), null, null, null)
        adapter.submitChannels(listOf(ch(101, "Canal Um"), ch(102, "Canal Dois")))
        relayout(rv)

        assertEquals("Canal Dois", row(rv, 1).findViewById<TextView>(R.id.text_channel_name).text.toString())
        val star = row(rv, 1).findViewById<View>(R.id.image_favorite)
        assertEquals(View.GONE, star.visibility)
        // A long press adds channel 102 to FavoritesPreferences and shows the star on that row.
        row(rv, 1).performLongClick()
        assertEquals(View.VISIBLE, star.visibility)
        assertTrue(FavoritesPreferences.isFavorite(activity, 102))

        // UP on the first row reports "topbar", LEFT reports "groups", and a click plays the
        // channel by its id.
        key(row(rv, 0), KeyEvent.KEYCODE_DPAD_UP)
        key(row(rv, 1), KeyEvent.KEYCODE_DPAD_LEFT)
        row(rv, 0).performClick()
        assertEquals(listOf("topbar", "groups", "play:101"), calls.filter { it != "focus" })
    }
}
