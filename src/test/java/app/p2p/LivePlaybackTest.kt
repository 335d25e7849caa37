/*
 * Drives live and VOD playback end to end against StubServer.shared(). Every listener callback is
 * recorded as a string in events, so tests can check both order and content. Each test opens a
 * session with open, then pumps the main looper with runUntil until the expected event appears. It
 * then checks the player's URI, the server's request counts and the lines logged under the
 * VelleRix tag. setUp clears UrlBlocklist and the logs, and tearDown shuts both engines and resets
 * every relay and play mode, so no test inherits blocks or failure modes from another.
 */
package app.p2p

import android.app.Application
import android.os.SystemClock
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.vellerix.GwError
import com.vellerix.GwErrorKind
import com.vellerix.GwState
import com.vellerix.GwStats
import com.vellerix.VelleRix
import com.vellerix.VelleRixConfig
import com.vellerix.VelleRixException
import com.vellerix.VelleRixListener
import com.vellerix.VelleRixOptions
import com.vellerix.VelleRixSession
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemClock
import com.obmeno.tv.host.Device
import com.obmeno.tv.ui.Screens
import com.obmeno.tv.network.AuthResponse
import com.obmeno.tv.network.AuthService
import com.obmeno.tv.network.GatewayConfig
import com.obmeno.tv.network.SessionHolder
import com.google.gson.JsonPrimitive
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import live.LiveEngine
import stubs.server.StubServer

/**
 * Live playback through the engine as the player screen and the home preview drive it
 * (VelleRix.init/newPlayer/open and the session's lifecycle calls), with a real ExoPlayer against
 * the stub backend and its relays. The integrity gate runs as written: under Robolectric the
 * installed package has no readable signing certificate, which AppIntegrityGuard accepts as it
 * does on a genuine install.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LivePlaybackTest {
    private val stub = StubServer.shared()
    private val app: Application = RuntimeEnvironment.getApplication()
    private val token = stub.token("ana")
    /**
     * A concurrent list, because callbacks and the test's reads can happen on different threads
     * while the player works.
     */
    private val events = java.util.concurrent.CopyOnWriteArrayList<String>()
    /**
     * Elapsed-realtime stamps of each RECONNECTING with an attempt above 0. These are used to
     * measure the gaps between reconnect rounds.
     */
    private val rounds = mutableListOf<Long>()
    private var lastStats = GwStats()

    private val listener = object : VelleRixListener {
        override fun onState(state: GwState, attempt: Int) {
            // The format is "STATE attempt", for example "PLAYING 0" or "OPENING 0".
            events += "$state $attempt"
            if (state == GwState.RECONNECTING && attempt > 0) rounds += SystemClock.elapsedRealtime()
        }
        override fun onStats(stats: GwStats) {
            lastStats = stats
            // Recorded only when true, so a missing "viaP2p" means no stats reported P2P.
            if (stats.viaP2p) events += "viaP2p"
        }
        // The format is "error KIND http", for example "error AUTH 403".
        override fun onError(error: GwError) { events += "error ${error.kind} ${error.http}" }
        override fun onVideoVisible() {}
        override fun onOpeningCover(open: Boolean) { events += "cover $open" }
    }

    @Before
    fun setUp() {
        // A decoder for the streams' H.264, as a device has one.
        Device.installVideoDecoder()
        // UrlBlocklist.INSTANCE is shared across tests, so blocks recorded by one test must not
        // reach the next.
        UrlBlocklist.INSTANCE.clearAll()
        UrlBlocklist.INSTANCE.reset()
        ShadowLog.clear()
    }

    @After
    fun tearDown() {
        VelleRix.shutdown(500)
        LiveEngine.shutdown(500)
        SessionHolder.clear()
        // Relays 0 to 2 go back to normal mode, with null meaning normal.
        for (i in 0..2) stub.relayMode(i, null)
        stub.playMode(null)
    }

    private fun open(p2p: Boolean, key: String = "live:101", player: ExoPlayer? = null, init: Boolean = true): Pair<VelleRixSession, ExoPlayer> {
        // init = false keeps the engine state from the earlier open in the same test. The reopen
        // tests depend on that, for example for cached resolves and blocklist entries.
        if (init) VelleRix.init(app, VelleRixConfig(apiBase = stub.url() + "/gw", p2pEnabled = p2p))
        val exo = player ?: VelleRix.newPlayer(app)
        return VelleRix.open(key, token, exo, listener, null, VelleRixOptions(p2pAllowed = p2p)) to exo
    }

    /** Runs the main looper (and the clock) while the player's threads work, until [done]. */
    private fun runUntil(maxMs: Long, stepMs: Long = 20, done: () -> Boolean) = Screens.runUntil(maxMs, stepMs, done)

    /**
     * Counts log messages under the VelleRix tag that contain part.
     */
    private fun logs(part: String) = ShadowLog.getLogsForTag("VelleRix").count { part in it.msg }

    /**
     * A missing media item becomes the string "null", so the startsWith checks fail instead of
     * throwing.
     */
    private fun uri(player: ExoPlayer) = player.currentMediaItem?.localConfiguration?.uri.toString()

    /**
     * last throws if there is no error event, so call it only after waiting for one.
     */
    private fun lastError() = events.last { it.startsWith("error") }

    @Test
    fun opensLiveChannelThroughTheFirstRelayWithCoverAndStats() {
        val (_, player) = open(p2p = false)
        assertTrue(runUntil(8000) { "PLAYING 0" in events })
        assertTrue("cover true" in events)
        assertTrue(runUntil(10000) { lastStats.kbps > 0 })
        assertFalse(lastStats.viaP2p)
        // The first relay's live path, carrying a t= query parameter.
        assertTrue(uri(player), uri(player).startsWith(stub.relayUrl(0) + "/live/101.ts?t="))
        player.release()
    }

    @Test
    fun liveEngineOpensWithTheSessionInPlaceAsThePlayerScreenDoes() {
        val player = VelleRix.newPlayer(app)
        // Before the session config and auth are set, openChannel returns null.
        assertEquals(null, LiveEngine.openChannel(app, "live:101", player, listener, null, true, true))
        SessionHolder.config = GatewayConfig(authDomain = "-", apiDomain = stub.url() + "/gw", productDomain = "-", p2pKeys = JsonPrimitive("stub-p2p-key"))
        SessionHolder.authResponse = AuthResponse(0, null, null, null, AuthService(token, null, null, null, null, null, null, null, null, null))
        // With config and auth in place, the same call returns a session that plays over P2P.
        val session = LiveEngine.openChannel(app, "live:101", player, listener, null, true, true)!!
        assertTrue(runUntil(8000) { "PLAYING 0" in events && "viaP2p" in events })
        assertTrue("cover true" in events)
        session.close()
        val vod = runBlocking {
            // Bridges the callback-style resolveVod into runBlocking.
            suspendCoroutineUninterceptedOrReturn<com.vellerix.VodResolved> { LiveEngine.resolveVod(app, "vod://5001/500101", token, it) }
        }
        assertTrue(vod.url.contains("/stream/vod/500101.ts"))
        player.release()
    }

    @Test
    fun p2pPlaysThroughTheStandInAndFallsBackToTheRelaysWhenItCannotOpen() {
        val (session, player) = open(p2p = true)
        assertTrue(runUntil(8000) { "PLAYING 0" in events && "viaP2p" in events })
        assertTrue(uri(player).endsWith("/stream.ts"))
        session.close()
        events.clear()
        // Relay 0 busy: the P2P session cannot start on it, relay 0 direct answers 503 with
        // Retry-After 1 s, and relay 1 plays.
        stub.relayMode(0, "busy")
        open(p2p = true, player = player)
        assertTrue(runUntil(10000) { "PLAYING 0" in events })
        assertFalse("viaP2p" in events)
        // Each case is logged exactly once.
        assertEquals(1, logs("p2p: nao abriu (start_failed)"))
        assertEquals(1, logs("espera 1000 ms (Retry-After)"))
        assertTrue(uri(player).startsWith(stub.relayUrl(1)))
        player.release()
    }

    @Test
    fun refusedTokenIsResolvedAgainOnceAndARefusedSessionEndsWithAuth() {
        val (session, player) = open(p2p = false)
        assertTrue(runUntil(8000) { "PLAYING 0" in events })
        session.close()
        events.clear()
        // The cached relay URLs now carry a refused token: every relay answers 403, one forced
        // resolve brings a fresh token and the channel plays.
        stub.revokePlayTokens()
        val plays = stub.requests("/api/v1/play")
        open(p2p = false, player = player, init = false)
        assertTrue(runUntil(10000) { "PLAYING 0" in events })
        // Exactly one extra /api/v1/play request: the forced resolve.
        assertEquals(plays + 1, stub.requests("/api/v1/play"))
        assertEquals(1, logs("pedindo de novo ao resolvedor"))
        // The resolver itself refusing the session ends it with AUTH.
        stub.playMode("forbidden")
        open(p2p = false, player = player)
        assertTrue(runUntil(5000) { events.any { it.startsWith("error") } })
        assertEquals("error AUTH 403", lastError())
        player.release()
    }

    @Test
    fun unavailableResolverGetsRoundsAfter2And4Then8SecondsUntilAMinuteThenGivesUp() {
        stub.playMode("busy")
        val (_, player) = open(p2p = false)
        // Up to 70 s of simulated time, in 50 ms steps.
        assertTrue(runUntil(70000, stepMs = 50) { events.any { it.startsWith("error") } })
        assertEquals("error UNREACHABLE 503", lastError())
        val gaps = rounds.zipWithNext { a, b -> b - a }
        // The expected gaps are 2000, 4000, then 8000 ms for each remaining gap. Each gap may run
        // up to 500 ms late.
        val delays = listOf(2000L, 4000L) + List(gaps.size - 2) { 8000L }
        assertTrue("$gaps", gaps.zip(delays).all { (gap, delay) -> gap in delay..delay + 500 })
        // 0, 2, 6, 14 ... 54 s: the next round would end past a minute after the drop.
        assertEquals(8, rounds.size)
        // Only attempts above 0 are stamped in rounds, so the resolver sees one request more than
        // rounds records: 9 against 8.
        assertEquals(9, stub.requests("/api/v1/play"))
        player.release()
    }

    @Test
    fun failingRelaysAreLeftForTheNextAndAnUnreachableOneIsBlocklisted() {
        // X-P2P-Err: unreachable counts as a connection failure: relay 0 is blocklisted.
        stub.relayMode(0, "unreachable")
        val (session, player) = open(p2p = false)
        assertTrue(runUntil(8000) { "PLAYING 0" in events })
        assertTrue(uri(player).startsWith(stub.relayUrl(1)))
        // The block matches relay 0's origin.
        assertTrue(UrlBlocklist.INSTANCE.isBlocked(stub.relayUrl(0)))
        session.close()
        // While blocked it is tried last, so reopening starts on relay 1.
        stub.relayMode(0, null)
        // Taken before the reopen. An unchanged count afterwards proves relay 0 was not tried.
        val tries0 = stub.requests("relay0/live/101.ts")
        events.clear()
        open(p2p = false, player = player, init = false)
        assertTrue(runUntil(8000) { "PLAYING 0" in events })
        assertEquals(tries0, stub.requests("relay0/live/101.ts"))
        session.close()
        // A relay that stops sending is left for the next one.
        UrlBlocklist.INSTANCE.clearAll()
        stub.relayMode(0, "stall")
        events.clear()
        open(p2p = false, player = player, init = false)
        assertTrue(runUntil(20000) { uri(player).startsWith(stub.relayUrl(1)) && player.playbackState == Player.STATE_READY })
        // A stalled relay may surface as either a connection timeout or a no-data error, so either
        // log line counts.
        assertTrue(logs("relay erro (timeout_conexao") + logs("relay erro (sem_dados") >= 1)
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
        // After resume, the first event other than a cover event is a fresh OPENING.
        assertEquals("OPENING 0", events.first { !it.startsWith("cover") })
        // "Tentar novamente": the cache is cleared, the channel resolved again and played.
        val plays = stub.requests("/api/v1/play")
        events.clear()
        session.retry()
        assertTrue(runUntil(8000) { "PLAYING 0" in events })
        assertEquals(plays + 1, stub.requests("/api/v1/play"))
        // Switching channels on the same player closes the previous session first.
        val (next, _) = open(p2p = false, key = "live:102", player = player, init = false)
        assertFalse(session.isOpen())
        // Opening live:102 on the same player reported the old session's closing.
        assertTrue("CLOSED 0" in events)
        assertTrue(runUntil(8000) { uri(player).contains("/live/102.ts") && player.playbackState == Player.STATE_READY })
        next.close()
        // close leaves the player idle.
        assertEquals(Player.STATE_IDLE, player.playbackState)
        player.release()
    }

    @Test
    fun playUrlsAreCachedForTheirTtlLessTwoSecondsAndVodForItsTtl() = runBlocking {
        val resolver = PlayUrlResolver(stub.url() + "/gw")
        val first = (resolver.resolve("live:101", token, false) as ResolveOutcome.Resolved).resolved
        assertEquals(101L, first.serverTime)
        // originOf reduces each URL to its relay, in the order 0, 1, 2.
        assertEquals(listOf(0, 1, 2).map { stub.relayUrl(it) }, first.urls.map { UrlBlocklist.INSTANCE.originOf(it) })
        ShadowSystemClock.advanceBy(Duration.ofMillis(27_900))
        // 27.9 s after the resolve, the same object comes back.
        assertSame(first, (resolver.resolve("live:101", token, false) as ResolveOutcome.Resolved).resolved)
        // A forced resolve bypasses even a fresh cache entry.
        assertNotSame(first, (resolver.resolve("live:101", token, true) as ResolveOutcome.Resolved).resolved)
        val second = (resolver.resolve("live:101", token, false) as ResolveOutcome.Resolved).resolved
        ShadowSystemClock.advanceBy(Duration.ofMillis(28_000))
        // 28 s after the second resolve, a new object comes back. So the cache life lies in (27.9
        // s, 28 s].
        assertNotSame(second, (resolver.resolve("live:101", token, false) as ResolveOutcome.Resolved).resolved)
        // An unknown channel is rejected with NOT_FOUND rather than resolved.
        assertEquals(ResolveOutcome.RejectKind.NOT_FOUND, (resolver.resolve("live:999", token, false) as ResolveOutcome.Rejected).kind)

        val vod = resolver.resolveVod("vod://5001/500101", token) as FetchResult.CachedUrl
        ShadowSystemClock.advanceBy(Duration.ofMillis(299_000))
        // The VOD result is still the same object at 299 s and is replaced at 300 s, matching the
        // 300 s TTL.
        assertSame(vod, resolver.resolveVod("vod://5001/500101", token))
        ShadowSystemClock.advanceBy(Duration.ofMillis(1_000))
        assertNotSame(vod, resolver.resolveVod("vod://5001/500101", token))
    }

    @Test
    fun vodAddressResolvesAndPlays() {
        VelleRix.init(app, VelleRixConfig(apiBase = stub.url() + "/gw"))
        val resolved = runBlocking { VelleRix.resolveVod("vod://5001/500101", token) }
        assertEquals(300, resolved.ttlSeconds)
        val player = ExoPlayer.Builder(app).build()
        player.setMediaItem(MediaItem.fromUri(resolved.url))
        player.prepare()
        assertTrue(runUntil(8000) { player.playbackState == Player.STATE_READY })
        val error = runCatching { runBlocking { VelleRix.resolveVod("vod://5001/999", token) } }.exceptionOrNull()
        // An unknown VOD id throws VelleRixException with kind NOT_FOUND.
        assertEquals(GwErrorKind.NOT_FOUND, (error as VelleRixException).error.kind)
        player.release()
    }

    @Test
    fun blocklistRules() {
        val bl = UrlBlocklist.INSTANCE
        val a = "http://a.test:8080/live/1.ts?t=x"
        val b = "http://b.test/live/1.ts?t=y"
        // Two timeouts of an origin within 60 s block it for 60 s; blocked relays go last.
        bl.recordUrlFailure(a)
        // One failure does not block the origin.
        assertFalse(bl.isBlocked(a))
        bl.recordUrlFailure(a)
        // The second failure blocks it. Matching is by origin, ignoring scheme and host case and
        // the path.
        assertTrue(bl.isBlocked("HTTP://A.test:8080/other"))
        // Blocked URLs move to the end, and unblocked ones keep their order.
        assertEquals(listOf(b, a), bl.sortByBlocked(listOf(a, b)))
        ShadowSystemClock.advanceBy(Duration.ofMillis(60_000))
        // After 60 s the block has expired.
        assertFalse(bl.isBlocked(a))
        // P2P: a third suspension within 60 s suspends P2P everywhere for 60 s.
        bl.blockChannel(1, 1000)
        bl.blockOrigin("http://c.test", 1000)
        // One channel block plus one origin block leave channel 3 on origin d open.
        assertFalse(bl.isBlockedFor(3, "http://d.test"))
        bl.blockChannel(2, 1000)
        // The third suspension blocks every channel and origin.
        assertTrue(bl.isBlockedFor(3, "http://d.test"))
        // The clock has not moved since, so the full 60 s remain.
        assertEquals(60_000L, bl.remainingBlockMs(3, "http://d.test"))
        // Returns the t parameter decoded, without the fragment.
        assertEquals("a b", bl.extractTokenParam("http://h/p?x=1&t=a%20b#f"))
    }
}
