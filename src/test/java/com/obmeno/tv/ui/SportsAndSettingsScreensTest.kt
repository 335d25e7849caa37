/*
 * Tests the Standings, Settings, Games, GameDetail and Profile screens, each opened through its
 * own helper after signing in against StubServer. Some checks reach private members by reflection,
 * the standings adapter's setRows and the games screen's liveJob, so renaming either breaks these
 * tests. Dialogs are found with ShadowDialog.getLatestDialog. The effects of clicks are read from
 * preferences, toasts, started Intents and the stub's request counts. The Games test takes today,
 * tomorrow and yesterday from the America/Sao_Paulo clock.
 */
package com.obmeno.tv.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.security.AdultContentChecker
import app.ui.ChannelPickerDialog
import com.obmeno.tv.R
import com.obmeno.tv.host.Sessions
import com.obmeno.tv.sports.StandingRow
import com.obmeno.tv.ui.settings.SettingsActivity
import com.obmeno.tv.ui.sports.StandingsActivity
import com.obmeno.tv.ui.sports.GamesActivity
import com.obmeno.tv.ui.sports.GameDetailActivity
import com.obmeno.tv.ui.player.PlayerActivity
import com.obmeno.tv.ui.account.ProfileActivity
import com.obmeno.tv.network.CatalogWarmer
import com.obmeno.tv.network.SessionHolder
import kotlinx.coroutines.Job
import com.obmeno.tv.sports.GameEntry
import com.obmeno.tv.sports.GameStatusHelper
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import java.time.LocalDate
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
        // Waits on the table, which fills only after its league has loaded.
        assertTrue(Screens.waitFor { (table.adapter?.itemCount ?: 0) > 0 })
        // Two leagues, matching the two slugs the repository returns.
        assertEquals(2, leagues.adapter!!.itemCount)
        assertEquals("Campeonato Aurora", activity.findViewById<TextView>(R.id.list_first_label).text.toString())
        // The third label stays hidden on this screen.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.list_third_label).visibility)
    }

    @Test
    fun standingsBandsFollowPositionAndTableSizeAndFormDotsTakeTheLastFive() {
        Sessions.signIn(Screens.app)
        val activity = Screens.open<StandingsActivity> { StandingsActivity.launch(it) }.get()
        val table = activity.findViewById<RecyclerView>(R.id.list_bottom)
        @Suppress("UNCHECKED_CAST")
        val adapter = table.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Builds rows with positions 1 to rows and pushes them into the adapter through
        // reflection. It then binds a fresh holder at each index and collects that row's
        // position-bar colour.
        fun bandsOf(rows: Int): List<Int> {
            // Each row gets the six-letter form "WWDLLV", so the dots check can show that only the
            // last five results are drawn.
            val list = (1..rows).map { StandingRow(position = it, team = "T$it", form = "WWDLLV") }
            adapter.javaClass.getMethod("setRows", List::class.java).apply { isAccessible = true }.invoke(adapter, list)
            return (0 until rows).map { i ->
                val holder = adapter.createViewHolder(table, 0).also { adapter.bindViewHolder(it, i) }
                (holder.itemView.findViewById<View>(R.id.positionBar).background as ColorDrawable).color
            }
        }
        val green = 0xFF22C55E.toInt(); val blue = 0xFF3B82F6.toInt(); val red = 0xFFDC2626.toInt()
        val twenty = bandsOf(20)
        // With 20 teams, positions 1–4 are green, 5–6 blue, 7–16 have no band, and 17–20 are red.
        assertEquals(listOf(green, green, green, green, blue, blue), twenty.take(6))
        assertEquals(List(10) { Color.TRANSPARENT }, twenty.subList(6, 16))
        assertEquals(List(4) { red }, twenty.takeLast(4))
        // under 16 teams there is no bottom band
        assertEquals(List(9) { Color.TRANSPARENT }, bandsOf(15).drop(6))

        val holder = adapter.createViewHolder(table, 0).also { adapter.bindViewHolder(it, 0) }
        val dots = holder.itemView.findViewById<LinearLayout>(R.id.formLayout)
        val colors = (0 until dots.childCount).map { (dots.getChildAt(it).background as ColorDrawable).color }
        // The last five of WWDLLV are W D L L V, giving green, grey, red, red, green. So V is
        // coloured like W.
        assertEquals(listOf(green, 0xFFAFAFAF.toInt(), red, red, green), colors)
    }

    /**
     * Same digit-key typing as in the browse test: each id is looked up from the name pin_keyN,
     * then 200 ms of looper time lets the dialog check the PIN.
     */
    private fun typePin(dialog: android.app.Dialog, digits: String) {
        for (d in digits) dialog.findViewById<View>(Screens.app.resources.getIdentifier("pin_key$d", "id", Screens.app.packageName)).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }

    @Test
    fun settingsShowsAdultContentOnlyAfterThePinAndHidesItAtOnce() {
        Sessions.signIn(Screens.app)
        val activity = Screens.open<SettingsActivity> { SettingsActivity.start(it) }.get()
        val label = activity.findViewById<TextView>(R.id.details_first_label)
        // The adult overlay starts off.
        assertEquals(activity.getString(R.string.settings_overlay_off), label.text.toString())
        assertEquals(activity.getString(R.string.settings_version, "0.2.38"),
            activity.findViewById<TextView>(R.id.details_third_label).text.toString())
        // notifications are on until turned off
        assertEquals(activity.getString(R.string.settings_notif_on),
            activity.findViewById<TextView>(R.id.details_second_label).text.toString())

        // Turning the overlay on first asks for a PIN in a dialog.
        activity.findViewById<View>(R.id.details_first_row).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // A wrong PIN leaves the overlay off.
        typePin(dialog, "1234")
        assertFalse(AdultContentChecker.isOverlayEnabled(activity))
        typePin(dialog, AdultContentChecker.DEFAULT_PIN)
        assertTrue(AdultContentChecker.isOverlayEnabled(activity))
        assertEquals(activity.getString(R.string.settings_overlay_on), label.text.toString())

        // turning it off asks for nothing
        activity.findViewById<View>(R.id.details_first_row).performClick()
        // assertSame shows that no new dialog opened, because the latest dialog is still the PIN
        // dialog from before.
        assertSame(dialog, ShadowDialog.getLatestDialog())
        assertFalse(AdultContentChecker.isOverlayEnabled(activity))
        assertEquals(activity.getString(R.string.settings_overlay_off), label.text.toString())
    }

    @Test
    fun settingsForcedSyncInstallsTheStubCatalogueBehindAProgressDialog() {
        Sessions.signIn(Screens.app)
        val activity = Screens.open<SettingsActivity> { SettingsActivity.start(it) }.get()
        // The third row starts a forced catalogue sync behind a progress dialog.
        activity.findViewById<View>(R.id.details_third_row).performClick()
        val progress = ShadowDialog.getLatestDialog()
        assertTrue(progress.isShowing)
        val done = activity.getString(R.string.settings_vod_db_done)
        // The done toast marks the end of the sync, and by then the progress dialog must be
        // dismissed.
        assertTrue(Screens.waitFor(20_000) { ShadowToast.getTextOfLatestToast() == done })
        assertFalse(progress.isShowing)
    }

    @Test
    fun gamesPollEverySixtySecondsOnlyWhileAGameIsLiveAndAGamesChannelIsChosenInThePicker() {
        Sessions.signIn(Screens.app)
        // The channel catalogue is loaded first so that the game detail screen can match channels.
        assertTrue(runBlocking { CatalogWarmer.ensureLoaded() })
        val activity = Screens.open<GamesActivity> { GamesActivity.launch(it) }.get()
        val list = activity.findViewById<RecyclerView>(R.id.gamesList)
        assertTrue(activity.findViewById<View>(R.id.todayButton).isSelected)
        // Reads the list as submitted to the ListAdapter, not the rows that are laid out.
        fun shown() = (list.adapter as androidx.recyclerview.widget.ListAdapter<*, *>).currentList.map { it as GameEntry }
        // Reads the private liveJob by reflection; null or inactive means no polling is running.
        fun liveJob() = GamesActivity::class.java.getDeclaredField("liveJob").apply { isAccessible = true }.get(activity) as Job?
        fun showDay(button: Int, iso: String) {
            activity.findViewById<View>(button).performClick()
            assertTrue(activity.findViewById<View>(button).isSelected)
            // Waits until the adapter holds only games of that day and row 0 is laid out, so the
            // previous day's list cannot pass for it.
            assertTrue(Screens.waitFor { shown().isNotEmpty() && shown().all { it.dateIso == iso } && list.findViewHolderForAdapterPosition(0) != null })
        }
        // Tomorrow's games are all still to come: nothing polls.
        val today = LocalDate.now(java.time.ZoneId.of("America/Sao_Paulo"))
        // Tomorrow is counted from the São Paulo date, not the device's.
        showDay(R.id.tomorrowButton, today.plusDays(1).toString())
        assertFalse(activity.findViewById<View>(R.id.todayButton).isSelected)
        assertTrue(shown().none { GameStatusHelper.INSTANCE.state(it) == GameStatusHelper.State.LIVE })
        // With no live game shown, liveJob is either absent or inactive.
        assertFalse(liveJob()?.isActive == true)
        // The stub's "now-40" game is live today (yesterday, just after midnight): that day reloads every 60 s.
        listOf(R.id.todayButton to today, R.id.yesterdayButton to today.minusDays(1)).first { (button, day) ->
            showDay(button, day.toString())
            // first stops at the first day whose list has a live game. That is today, or yesterday
            // when the live game's start falls before midnight.
            shown().any { GameStatusHelper.INSTANCE.state(it) == GameStatusHelper.State.LIVE }
        }
        // A live game on the shown day must have started the polling job.
        assertTrue(liveJob()!!.isActive)
        val before = StubServer.shared().requests("/jogos.php")
        // Advancing the looper clock by 60 seconds lets the poll's delay expire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        // The stub's count of /jogos.php requests must rise, showing that a reload reached the
        // server.
        assertTrue(Screens.waitFor { StubServer.shared().requests("/jogos.php") > before })

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(GameDetailActivity::class.java.name, intent.component!!.className)
        // Builds GameDetailActivity directly from the Intent the list sent.
        val detail = Robolectric.buildActivity(GameDetailActivity::class.java, intent).setup().get()
        val incidents = detail.findViewById<TextView>(R.id.incidentsText).text.toString().lines()
        // latest first, as IncidentMinuteComparator sorts them
        val minutes = incidents.map { it.substringBefore("'").substringBefore("+").toInt() }
        // Each minute is read from the text before the apostrophe and before any "+", so "45+2'"
        // reads as 45. Descending order means the latest incident comes first.
        assertEquals(minutes.sortedDescending(), minutes)
        // The game's two channels are offered in the channel picker; the one chosen plays.
        val channels = detail.findViewById<LinearLayout>(R.id.channelsRow)
        // The row holds a single entry, which opens the picker.
        assertEquals(1, channels.childCount)
        channels.getChildAt(0).performClick()
        val picker = ShadowDialog.getLatestDialog() as ChannelPickerDialog
        // idle lets the picker build and lay out its list.
        shadowOf(Looper.getMainLooper()).idle()
        val rows = picker.findViewById<RecyclerView>(R.id.recycler_channels)
        // Two channels are matched for the game.
        assertEquals(2, rows.adapter!!.itemCount)
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Picking a row closes the picker and starts the player with the chosen channel's name.
        assertFalse(picker.isShowing)
        val player = shadowOf(detail).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, player.component!!.className)
        assertEquals("Gol Mais", player.getStringExtra(PlayerActivity.EXTRA_CHANNEL_NAME))
    }

    @Test
    fun profileBadgeFollowsTheExpiryDate() {
        Sessions.signIn(Screens.app)
        val controller = Screens.open<ProfileActivity> { ProfileActivity.FACTORY.start(it) }
        val activity = controller.get()
        val badge = activity.findViewById<TextView>(R.id.tvDaysLeft)
        // The account's end date has already passed, so the badge reads expired.
        assertEquals(activity.getString(R.string.expired), badge.text.toString())
        assertEquals(Sessions.USER, activity.findViewById<TextView>(R.id.tvUsername).text.toString())

        fun endingIn(days: Long): String {
            val auth = SessionHolder.authResponse!!
            // Sets the user's endTime to the local date plus days, at 23:59:59.
            SessionHolder.authResponse = auth.copy(user = auth.user!!.copy(endTime = LocalDate.now().plusDays(days).toString() + " 23:59:59"))
            // Pausing and resuming makes the screen recompute the badge from SessionHolder.
            controller.pause().resume()
            return badge.text.toString()
        }
        assertEquals(activity.getString(R.string.days_left, 10), endingIn(10))
        // 10 days gives days_left formatted with 10; 0 days gives expires_today.
        assertEquals(activity.getString(R.string.expires_today), endingIn(0))
    }
}
