/*
 * Exercises TMDb-backed metadata against the StubServer after installing the prebuilt VOD database
 * from it. setUp resets the test database, sets a SessionHolder config that carries a TMDb key,
 * and syncs the catalogue. tearDown clears both, so no state leaks from one test into the next.
 * The tests then go through VodMetadata, TmdbRepository, TrailerAvailability and PosterUrls.
 */
package com.obmeno.tv.tmdb

import android.content.Context
import com.obmeno.tv.network.BackendSetting
import com.obmeno.tv.network.GatewayConfig
import com.obmeno.tv.network.SessionHolder
import com.obmeno.tv.vod.PosterUrls
import com.obmeno.tv.vod.TrailerAvailability
import com.obmeno.tv.vod.VodDatabase
import com.obmeno.tv.vod.VodMetadata
import com.obmeno.tv.vod.VodSyncService
import com.obmeno.tv.vod.VodTestDb
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.server.StubServer

/** TMDb metadata through the stub: fill within ±1 year, seasons, signals, program art, trailers. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TmdbTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private val server = StubServer.shared()

    @Before fun setUp() = runBlocking {
        VodTestDb.reset()
        // The TMDb key in this config is what lets TmdbRepository make lookups. The second test
        // clears config partway through to check behaviour without a key.
        SessionHolder.config = GatewayConfig("a", "b", "c", tmdbApiKey = "stub-tmdb-key")
        // Downloads vod.db with a token for the account "ana". The assertion stops setup at once
        // if the catalogue did not install.
        assertTrue(VodSyncService(ctx).syncFromPrebuiltDb(server.url() + "/gw/vod/vod.db", server.token("ana")).isSuccess)
    }

    @After fun tearDown() {
        SessionHolder.config = null
        VodTestDb.reset()
    }

    @Test
    fun fillTakesTmdbOnlyWithinOneYear() = runBlocking {
        // Blanking description and cast makes fill fetch them. The year is set to one inside the
        // one-year window around the matched work.
        val item = VodDatabase.getInstance(ctx).vodDao().getItem(5001)!!.copy(description = "", cast = null, year = 2022)
        val filled = VodMetadata.fill(ctx, item)
        assertEquals("Uma faroleira guarda o segredo de um naufr\u00e1gio.", filled.description)
        assertEquals("Lia Moraes, Davi Lopes", filled.cast)
        assertTrue(filled.backdropUrl!!.startsWith(BackendSetting.base() + "/tmdbimg/t/p/w780/"))
        // Four years apart: another work, left as it is.
        val other = item.copy(year = 2019)
        assertEquals(other, VodMetadata.fill(ctx, other))
    }

    @Test
    fun seasonsSignalsProgramArtAndTrailers() = runBlocking {
        val tmdb = TmdbRepository.get(ctx)
        // episodesFor returns a map keyed by episode number. Sorting the keys keeps the check
        // independent of map order.
        assertEquals(listOf(1, 2, 3), tmdb.episodesFor(9101, 1).keys.sorted())
        assertEquals(120_000_000L, tmdb.signalsForMovie(9002)!!.revenue)
        // A program title with an episode suffix still resolves to art. A generic title with no
        // match gives null.
        assertTrue(tmdb.backdropForProgram("Corrida Final - Ep. 3")!!.contains("/tmdbimg/"))
        assertNull(tmdb.backdropForProgram("Jornal"))
        assertTrue(TrailerAvailability.has(9001))
        assertFalse(TrailerAvailability.has(424242))
        // With config cleared there is no key, so detailsFor makes no lookup and returns null.
        SessionHolder.config = null
        assertNull(TmdbRepository.get(ctx).detailsFor(null, "Oceano", isSeries = true))
        // Without a key the cached signals still answer.
        assertEquals(120_000_000L, tmdb.signalsForMovie(9002)!!.revenue)
        // card replaces the "original" size segment with "w342" and keeps the host and file name.
        assertEquals("http://h/t/p/w342/p.jpg", PosterUrls.INSTANCE.card("http://h/t/p/original/p.jpg"))
    }
}
