package com.obmeno.tv.ui.player

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import com.obmeno.tv.R
import com.obmeno.tv.host.Device
import com.obmeno.tv.ui.Screens
import com.obmeno.tv.host.Sessions
import com.obmeno.tv.network.ChannelCatalog
import com.obmeno.tv.network.ChannelCatalogHolder
import com.obmeno.tv.network.CatalogWarmer
import com.obmeno.tv.network.FavoritesPreferences
import com.obmeno.tv.network.SessionHolder
import com.obmeno.tv.vod.PlaybackDatabase
import com.obmeno.tv.vod.VodRepository
import com.obmeno.tv.vod.VodTestDb
import kotlinx.coroutines.runBlocking
import live.LiveEngine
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
import stubs.server.StubServer
import java.time.Duration

/**
 * The player started through its entry points as the app's screens start it (launchChannel from
 * a live list, launchVod from a VOD screen), with the session the host puts in place (Sessions) and
 * the catalogue loaded as Preload loads it, against the stub.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class PlayerActivityTest {
    companion object {
        @JvmStatic @BeforeClass fun stub() { StubServer.shared() }
    }

    private val stub = StubServer.shared()
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var catalog: ChannelCatalog

    @Before
    fun sessionInPlace() = runBlocking {
        // A decoder for the streams' H.264, as a device has one.
        Device.installVideoDecoder()
        Sessions.signIn(app)
        ChannelCatalogHolder.catalog = null
        assertTrue(CatalogWarmer.ensureLoaded())
        catalog = ChannelCatalogHolder.catalog!!
    }

    @After
    fun tearDown() {
        LiveEngine.shutdown(500)
        ChannelCatalogHolder.catalog = null
        SessionHolder.clear()
        VodTestDb.reset()
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun runUntil(maxMs: Long, done: () -> Boolean) = Screens.runUntil(maxMs, done = done)

    /** The screen [launch] starts from a plain activity, built as Android would. */
    private fun started(launch: (Activity) -> Unit): ActivityController<PlayerActivity> {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        launch(from)
        val intent = shadowOf(from).nextStartedActivity
        return Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
    }

    private fun live(chid: Int): ActivityController<PlayerActivity> = started { from ->
        val channel = ChannelCatalogHolder.catalog!!.channels.first { it.chid == chid }
        val now = System.currentTimeMillis()
        PlayerActivity.launchChannel(from, channel.name?.init ?: "", LiveEngine.getFirstSourceAddress(channel)!!, chid,
            channel.logoUrl, "Programa", now - 60_000, now + 60_000, "Seguinte", now + 60_000)
    }

    @Test
    fun liveOsdTimesOutAndTheFavouriteToggleRefusesAdultChannels() {
        val player = live(103).get()
        val osd = player.findViewById<View>(R.id.controlsBar)
        val favourite = player.findViewById<View>(R.id.favoriteButton)
        // The OSD comes up with the channel and hides itself after 6 s.
        assertEquals(View.VISIBLE, osd.visibility)
        idle(5_000)
        assertEquals(View.VISIBLE, osd.visibility)
        idle(1_100)
        assertEquals(View.GONE, osd.visibility)
        // A plain channel toggles in and out of the favourites.
        favourite.performClick()
        assertTrue(FavoritesPreferences.isFavorite(app, 103))
        favourite.performClick()
        assertFalse(FavoritesPreferences.isFavorite(app, 103))

        // The same catalogue with "Filmes e Séries" named as adult: its channels keep out of the favourites.
        ChannelCatalogHolder.catalog = catalog.copy(tagGroups = catalog.tagGroups.map { if (it.key == "30") it.copy(title = "ADULTOS") else it })
        val adult = live(301).get()
        val adultFavourite = adult.findViewById<View>(R.id.favoriteButton)
        assertEquals(View.GONE, adultFavourite.visibility)
        adultFavourite.performClick()
        assertFalse(FavoritesPreferences.isFavorite(app, 301))
    }

    @Test
    fun vodProgressOnExitFollowsTheResumeThresholds() {
        val token = stub.token("ana")
        // Fresh Room singletons before the repository takes its databases.
        VodTestDb.reset()
        val repository = VodRepository(app)
        runBlocking { assertTrue(repository.syncFromPrebuiltDb(stub.url() + "/gw/vod/vod.db", token).isSuccess) }
        val dao = PlaybackDatabase.getInstance(app).playbackDao()
        // Earlier watching left a resume point at 1 min.
        runBlocking { repository.saveProgress(5001, 500101, 60_000, 120_000) }

        fun watchUntil(position: (Long) -> Long) {
            val controller = started { PlayerActivity.launchVod(it, "Filme", "vod://5001/500101", 5001, 500101) }
            val exo = controller.get().findViewById<PlayerView>(R.id.playerView).player!!
            assertTrue(runUntil(10_000) { exo.playbackState == Player.STATE_READY && exo.duration > 0 })
            assertTrue(runUntil(5_000) { stub.lastScreen("ana") == "PLAYER_VOD" })
            exo.seekTo(position(exo.duration))
            controller.pause().stop().destroy()
        }
        // Leaving after a few seconds is too little to track: the earlier point stays.
        watchUntil { 5_000 }
        assertEquals(60_000L, runBlocking { dao.getForSource(500101) }!!.positionMs)
        // Leaving at three quarters keeps that point (the stub's file runs two minutes).
        watchUntil { it * 3 / 4 }
        assertEquals(90_000.0, runBlocking { dao.getForSource(500101) }!!.positionMs.toDouble(), 1_000.0)
        // Leaving at the end counts as watched: the resume point goes.
        watchUntil { it * 97 / 100 }
        assertNull(runBlocking { dao.getForSource(500101) })
    }
}
