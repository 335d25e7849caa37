/*
 * Opens the browse screens the way their callers do, through Screens.open, and checks what their
 * lists show. Most tests first sign in and sync the catalogue from StubServer. VodTestDb.reset
 * runs before and after each test, so progress, favourites and catalogue do not carry over. Saved
 * progress and favourites are written before the activity opens, because the screens read them as
 * they load. Lists are checked through their adapters after Screens.waitFor, since loading runs
 * off the main thread.
 */
package com.obmeno.tv.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obmeno.tv.R
import com.obmeno.tv.host.Sessions
import com.obmeno.tv.ui.adult.AdultActivity
import com.obmeno.tv.ui.favorites.FavoritesActivity
import com.obmeno.tv.ui.novelas.NovelasActivity
import com.obmeno.tv.ui.vod.VodBrowseActivity
import com.obmeno.tv.ui.vod.VodShelfAdapter
import com.obmeno.tv.vod.VodFavoritesPreferences
import com.obmeno.tv.vod.VodRepository
import com.obmeno.tv.vod.VodTestDb
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer
import java.time.Duration

/** VodBrowse, Novelas, Favorites and the way to Adult, started as the app starts them on the stub's catalogue. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class BrowseScreensTest {
    @Before fun setUp() { StubServer.shared(); VodTestDb.reset() }
    @After fun tearDown() = VodTestDb.reset()

    /**
     * Takes the first episode across all seasons of chid and records 600,000 ms watched out of
     * 6,720,000 ms. That is 10 of 112 minutes, which makes the title partly watched.
     */
    private fun saveProgressOf(chid: Int) {
        val repo = VodRepository(Screens.app)
        // runBlocking bridges the suspend repository calls into this plain helper.
        val episode = runBlocking { repo.seasons(chid) }.flatMap { it.episodes }.first()
        runBlocking { repo.saveProgress(chid, episode.sourceId, 600_000, 6_720_000) }
    }

    @Test
    fun moviesPutContinueWatchingSecondAmongTheSubgenreShelves() {
        Screens.signInWithCatalogue()
        saveProgressOf(5001)
        val activity = Screens.open<VodBrowseActivity> { VodBrowseActivity.launch(it, "FILMES") }.get()
        val shelves = activity.findViewById<RecyclerView>(R.id.overlay_second_list)
        // More than two shelves means the subgenre shelves have loaded, not just an early part of
        // the list.
        assertTrue(Screens.waitFor { (shelves.adapter?.itemCount ?: 0) > 2 })
        val titles = (shelves.adapter as VodShelfAdapter).shelfTitles
        // continue watching comes second: after the recent shelf when there is one, else after the first subgenre
        assertEquals(activity.getString(R.string.continue_watching), titles[1])
        // Counting the titles guards against the continue-watching shelf appearing twice.
        assertEquals(1, titles.count { it == activity.getString(R.string.continue_watching) })
        assertTrue(titles.containsAll(listOf("DRAMA", "AÇÃO")))
        // the hero shows the first poster of the first shelf
        assertTrue(activity.findViewById<TextView>(R.id.overlay_fourth_label).text.isNotEmpty())
    }

    @Test
    fun moviesWithNoCatalogueYetWaitForTheFirstSyncAndPutTheRecentShelfFirst() {
        // Signs in without syncing, so the screen itself must start the first catalogue sync and
        // wait for it.
        Sessions.signIn(Screens.app)
        val activity = Screens.open<VodBrowseActivity> { VodBrowseActivity.launch(it, "FILMES") }.get()
        val shelves = activity.findViewById<RecyclerView>(R.id.overlay_second_list)
        // The 20-second bound leaves room for the sync the screen starts.
        assertTrue(Screens.waitFor(20_000) { (shelves.adapter?.itemCount ?: 0) > 0 })
        assertEquals(activity.getString(R.string.recently_added), (shelves.adapter as VodShelfAdapter).shelfTitles[0])
    }

    @Test
    fun novelasShowOriginChipsWithCountsAndTheHero() {
        Screens.signInWithCatalogue()
        val activity = Screens.open<NovelasActivity> { NovelasActivity.launch(it) }.get()
        val hero = activity.findViewById<TextView>(R.id.heroTitle)
        // The hero is filled only after loading, so waitFor polls until its title reads the
        // expected novela.
        assertTrue(Screens.waitFor { hero.text.toString() == "Amor de Verão" })
        assertEquals("Brasileiras", activity.findViewById<TextView>(R.id.heroGenre).text.toString())
        // A hidden empty state confirms that the list received content.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.emptyState).visibility)
    }

    @Test
    fun favoritesShowTheContinueRowAndFavouriteShelvesAndAdultOpensOnlyAfterThePin() {
        Screens.signInWithCatalogue()
        saveProgressOf(5001)
        // The reset left no favourites, so toggle adds 5002.
        VodFavoritesPreferences.INSTANCE.toggle(Screens.app, 5002)
        val activity = Screens.open<FavoritesActivity> { FavoritesActivity.start(it) }.get()
        val continueRow = activity.findViewById<RecyclerView>(R.id.scrollListListOne)
        val shelves = activity.findViewById<RecyclerView>(R.id.scrollListListThree)
        // Expects exactly one continue-row item, the 5001 progress, and one favourite shelf, for
        // the movie 5002.
        assertTrue(Screens.waitFor { (continueRow.adapter?.itemCount ?: 0) == 1 && (shelves.adapter?.itemCount ?: 0) == 1 })
        assertEquals(listOf(activity.getString(R.string.vod_category_movies)), (shelves.adapter as VodShelfAdapter).shelfTitles)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.scrollListTitleText).visibility)

        // The adult icon opens a PIN dialog rather than starting AdultActivity directly.
        activity.findViewById<View>(R.id.icon_adult).performClick()
        val pin = ShadowDialog.getLatestDialog()
        // Clicks each digit key, finding its id from the resource name pin_keyN. It then runs the
        // main looper for 200 ms so the dialog can handle the entered PIN.
        fun type(digits: String) {
            for (d in digits) pin.findViewById<View>(activity.resources.getIdentifier("pin_key$d", "id", activity.packageName)).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        }
        type("1234")
        // A rejected PIN starts no activity.
        assertNull(shadowOf(activity).nextStartedActivity)
        type("0000")
        // The accepted PIN starts AdultActivity.
        assertEquals(AdultActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
