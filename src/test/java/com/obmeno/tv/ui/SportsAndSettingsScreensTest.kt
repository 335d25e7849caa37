package com.obmeno.tv.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.security.AdultContentChecker
import com.obmeno.tv.R
import com.obmeno.tv.host.Sessions
import com.obmeno.tv.sports.StandingRow
import com.obmeno.tv.ui.settings.SettingsActivity
import com.obmeno.tv.ui.sports.StandingsActivity
import com.obmeno.tv.vod.VodTestDb
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import java.time.Duration

/** Standings and Settings, each started as the app starts it, against the stub with a session in place. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class SportsAndSettingsScreensTest {
    @Before fun setUp() { StubServer.shared(); VodTestDb.reset() }
    @After fun tearDown() = VodTestDb.reset()

    @Test
    fun standingsShowTheFirstLeaguesTableFromTheStub() {
        Sessions.signIn(Screens.app)
        val activity = Screens.open<StandingsActivity> { StandingsActivity.launch(it) }.get()
        val leagues = activity.findViewById<RecyclerView>(R.id.list_top)
        val table = activity.findViewById<RecyclerView>(R.id.list_bottom)
        assertTrue(Screens.waitFor { (table.adapter?.itemCount ?: 0) > 0 })
        assertEquals(2, leagues.adapter!!.itemCount)
        assertEquals("Campeonato Aurora", activity.findViewById<TextView>(R.id.list_first_label).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.list_third_label).visibility)
    }

    @Test
    fun standingsBandsFollowPositionAndTableSizeAndFormDotsTakeTheLastFive() {
        Sessions.signIn(Screens.app)
        val activity = Screens.open<StandingsActivity> { StandingsActivity.launch(it) }.get()
        val table = activity.findViewById<RecyclerView>(R.id.list_bottom)
        @Suppress("UNCHECKED_CAST")
        val adapter = table.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        fun bandsOf(rows: Int): List<Int> {
            val list = (1..rows).map { StandingRow(position = it, team = "T$it", form = "WWDLLV") }
            adapter.javaClass.getMethod("setRows", List::class.java).apply { isAccessible = true }.invoke(adapter, list)
            return (0 until rows).map { i ->
                val holder = adapter.createViewHolder(table, 0).also { adapter.bindViewHolder(it, i) }
                (holder.itemView.findViewById<View>(R.id.positionBar).background as ColorDrawable).color
            }
        }
        val green = 0xFF22C55E.toInt(); val blue = 0xFF3B82F6.toInt(); val red = 0xFFDC2626.toInt()
        val twenty = bandsOf(20)
        assertEquals(listOf(green, green, green, green, blue, blue), twenty.take(6))
        assertEquals(List(10) { Color.TRANSPARENT }, twenty.subList(6, 16))
        assertEquals(List(4) { red }, twenty.takeLast(4))
        // under 16 teams there is no bottom band
        assertEquals(List(9) { Color.TRANSPARENT }, bandsOf(15).drop(6))

        val holder = adapter.createViewHolder(table, 0).also { adapter.bindViewHolder(it, 0) }
        val dots = holder.itemView.findViewById<LinearLayout>(R.id.formLayout)
        val colors = (0 until dots.childCount).map { (dots.getChildAt(it).background as ColorDrawable).color }
        assertEquals(listOf(green, 0xFFAFAFAF.toInt(), red, red, green), colors)
    }

    private fun typePin(dialog: android.app.Dialog, digits: String) {
        for (d in digits) dialog.findViewById<View>(Screens.app.resources.getIdentifier("pin_key$d", "id", Screens.app.packageName)).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }

    @Test
    fun settingsShowsAdultContentOnlyAfterThePinAndHidesItAtOnce() {
        Sessions.signIn(Screens.app)
        val activity = Screens.open<SettingsActivity> { SettingsActivity.start(it) }.get()
        val label = activity.findViewById<TextView>(R.id.details_first_label)
        assertEquals(activity.getString(R.string.settings_overlay_off), label.text.toString())
        assertEquals(activity.getString(R.string.settings_version, "0.2.38"),
            activity.findViewById<TextView>(R.id.details_third_label).text.toString())

        activity.findViewById<View>(R.id.details_first_row).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        typePin(dialog, "1234")
        assertFalse(AdultContentChecker.isOverlayEnabled(activity))
        typePin(dialog, AdultContentChecker.DEFAULT_PIN)
        assertTrue(AdultContentChecker.isOverlayEnabled(activity))
        assertEquals(activity.getString(R.string.settings_overlay_on), label.text.toString())

        // turning it off asks for nothing
        activity.findViewById<View>(R.id.details_first_row).performClick()
        assertSame(dialog, ShadowDialog.getLatestDialog())
        assertFalse(AdultContentChecker.isOverlayEnabled(activity))
        assertEquals(activity.getString(R.string.settings_overlay_off), label.text.toString())
    }

    @Test
    fun settingsForcedSyncInstallsTheStubCatalogueBehindAProgressDialog() {
        Sessions.signIn(Screens.app)
        val activity = Screens.open<SettingsActivity> { SettingsActivity.start(it) }.get()
        activity.findViewById<View>(R.id.details_third_row).performClick()
        val progress = ShadowDialog.getLatestDialog()
        assertTrue(progress.isShowing)
        val done = activity.getString(R.string.settings_vod_db_done)
        assertTrue(Screens.waitFor(20_000) { ShadowToast.getTextOfLatestToast() == done })
        assertFalse(progress.isShowing)
    }
}
