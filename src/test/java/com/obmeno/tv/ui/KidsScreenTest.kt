/*
 * Opens KidsActivity after a signed-in catalogue sync. It checks that the worlds strip ends with a
 * card that opens a title's detail screen. The test scrolls to the last adapter position, waits
 * for that row to be laid out, clicks it, and reads the next started Intent.
 */
package com.obmeno.tv.ui

import androidx.recyclerview.widget.RecyclerView
import com.obmeno.tv.R
import com.obmeno.tv.ui.kids.KidsActivity
import com.obmeno.tv.ui.vod.VodDetailActivity
import com.obmeno.tv.vod.VodTestDb
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.StubServer

/** Kids, started from the top nav's entry point on the stub's catalogue: world cards, then the random card. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class KidsScreenTest {
    @Before fun setUp() { StubServer.shared(); VodTestDb.reset(); Screens.signInWithCatalogue() }
    @After fun tearDown() = VodTestDb.reset()

    @Test
    fun worldCardsEndWithTheRandomCardThatOpensATitle() {
        val activity = Screens.open<KidsActivity> { KidsActivity.start(it) }.get()
        var worlds: RecyclerView? = null
        // Re-reads the view on each poll. It needs more than one card in the adapter and at least
        // one child laid out.
        assertTrue(Screens.waitFor {
            worlds = activity.findViewById(R.id.recycler_worlds)
            (worlds?.adapter?.itemCount ?: 0) > 1 && (worlds?.childCount ?: 0) > 0
        })
        val strip = worlds!!
        // Scrolling first lets the RecyclerView lay out the last position;
        // findViewHolderForAdapterPosition returns a holder only for rows that are laid out.
        strip.scrollToPosition(strip.adapter!!.itemCount - 1)
        val last = strip.adapter!!.itemCount - 1
        assertTrue(Screens.waitFor { strip.findViewHolderForAdapterPosition(last) != null })
        val random = strip.findViewHolderForAdapterPosition(last)!!.itemView
        // Clicking the last card is expected to start VodDetailActivity.
        random.performClick()
        assertEquals(VodDetailActivity::class.java.name, Screens.nextStarted(activity)?.component?.className)
    }
}
