/*
 * Robolectric tests of the Room vod database. The first test installs a prebuilt file, where a
 * taxonomy pass rewrites category and subgenre, and then refuses a file with another identity
 * hash. The second test covers the DAO's write rules: in-place upsert, sources, counts, and the
 * stale purge that cascades to sources. VodTestDb.reset runs before and after each test, so the
 * Room singleton and the repository caches never carry over.
 */
package com.obmeno.tv.vod

import org.robolectric.RuntimeEnvironment
import android.content.Context
import java.io.File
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
import org.robolectric.annotation.Config

/** vod.db through Room: the prebuilt swap with its taxonomy pass, and the DAO's write rules. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class VodDatabaseTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()

    @Before fun setUp() = VodTestDb.reset()
    @After fun tearDown() = VodTestDb.reset()

    @Test
    fun prebuiltInstallNormalisesTaxonomyAndRejectsForeignHash() = runBlocking {
        // prebuilt deletes this file before writing it, so the same path can be reused for the
        // second install.
        val file = File(ctx.cacheDir, "pre.db")
        VodTestDb.prebuilt(file, listOf(
            listOf(1, "Mulheres Apaixonadas", "S\u00c9RIES", "NOVELAS TURCAS", null),
            listOf(2, "Novela Coreana", "S\u00c9RIES", "NOVELAS COREANAS", null),
            listOf(3, "Bluey", "ANIMA\u00c7\u00c3O", "ANIMA\u00c7\u00c3O", "Kids, Fam\u00edlia"),
            listOf(4, "South Park", "ANIMA\u00c7\u00c3O", "ANIMA\u00c7\u00c3O", "Family"),
            listOf(5, "Drama", "S\u00c9RIES", "DRAMA", null),
        ))
        // The default hash from VodTestDb.prebuilt is one that installPrebuilt accepts.
        assertTrue(VodDatabase.installPrebuilt(ctx, file))
        val dao = VodDatabase.getInstance(ctx).vodDao()
        // Returns category to subgenre; the !! fails the test if the row is missing.
        fun where(chid: Int) = runBlocking { dao.getItem(chid)!!.let { it.category to it.subgenre } }
        // NOVELAS TURCAS splits into NOVELAS/TURCAS, while NOVELAS COREANAS lands in
        // NOVELAS/DIVERSAS.
        assertEquals("NOVELAS" to "TURCAS", where(1))
        assertEquals("NOVELAS" to "DIVERSAS", where(2))
        // Animation is moved to INFANTIL/DESENHOS when its genre holds "Kids, Família", but stays
        // as it is for "Family" alone, and a plain series keeps its values.
        assertEquals("INFANTIL" to "DESENHOS", where(3))
        assertEquals("ANIMA\u00c7\u00c3O" to "ANIMA\u00c7\u00c3O", where(4))
        assertEquals("S\u00c9RIES" to "DRAMA", where(5))

        // Same file and one row, but with a different identity hash.
        VodTestDb.prebuilt(file, listOf(listOf(9, "X", "FILMES", "A", null)), hash = "ffffffffffffffffffffffffffffffff")
        assertFalse(VodDatabase.installPrebuilt(ctx, file))
        // After the refused install the database holds no items at all.
        assertEquals(0, VodDatabase.getInstance(ctx).vodDao().count())
    }

    @Test
    fun upsertKeepsSourcesAndStalePurgeCascades() = runBlocking {
        val dao = VodDatabase.getInstance(ctx).vodDao()
        // Item 10 gets two sources before the second upsert.
        dao.upsertItems(listOf(VodTestDb.item(10, "Serie", "S\u00c9RIES", "DRAMA", syncVersion = 1)))
        dao.insertSources(listOf(VodSourceEntity(100, 10, "http://a/1", "S01E01"), VodSourceEntity(101, 10, "http://a/2", "S01E02")))
        // An upsert of the same chid updates the row in place: its sources survive (no REPLACE cascade).
        dao.upsertItems(listOf(VodTestDb.item(10, "Serie 2", "S\u00c9RIES", "DRAMA", syncVersion = 5),
            VodTestDb.item(11, "Filme", "FILMES", "A\u00c7\u00c3O", syncVersion = 5)))
        assertEquals("Serie 2", dao.getItem(10)!!.name)
        assertEquals(2, dao.episodeCount(10))
        // The latest source is the one with the higher id, 101.
        assertEquals(101, dao.latestSource(10)!!.id)
        // The unknown chid 99 is skipped; the result is sorted because its order is not asserted.
        assertEquals(listOf(11, 10), dao.getItemsByIds(listOf(10, 11, 99)).map { it.chid }.sortedDescending())
        // The last sync version is the highest stored, 5.
        assertEquals(5L, dao.lastSyncVersion())

        dao.upsertItems(listOf(VodTestDb.item(11, "Filme", "FILMES", "A\u00c7\u00c3O", syncVersion = 9)))
        // Item 10 has version 5, below 9, so it is removed and its sources go with it; item 11 at
        // version 9 stays.
        dao.deleteStaleItems(9)
        assertNull(dao.getItem(10))
        assertEquals(0, dao.episodeCount(10))
        // With null, the counts cover the one remaining item only.
        assertEquals(listOf(SubgenreCount("A\u00c7\u00c3O", 1)), dao.subgenreCounts(null))
    }
}
