package app.p2p

import android.app.Application
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.os.Looper
import com.google.gson.JsonObject
import com.vellerix.GwError
import com.vellerix.GwErrorKind
import com.vellerix.GwState
import com.vellerix.GwStats
import com.vellerix.VelleRix
import com.vellerix.VelleRixConfig
import com.vellerix.VelleRixListener
import com.vellerix.VelleRixOptions
import com.vellerix.VelleRixSession
import android.os.SystemClock
import androidx.media3.common.Player
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import stubs.server.StubServer

/**
 * Live playback through the engine as the player screen and the home preview drive it
 * (VelleRix.init/newPlayer/open, the session's lifecycle calls), with a real ExoPlayer against the
 * stub backend. The integrity gate runs as written: under Robolectric the installed package has no
 * readable signing certificate, which AppIntegrityGuard treats as a genuine install does.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LivePlaybackTest {
    private val stub = StubServer.shared()
    private val app: Application = RuntimeEnvironment.getApplication()
    private val events = mutableListOf<String>()
    private var lastStats = GwStats()
    private val rounds = mutableListOf<Long>()
    private val savedConfig = stubConfig().deepCopy()

    private val listener = object : VelleRixListener {
        override fun onState(state: GwState, attempt: Int) {
            events += "$state $attempt"
            if (state == GwState.RECONNECTING && attempt > 0) rounds += SystemClock.elapsedRealtime()
        }
        override fun onStats(stats: GwStats) { lastStats = stats; if (stats.viaP2p) events += "viaP2p" }
        override fun onError(error: GwError) { events += "error ${error.kind} ${error.http}" }
        override fun onVideoVisible() {}
        override fun onOpeningCover(open: Boolean) { events += "cover $open" }
    }

    @Before
    fun setUp() {
        // A decoder for the stream's H.264, as a device has one.
        val format = MediaFormat().apply { setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC) }
        val caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(false)
            .setProfileLevels(arrayOf(CodecProfileLevel().apply { profile = CodecProfileLevel.AVCProfileHigh; level = CodecProfileLevel.AVCLevel62 }))
            .setColorFormats(intArrayOf(0x7F420888)).build()
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("fake.avc").setCapabilities(caps).build())
        ShadowMediaCodec.addDecoder("fake.avc", ShadowMediaCodec.CodecConfig(100_000, 100_000) { _, out -> out.put(ByteArray(16)) })
        UrlBlocklist.INSTANCE.clearAll()
        UrlBlocklist.INSTANCE.reset()
        ShadowLog.clear()
    }

    @After
    fun tearDown() {
        VelleRix.shutdown(500)
        val cfg = stubConfig()
        for (k in savedConfig.keySet()) cfg.add(k, savedConfig.get(k).deepCopy())
    }

    private fun stubConfig(): JsonObject =
        StubServer::class.java.getDeclaredField("config").apply { isAccessible = true }.get(StubServer.shared()) as JsonObject

    /** Sets relay [id]'s state in the stub's data (the stub offers no call for it yet). */
    private fun relayState(id: Int, state: String, retryAfterS: Int = 1) {
        val relay = stubConfig().getAsJsonArray("relays")[id].asJsonObject
        relay.addProperty("state", state)
        relay.addProperty("retry_after", retryAfterS)
    }

    private fun open(p2p: Boolean, key: String = "live:101"): Pair<VelleRixSession, androidx.media3.exoplayer.ExoPlayer> {
        VelleRix.init(app, VelleRixConfig(apiBase = stub.url() + "/gw", p2pEnabled = p2p))
        val player = VelleRix.newPlayer(app)
        return VelleRix.open(key, stub.token("ana"), player, listener, null, VelleRixOptions(p2pAllowed = p2p)) to player
    }

    /** Runs the main looper (and the clock) while the player's threads work, until [done]. */
    private fun runUntil(maxMs: Long, stepMs: Long = 20, done: () -> Boolean): Boolean {
        var t = 0L
        while (t < maxMs) {
            if (done()) return true
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
            Thread.sleep(5)
            t += stepMs
        }
        return done()
    }

    private fun logs(part: String) = ShadowLog.getLogsForTag("VelleRix").count { part in it.msg }

    private fun uri(player: androidx.media3.exoplayer.ExoPlayer) = player.currentMediaItem?.localConfiguration?.uri.toString()

    @Test
    fun opensLiveChannelThroughRelayWithCoverAndStats() {
        val (_, player) = open(p2p = false)
        assertTrue(runUntil(8000) { "PLAYING 0" in events })
        assertTrue("cover true" in events)
        assertTrue(runUntil(3000) { lastStats.kbps > 0 })
        assertFalse(lastStats.viaP2p)
        assertTrue(uri(player).contains("/gw/relay/0/live/101.ts"))
        player.release()
    }

    @Test
    fun p2pPlaysThroughTheStandInAndFallsBackToTheRelayWhenItCannotOpen() {
        val (session, player) = open(p2p = true)
        assertTrue(runUntil(8000) { "PLAYING 0" in events && "viaP2p" in events })
        assertTrue(uri(player).endsWith("/stream.ts"))
        session.close()
        player.release()
        events.clear()
        // Relay 0 busy: the P2P session cannot start on it, the direct relay 0 answers 503 with
        // Retry-After 1 s, and relay 1 plays.
        relayState(0, "busy", 1)
        val (_, player2) = open(p2p = true)
        assertTrue(runUntil(10000) { "PLAYING 0" in events })
        assertFalse("viaP2p" in events)
        assertEquals(1, logs("p2p: nao abriu (start_failed)"))
        assertEquals(1, logs("espera 1000 ms (Retry-After)"))
        assertTrue(uri(player2).contains("/gw/relay/1/live/101.ts"))
        player2.release()
    }

    @Test
    fun relaysRefusingTheTokenGetOneForcedResolveThenAnAuthError() {
        stubConfig().addProperty("play_ttl_seconds", -60)
        relayState(2, "ok")
        val (_, player) = open(p2p = false)
        assertTrue(runUntil(10000) { events.any { it.startsWith("error") } })
        assertEquals("error AUTH 403", events.last { it.startsWith("error") })
        assertEquals(1, logs("pedindo de novo ao resolvedor"))
        assertEquals(2, logs("resolvedor: canal=101"))
        player.release()
    }

    @Test
    fun busyRelaysGetAutomaticRoundsAt2And4Then8SecondsUntilAMinuteThenGiveUp() {
        for (i in 0..2) relayState(i, "busy", 0)
        val (_, player) = open(p2p = false)
        assertTrue(runUntil(70000, stepMs = 50) { events.any { it.startsWith("error") } })
        assertEquals("error UNREACHABLE 503", events.last { it.startsWith("error") })
        // Round n starts after its delay plus the time to try the three relays again; rounds stop
        // when the next one would end a minute after the drop.
        val gaps = rounds.zipWithNext { a, b -> b - a }
        val delays = listOf(2000L, 4000L) + List(gaps.size - 2) { 8000L }
        assertTrue("$gaps", gaps.zip(delays).all { (gap, delay) -> gap in delay..delay + 1500 })
        assertTrue("${rounds.size}", rounds.size in 7..8 && rounds.last() - rounds.first() + 8000 >= 52000)
        player.release()
    }

    @Test
    fun backgroundForegroundReloadAndChannelSwitch() {
        val (session, player) = open(p2p = false)
        assertTrue(runUntil(8000) { "PLAYING 0" in events })
        session.onHostPause()
        assertFalse(player.playWhenReady)
        events.clear()
        session.onHostResume()
        assertTrue(runUntil(8000) { "PLAYING 0" in events })
        assertEquals("OPENING 0", events.first { !it.startsWith("cover") })
        // "Tentar novamente": cache cleared, resolved again, playing again.
        val resolves = logs("resolvedor: canal=101")
        events.clear()
        session.retry()
        assertTrue(runUntil(8000) { "PLAYING 0" in events })
        assertEquals(resolves + 1, logs("resolvedor: canal=101"))
        // Switching channels on the same player closes the previous session first.
        val next = VelleRix.open("live:102", stub.token("ana"), player, listener)
        assertFalse(session.isOpen())
        assertTrue("CLOSED 0" in events)
        assertTrue(runUntil(8000) { uri(player).contains("/live/102.ts") && player.playbackState == Player.STATE_READY })
        next.close()
        assertEquals(Player.STATE_IDLE, player.playbackState)
        player.release()
    }

    @Test
    fun playUrlsAreCachedForTheirTtlLessTwoSecondsAndVodForItsTtl() = runBlocking {
        val resolver = PlayUrlResolver(stub.url() + "/gw")
        val token = stub.token("ana")
        val first = (resolver.resolve("live:101", token, false) as ResolveOutcome.Resolved).resolved
        assertEquals(101L, first.serverTime)
        assertEquals(3, first.urls.size)
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(27_900))
        assertSame(first, (resolver.resolve("live:101", token, false) as ResolveOutcome.Resolved).resolved)
        assertNotSame(first, (resolver.resolve("live:101", token, true) as ResolveOutcome.Resolved).resolved)
        val second = (resolver.resolve("live:101", token, false) as ResolveOutcome.Resolved).resolved
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(28_000))
        assertNotSame(second, (resolver.resolve("live:101", token, false) as ResolveOutcome.Resolved).resolved)
        val rejected = resolver.resolve("live:999", token, false) as ResolveOutcome.Rejected
        assertEquals(ResolveOutcome.RejectKind.NOT_FOUND, rejected.kind)

        val vod = resolver.resolveVod("vod://5001/500101", token) as FetchResult.CachedUrl
        assertTrue(vod.url.contains("/gw/stream/vod/500101.ts"))
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(299_000))
        assertSame(vod, resolver.resolveVod("vod://5001/500101", token))
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(1_000))
        assertNotSame(vod, resolver.resolveVod("vod://5001/500101", token))
    }

    @Test
    fun vodAddressResolvesAndPlays() {
        VelleRix.init(app, VelleRixConfig(apiBase = stub.url() + "/gw"))
        val resolved = runBlocking { VelleRix.resolveVod("vod://5001/500101", stub.token("ana")) }
        assertEquals(300, resolved.ttlSeconds)
        val player = androidx.media3.exoplayer.ExoPlayer.Builder(app).build()
        player.setMediaItem(androidx.media3.common.MediaItem.fromUri(resolved.url))
        player.prepare()
        assertTrue(runUntil(8000) { player.playbackState == Player.STATE_READY })
        val error = runCatching { runBlocking { VelleRix.resolveVod("vod://5001/999", stub.token("ana")) } }.exceptionOrNull()
        assertEquals(GwErrorKind.NOT_FOUND, (error as com.vellerix.VelleRixException).error.kind)
        player.release()
    }

    @Test
    fun blocklistRules() {
        val bl = UrlBlocklist.INSTANCE
        val a = "http://a.test:8080/live/1.ts?t=x"
        val b = "http://b.test/live/1.ts?t=y"
        // Two failures of an origin within 60 s block it for 60 s; blocked relays go last.
        bl.recordUrlFailure(a)
        assertFalse(bl.isBlocked(a))
        bl.recordUrlFailure(a)
        assertTrue(bl.isBlocked("HTTP://A.test:8080/other"))
        assertEquals(listOf(b, a), bl.sortByBlocked(listOf(a, b)))
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(60_000))
        assertFalse(bl.isBlocked(a))
        // P2P: a third suspension within 60 s suspends P2P everywhere for 60 s.
        bl.blockChannel(1, 1000)
        bl.blockOrigin("http://c.test", 1000)
        assertFalse(bl.isBlockedFor(3, "http://d.test"))
        bl.blockChannel(2, 1000)
        assertTrue(bl.isBlockedFor(3, "http://d.test"))
        assertEquals(60_000L, bl.remainingBlockMs(3, "http://d.test"))
        assertEquals("a b", bl.extractTokenParam("http://h/p?x=1&t=a%20b#f"))
    }
}
