/*
 * Runs VodSyncService's JSON sync and prebuilt sync against the stub backend. The JSON sync
 * streams the catalogue, reports progress from 0 to 100, removes rows older than the new sync, and
 * returns a failure Result for a bad token. The prebuilt sync computes a remote signature, swaps
 * in the downloaded file with taxonomy normalised, and keeps the catalogue when a download is
 * refused.
 */
package com.obmeno.tv.vod

import android.content.Context
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.server.StubServer

/** The two catalogue syncs of VodSyncService against the stub backend. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class VodSyncTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private val server = StubServer.shared()
    private val token = server.token("ana")
    private val vodUrl = server.url() + "/gw/vod/catalog"
    private val vodDbUrl = server.url() + "/gw/vod/vod.db"

    @Before fun setUp() = VodTestDb.reset()
    @After fun tearDown() = VodTestDb.reset()

    @Test
    fun jsonSyncStreamsTheCatalogueAndPurgesOlderRows() = runBlocking {
        val dao = VodDatabase.getInstance(ctx).vodDao()
        // Chid 999 is absent from the server's catalogue and carries syncVersion 1, so the sync
        // must purge it.
        dao.upsertItems(listOf(VodTestDb.item(999, "Removido", "FILMES", "DRAMA", syncVersion = 1)))
        val progress = ArrayList<Int>()
        val result = VodSyncService(ctx).sync(vodUrl, token) { synchronized(progress) { progress.add(it) } }
        assertEquals(23, result.getOrThrow())
        // The first progress report is 0 and the last is 100.
        assertEquals(listOf(0, 100), listOf(progress.first(), progress.last()))
        assertNull(dao.getItem(999))
        // "TYPE|ID" of the first tag gives category and subgenre; episodes come with SxxEyy.
        assertEquals("S\u00c9RIES" to "NOVELAS BRASILEIRAS", dao.getItem(6003)!!.let { it.category to it.subgenre })
        // Every source of series 6001 has a subtitle with a season-episode marker.
        assertTrue(dao.getSources(6001).all { Regex("S\\d+E\\d+").containsMatchIn(it.subTitle.orEmpty()) })
        // A bad token comes back as a failed Result, not as a thrown exception.
        assertTrue(VodSyncService(ctx).sync(vodUrl, "wrong").isFailure)
    }

    @Test
    fun prebuiltDatabaseIsDownloadedSwappedAndNormalised() = runBlocking {
        val service = VodSyncService(ctx)
        // The signature is the URL followed by "|" and more text, and two calls give the same
        // value.
        val sig = service.remoteSignature(vodDbUrl, token)
        assertTrue(sig!!.startsWith("$vodDbUrl|"))
        assertEquals(sig, service.remoteSignature(vodDbUrl, token))
        assertTrue(service.syncFromPrebuiltDb(vodDbUrl, token).isSuccess)
        val dao = VodDatabase.getInstance(ctx).vodDao()
        assertEquals(23, dao.count())
        // The JSON sync kept SÉRIES/NOVELAS BRASILEIRAS for 6003; the prebuilt install normalises
        // it to NOVELAS/BRASILEIRAS.
        assertEquals("NOVELAS" to "BRASILEIRAS", dao.getItem(6003)!!.let { it.category to it.subgenre })
        assertEquals("INFANTIL" to "DESENHOS", dao.getItem(5004)!!.let { it.category to it.subgenre })
        // A refused download leaves the installed catalogue in place.
        assertTrue(service.syncFromPrebuiltDb(vodDbUrl, "wrong").isFailure)
        // The count is read through a fresh getInstance after the refused sync.
        assertEquals(23, VodDatabase.getInstance(ctx).vodDao().count())
    }
}
