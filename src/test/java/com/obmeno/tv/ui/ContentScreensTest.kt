/*
 * Drives VodDetailActivity, VodGridActivity and SearchActivity, each opened through its own start
 * or launch helper. Actions are checked through the Intents the screens send, read from
 * Robolectric's shadow of the activity. So play, resume, result and search are verified by their
 * extras, without running the next screen. Background loads finish while Screens.waitFor advances
 * the main looper. VodTestDb.reset before and after each test clears what the previous test
 * stored.
 */
package com.obmeno.tv.ui

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obmeno.tv.R
import com.obmeno.tv.host.Sessions
import com.obmeno.tv.ui.player.PlayerActivity
import com.obmeno.tv.ui.search.SearchActivity
import com.obmeno.tv.ui.vod.VodDetailActivity
import com.obmeno.tv.ui.vod.VodGridActivity
import com.obmeno.tv.vod.VodFavoritesPreferences
import com.obmeno.tv.vod.VodRepository
import com.obmeno.tv.vod.VodTestDb
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.StubServer
import java.time.Duration

/** VOD detail and grid and Search, each started as the app starts it, on the stub's catalogue with a session in place. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class ContentScreensTest {
    @Before fun setUp() { StubServer.shared(); VodTestDb.reset() }
    @After fun tearDown() = VodTestDb.reset()

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both give false.
     */
    private fun visible(v: View) = v.visibility == View.VISIBLE

    @Test
    fun vodDetailPlaysFromTheSavedPointOrTheStartAndTogglesTheFavourite() {
        Screens.signInWithCatalogue()
        val repo = VodRepository(Screens.app)
        val episode = runBlocking { repo.seasons(5001) }.flatMap { it.episodes }.first()
        // Saves 600,000 of 6,720,000 ms on the first episode, which gives the detail screen a
        // point to resume from.
        runBlocking { repo.saveProgress(5001, episode.sourceId, 600_000, 6_720_000) }
        val activity = Screens.open<VodDetailActivity> { VodDetailActivity.start(it, 5001, "FILMES") }.get()
        val play = activity.findViewById<TextView>(R.id.playButton)
        // The play button becomes visible only after the detail data has loaded.
        assertTrue(Screens.waitFor { visible(play) })
        assertEquals("O Último Farol", activity.findViewById<TextView>(R.id.titleText).text.toString())
        assertTrue(activity.findViewById<TextView>(R.id.creditsText).text.contains("Rita Campos"))

        play.performClick()
        // nextStartedActivity takes the Intent off the shadow's queue, so each later read sees the
        // next start only.
        val resumed = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, resumed.component!!.className)
        // The play button resumes at the saved 600,000 ms.
        assertEquals(600_000L, resumed.getLongExtra("extra_resume_position_ms", -1))
        assertEquals(5001, resumed.getIntExtra(PlayerActivity.EXTRA_VOD_CHID, -1))
        activity.findViewById<View>(R.id.resumeButton).performClick()
        // The other button starts playback at 0 ms.
        assertEquals(0L, shadowOf(activity).nextStartedActivity.getLongExtra("extra_resume_position_ms", -1))

        val favourite = activity.findViewById<TextView>(R.id.favoriteButton)
        // With no favourite saved, the button offers to add. Each click flips both the stored flag
        // and the label.
        assertEquals(activity.getString(R.string.add_to_favorites), favourite.text.toString())
        favourite.performClick()
        assertTrue(VodFavoritesPreferences.INSTANCE.isFavorite(activity, 5001))
        assertEquals(activity.getString(R.string.remove_from_favorites), favourite.text.toString())
        favourite.performClick()
        assertFalse(VodFavoritesPreferences.INSTANCE.isFavorite(activity, 5001))
    }

    @Test
    fun vodGridListsTheSubgenreWithFavouritesFirstAndSearchesTheCategory() {
        Screens.signInWithCatalogue()
        // Favouriting 5002 gives the sidebar a favourites row ahead of the subgenres.
        VodFavoritesPreferences.INSTANCE.toggle(Screens.app, 5002)
        val activity = Screens.open<VodGridActivity> { VodGridActivity.launch(it, "FILMES", "DRAMA") }.get()
        val grid = activity.findViewById<RecyclerView>(R.id.recyclerGrid)
        val sidebar = activity.findViewById<RecyclerView>(R.id.recyclerSubgenres)
        // Waits for one DRAMA title in the grid and more than one sidebar row, meaning favourites
        // plus at least one subgenre.
        assertTrue(Screens.waitFor { (grid.adapter?.itemCount ?: 0) == 1 && (sidebar.adapter?.itemCount ?: 0) > 1 })
        assertEquals("DRAMA", activity.findViewById<TextView>(R.id.title).text.toString())
        // the sidebar's first row, bound by its adapter as the list binds it (independent of when the list lays out)
        val adapter = sidebar.adapter!!
        // Creating and binding a holder directly reads row 0 even if the RecyclerView has not laid
        // out its children yet.
        val first = adapter.createViewHolder(sidebar, adapter.getItemViewType(0)).also { adapter.bindViewHolder(it, 0) }.itemView
        assertEquals(activity.getString(R.string.favoritesLabel), first.findViewById<TextView>(R.id.subgenre_title).text.toString())

        // a focused poster puts the grid fullscreen: the title hides, the search button (UP from the first row) stays shown
        val poster = grid.adapter!!.let { a -> a.createViewHolder(grid, a.getItemViewType(0)).also { a.bindViewHolder(it, 0) }.itemView }
        // Calling the listener directly simulates a poster gaining focus, without a focus pass
        // through the view tree.
        poster.onFocusChangeListener.onFocusChange(poster, true)
        // isShown is false if the view or any ancestor is not visible, so it reflects the title
        // being hidden in fullscreen.
        assertFalse(activity.findViewById<View>(R.id.title).isShown)
        assertTrue(activity.findViewById<View>(R.id.searchButton).isShown)
        activity.findViewById<View>(R.id.searchButton).performClick()
        val search = shadowOf(activity).nextStartedActivity
        assertEquals(SearchActivity::class.java.name, search.component!!.className)
        // The search opened from the grid carries the grid's category in the search_category
        // extra.
        assertEquals("FILMES", search.getStringExtra("search_category"))
    }

    /**
     * Walks the view tree depth-first and returns the first TextView whose text equals label.
     * Returns null when no view has that text.
     */
    private fun keyboardKey(root: View, label: String): View? {
        if (root is TextView && root.text.toString() == label) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) keyboardKey(root.getChildAt(i), label)?.let { return it }
        return null
    }

    @Test
    fun searchWaitsForTypingToPauseCapsTheQueryAndOpensAResult() {
        Screens.signInWithCatalogue()
        val activity = Screens.open<SearchActivity> { SearchActivity.start(it) }.get()
        val keyboard = activity.findViewById<View>(R.id.search_keyboard)
        val results = activity.findViewById<RecyclerView>(R.id.search_recycler_view)
        val query = activity.findViewById<TextView>(R.id.search_hint_text)
        // Runs the looper for 3 seconds with a condition that never holds, so the screen's startup
        // work settles before typing begins.
        Screens.waitFor(3_000) { false }

        for (c in "FAROL") keyboardKey(keyboard, c.toString())!!.performClick()
        // Keys labelled in capitals put lowercase text into the query.
        assertEquals("farol", query.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // 100 ms after the last key, no search has run yet, because the search waits for typing to
        // pause.
        assertEquals(0, results.adapter!!.itemCount)
        assertTrue(Screens.waitFor { results.adapter!!.itemCount == 2 })
        // The second result row must be laid out before it can be clicked.
        assertTrue(Screens.waitFor { results.findViewHolderForAdapterPosition(1) != null })
        results.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(VodDetailActivity::class.java.name, detail.component!!.className)
        // The clicked result opens the detail screen for chid 5001.
        assertEquals(5001, detail.getIntExtra("chid", -1))

        // 45 presses after "farol" would make 50 characters; the query must stop at 40.
        repeat(45) { keyboardKey(keyboard, "A")!!.performClick() }
        assertEquals(40, query.text.length)
    }

    @Test
    fun searchWithNoCatalogueYetSyncsFirstAndTakesTheRemotesLetterKeys() {
        // No catalogue sync happens here, so the screen has to start one.
        Sessions.signIn(Screens.app)
        val activity = Screens.open<SearchActivity> { SearchActivity.start(it) }.get()
        val results = activity.findViewById<RecyclerView>(R.id.search_recycler_view)
        val query = activity.findViewById<TextView>(R.id.search_hint_text)
        // Sends key-down events through dispatchKeyEvent, as a remote would; true means the screen
        // handled the key.
        fun key(code: Int) = activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        // A space never starts the query; DEL takes the last character back.
        for (code in listOf(KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_F, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_R,
                KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_L, KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_DEL)) assertTrue(key(code))
        // The leading space is ignored, F A R O L X are typed, and DEL removes X, which leaves
        // "farol".
        assertEquals("farol", query.text.toString())
        // What was typed during the sync is searched again once the catalogue is in.
        assertTrue(Screens.waitFor(20_000) { results.adapter!!.itemCount == 2 })
        // hasCatalog confirms that the sync the screen started stored the catalogue.
        assertTrue(runBlocking { VodRepository(Screens.app).hasCatalog() })
    }
}
