package com.obmeno.tv.ui.home

import android.app.Application
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obmeno.tv.R
import com.obmeno.tv.host.Device
import com.obmeno.tv.ui.Screens
import com.obmeno.tv.host.Sessions
import com.obmeno.tv.network.ChannelCatalogHolder
import com.obmeno.tv.network.LiveHandoffHolder
import com.obmeno.tv.network.SessionHolder
import com.obmeno.tv.ui.player.PlayerActivity
import com.obmeno.tv.ui.preload.PreloadActivity
import live.LiveEngine
import livetv.ExitDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer
import java.time.Duration

/**
 * Home as the app opens it (Preload, with the session the host puts in place), driven with D-pad
 * keys against the stub: its pages and Back, then the first and second OK on a channel, and the
 * player the second OK opens.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class HomeActivityTest {
    companion object {
        @JvmStatic @BeforeClass fun stub() { StubServer.shared() }
    }

    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun sessionInPlace() {
        Sessions.signIn(app)
        ChannelCatalogHolder.catalog = null
        Device.installVideoDecoder()
    }

    @After
    fun tearDown() {
        LiveEngine.shutdown(500)
        ChannelCatalogHolder.catalog = null
        LiveHandoffHolder.channel = null
        SessionHolder.clear()
    }

    private fun runUntil(maxMs: Long, done: () -> Boolean) = Screens.runUntil(maxMs, 50, done)

    private fun press(activity: android.app.Activity, code: Int) {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    }

    private fun homeFromPreload(): ActivityController<HomeActivity> {
        val preload = Robolectric.buildActivity(PreloadActivity::class.java).setup().get()
        assertTrue(runUntil(20_000) { shadowOf(preload).peekNextStartedActivity() != null })
        val intent = shadowOf(preload).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(HomeActivity::class.java, intent).setup()
    }

    private fun <T> field(owner: Any, name: String): T =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner) as T

    @Test
    fun homePagesWithOkAndBackThenFirstOkPreviewsAndSecondOkOpensThePlayer() {
        val controller = homeFromPreload()
        val home = controller.get()
        val groups = home.findViewById<RecyclerView>(R.id.recyclerGroups)
        // The catalogue: all, favourites, history and the stub's three tags, on the categories page.
        assertTrue(runUntil(10_000) { groups.adapter!!.itemCount == 6 && groups.childCount > 0 })
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.pageCategories).visibility)

        // OK on the focused "all" row opens its channels; the back button returns a page.
        assertTrue(runUntil(2_000) { groups.hasFocus() })
        press(home, KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.pageChannels).visibility)
        assertEquals("Todos os canais", home.findViewById<android.widget.TextView>(R.id.textGroupTitle).text.toString())
        home.findViewById<View>(R.id.buttonChannelsBack).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.pageCategories).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.pageChannels).visibility)
        // The system Back asks before leaving.
        home.onBackPressedDispatcher.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is ExitDialog && dialog.isShowing)
        assertFalse(home.isFinishing)
        dialog.dismiss()

        // Back to the channels: the first OK previews the focused channel, the second opens it.
        groups.findViewHolderForAdapterPosition(0)!!.itemView.requestFocus()
        press(home, KeyEvent.KEYCODE_DPAD_CENTER)
        val channels = home.findViewById<RecyclerView>(R.id.recyclerChannels)
        assertTrue(runUntil(2_000) { channels.hasFocus() })
        press(home, KeyEvent.KEYCODE_DPAD_CENTER)
        val preview = field<LivePreviewController>(home, "preview")
        val chid = preview.currentChannel!!.chid
        assertNull(shadowOf(home).peekNextStartedActivity())
        // The second OK waits for the preview's first frame on the screen.
        val device = Device()
        assertTrue(runUntil(15_000) { device.giveSurfaces(home.window.decorView); preview.isActive })
        press(home, KeyEvent.KEYCODE_DPAD_CENTER)
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, intent.component!!.className)
        assertEquals(chid, intent.getIntExtra("extra_chid", -1))
        assertTrue(intent.getBooleanExtra(PlayerActivity.EXTRA_FROM_PREVIEW, false))
        assertEquals(chid, LiveHandoffHolder.channel!!.chid)

        // The player plays the channel with its OSD; Back hides the OSD, then leaves.
        controller.pause().stop()
        val player = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.controlsBar).visibility)
        // The heartbeat names the screen.
        assertTrue(runUntil(5_000) { StubServer.shared().lastScreen(Sessions.USER) == "PLAYER_LIVE" })
        // Its loading cover goes once the channel's first frame is on the screen.
        assertTrue(runUntil(15_000) { device.giveSurfaces(player.window.decorView); player.findViewById<View>(R.id.loading).visibility == View.GONE })
        press(player, KeyEvent.KEYCODE_BACK)
        assertEquals(View.GONE, player.findViewById<View>(R.id.controlsBar).visibility)
        assertFalse(player.isFinishing)
        press(player, KeyEvent.KEYCODE_BACK)
        assertTrue(player.isFinishing)
        // Home takes the channel back into its preview.
        controller.restart().resume()
        assertTrue(runUntil(3_000) { preview.currentChannel?.chid == chid })
        assertTrue(runUntil(5_000) { StubServer.shared().lastScreen(Sessions.USER) == "HOME" })
    }

    @Test
    fun thePreviewShowsTheBackdropOfTheProgrammeOnAir() {
        val home = homeFromPreload().get()
        val groups = home.findViewById<RecyclerView>(R.id.recyclerGroups)
        assertTrue(runUntil(10_000) { groups.childCount > 0 && groups.hasFocus() })
        press(home, KeyEvent.KEYCODE_DPAD_CENTER)
        val channels = home.findViewById<RecyclerView>(R.id.recyclerChannels)
        assertTrue(runUntil(2_000) { channels.hasFocus() })
        // Cine Estrela, whose programmes are titles TMDb knows: its preview fetches a backdrop.
        press(home, KeyEvent.KEYCODE_DPAD_DOWN)
        press(home, KeyEvent.KEYCODE_DPAD_DOWN)
        press(home, KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(301, field<LivePreviewController>(home, "preview").currentChannel!!.chid)
        assertTrue(runUntil(10_000) { home.findViewById<View>(R.id.previewBackdrop).visibility == View.VISIBLE })
    }
}
