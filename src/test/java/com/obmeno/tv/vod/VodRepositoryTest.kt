package com.obmeno.tv.vod

import android.content.Context
import com.obmeno.tv.network.GatewayConfig
import com.obmeno.tv.network.SessionHolder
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

/** VodRepository as the VOD screens call it, over the stub's prebuilt catalogue. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class VodRepositoryTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private val server = StubServer.shared()
    private val token = server.token("ana")
    private val repo by lazy { VodRepository(ctx) }

    @Before fun setUp() = runBlocking {
        VodTestDb.reset()
        assertTrue(repo.syncFromPrebuiltDb(server.url() + "/gw/vod/vod.db", token).isSuccess)
    }

    @After fun tearDown() {
        SessionHolder.config = null
        VodTestDb.reset()
    }

    @Test
    fun shelvesGridsAndDetails() = runBlocking {
        assertTrue(repo.hasCatalog())
        val films = repo.browseCategory("FILMES", 10)
        assertEquals(setOf("DRAMA", "A\u00c7\u00c3O", "COM\u00c9DIA", "SUSPENSE"), films.map { it.subgenre }.toSet())
        // A shelf reads at most the limit; the total tells the screen to offer "see all".
        assertTrue(films.all { it.items.size == minOf(it.total, 10) && it.category == "FILMES" })
        assertEquals(11, films.first { it.subgenre == "SUSPENSE" }.total)
        assertEquals(listOf("DRAMA"), repo.subgenres("S\u00c9RIES").filter { it == "DRAMA" })
        assertEquals(listOf(5001), repo.itemsByCategoryAndSubgenre("FILMES", "DRAMA").map { it.chid })
        // Taxonomy moved the family animation to the kids shelf and the novela out of SÉRIES.
        assertEquals(listOf(5004), repo.kidsShelves(14).first().items.map { it.chid })
        assertEquals("BRASILEIRAS" to listOf(6003), repo.novelasShelves(14).first().let { it.subgenre to it.items.map { i -> i.chid } })
        // Adult titles stand apart, in their own screen only, also under a subgenre that others use.
        assertEquals(listOf(7001), repo.adultItems().map { it.chid })
        VodDatabase.getInstance(ctx).vodDao().upsertItems(listOf(repo.item(7001)!!.copy(subgenre = "DRAMA")))
        assertFalse(repo.browseSubgenre("DRAMA", 10).single().items.any { it.chid == 7001 })
        assertTrue(repo.search("lisboa").isEmpty())
        val seasons = repo.seasons(6001)
        assertEquals(listOf(1 to listOf(1, 2, 3), 2 to listOf(1, 2)), seasons.map { s -> s.number to s.episodes.map { it.episodeNumber } })
    }

    @Test
    fun searchRanksByScoreThenNameLength() = runBlocking {
        repo.warmSearchIndex()
        assertEquals(listOf(5002), repo.search("corrida").map { it.chid })
        // Accents and case do not matter, nor the order of the terms; a term no title holds drops it.
        assertEquals(listOf(5001), repo.search("FAROL \u00faltimo").map { it.chid })
        assertTrue(repo.search("farol corrida").isEmpty())
        // A word start ("dia de caca") ranks above a match inside a word ("faca"), wherever it stands.
        assertEquals(listOf(5108, 5102), repo.search("ca").map { it.chid })
        // Titles that start with the query come first, the shorter first.
        assertEquals(listOf(6001, 5108, 5109), repo.search("di").map { it.chid })
        // One letter keeps only titles with a word that starts with it.
        assertEquals(listOf(5104, 5109, 5101, 6003), repo.search("a").map { it.chid })
        assertEquals(listOf(5104, 5109, 5101), repo.search("a", "FILMES").map { it.chid })
        assertTrue(repo.search("  !! ").isEmpty())
    }

    @Test
    fun trendingFilmsRankByRevenueThenPopularityThenChid() = runBlocking {
        SessionHolder.config = GatewayConfig("a", "b", "c", tmdbApiKey = "stub-tmdb-key")
        // Two more films of the year without a TMDb id: no signals, so only their chids order them.
        VodDatabase.getInstance(ctx).vodDao().upsertItems(listOf(5001, 5003).map { repo.item(it)!!.copy(tmdbId = null, year = 2026) })
        // 5007 and 5005 earn the same; 5007 is the more popular.
        assertEquals(listOf(5006, 5007, 5005, 5003, 5001), repo.trendingMovies(10, rank = true).map { it.item.chid })
    }

    @Test
    fun recentSeriesAreThoseWhoseLatestEpisodeAiredThatYear() = runBlocking {
        SessionHolder.config = GatewayConfig("a", "b", "c", tmdbApiKey = "stub-tmdb-key")
        val dao = VodDatabase.getInstance(ctx).vodDao()
        // Distrito's year says 2026, but its latest episode aired in 2024.
        dao.upsertItems(listOf(repo.item(6001)!!.copy(year = 2026), repo.item(6004)!!.copy(year = 2020)))
        // Fronteira's episodes keep no air date: TMDb's says its latest aired in 2026.
        dao.insertSources(dao.getSources(6004).map { it.copy(epAirDate = null) })
        assertEquals(listOf(6004), repo.enrichRecentSeries(10).map { it.chid })
    }

    @Test
    fun progressFavouritesAndEnrichOnDemand() = runBlocking {
        repo.saveProgress(5001, 500101, 10_000, 100_000)
        assertNull(repo.getResumePoint(5001))
        repo.saveProgress(5001, 500101, 40_000, 100_000)
        assertEquals(40_000L, repo.getResumePoint(5001)!!.positionMs)
        assertEquals(listOf(500101), repo.continueWatching().map { it.source.id })
        repo.saveProgress(5001, 500101, 95_000, 100_000)
        assertNull(repo.getResumePoint(5001))

        assertTrue(VodFavoritesPreferences.INSTANCE.toggle(ctx, 6001))
        assertEquals(listOf(6001), repo.favoriteItems(VodFavoritesPreferences.INSTANCE.getAll(ctx)).map { it.chid })

        val bare = repo.item(5002)!!.copy(tmdbId = null, director = null)
        VodDatabase.getInstance(ctx).vodDao().upsertItems(listOf(bare))
        val enriched = repo.enrichOnDemandIfNeeded(server.url() + "/gw/vod/catalog", bare)
        assertEquals(9002, enriched.tmdbId)
        assertEquals(enriched, repo.item(5002))
        // a novela is a series too: its enrichment asks for a tv title
        val novela = repo.item(6003)!!.copy(tmdbId = null)
        VodDatabase.getInstance(ctx).vodDao().upsertItems(listOf(novela))
        assertEquals(9103, repo.enrichOnDemandIfNeeded(server.url() + "/gw/vod/catalog", novela).tmdbId)
    }
}
