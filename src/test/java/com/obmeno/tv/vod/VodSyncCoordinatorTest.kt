/*
 * Drives VodSyncCoordinator against the stub server and uses the name of row 5001 to tell whether
 * a sync actually replaced the local data. The first test follows the prebuilt path: no install
 * without a token, a background request watched through syncing, no reinstall on the same version,
 * a reinstall on a new version, and forceInstall. The second test follows the JSON path with no
 * prebuilt URL, where a fresh catalogue is kept and forceSync downloads it again.
 */
package com.obmeno.tv.vod

import android.content.Context
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.server.StubServer

/** Which sync the coordinator runs: prebuilt when there is no catalogue or the file/version changed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class VodSyncCoordinatorTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private val server = StubServer.shared()
    private val token = server.token("ana")
    private val vodUrl = server.url() + "/gw/vod/catalog"
    private val vodDbUrl = server.url() + "/gw/vod/vod.db"

    @Before fun setUp() = VodTestDb.reset()
    @After fun tearDown() = VodTestDb.reset()

    /**
     * Changes row 5001 locally, so a later name() shows the server's title only if a sync
     * overwrote it.
     */
    private suspend fun renameLocally(name: String) {
        val dao = VodDatabase.getInstance(ctx).vodDao()
        dao.upsertItems(listOf(dao.getItem(5001)!!.copy(name = name)))
    }

    private suspend fun name() = VodDatabase.getInstance(ctx).vodDao().getItem(5001)!!.name

    @Test
    fun prebuiltOnFirstRunThenOnlyOnVersionChange() = runBlocking {
        // With a null token the blocking refresh returns false.
        assertFalse(VodSyncCoordinator.refreshBlocking(ctx, vodUrl, null, vodDbUrl, "2"))
        // requestSync runs in the background and raises syncing while it works.
        VodSyncCoordinator.requestSync(ctx, vodUrl, token, vodDbUrl, "2")
        assertTrue(VodSyncCoordinator.syncing.value)
        // The blocking call returns true, and by then syncing is false again.
        assertTrue(VodSyncCoordinator.refreshBlocking(ctx, vodUrl, token, vodDbUrl, "2"))
        assertFalse(VodSyncCoordinator.syncing.value)
        // The stub catalogue holds 23 items.
        assertEquals(23, VodDatabase.getInstance(ctx).vodDao().count())

        // Same signature and version: the local catalogue stays as it is.
        renameLocally("Local")
        // Same version "2": refresh still returns true, but the local rename survives.
        assertTrue(VodSyncCoordinator.refresh(ctx, vodUrl, token, vodDbUrl, "2"))
        assertEquals("Local", name())
        // A new cache version installs the server's file again.
        assertTrue(VodSyncCoordinator.refresh(ctx, vodUrl, token, vodDbUrl, "3"))
        assertEquals("O \u00daltimo Farol", name())
        // Settings' forced install reinstalls whatever the signature says.
        renameLocally("Local")
        assertTrue(VodSyncCoordinator.forceInstall(ctx, vodDbUrl, token, "3"))
        assertEquals("O \u00daltimo Farol", name())
    }

    @Test
    fun jsonSyncWithoutPrebuiltUrlAndForcedFromSettings() = runBlocking {
        // Null prebuilt URL and version: the coordinator uses the JSON catalogue instead.
        assertTrue(VodSyncCoordinator.refresh(ctx, vodUrl, token, null, null))
        assertEquals(23, VodDatabase.getInstance(ctx).vodDao().count())
        // Fresh (under 24 h): no new download.
        renameLocally("Local")
        // A second refresh within the freshness window keeps the local rename.
        assertTrue(VodSyncCoordinator.refresh(ctx, vodUrl, token, null, null))
        assertEquals("Local", name())
        val progress = ArrayList<Int>()
        // forceSync returns the item count, and each progress value is appended under the list's
        // lock.
        assertEquals(23, VodRepository(ctx).forceSync(vodUrl, token) { synchronized(progress) { progress.add(it) } }.getOrThrow())
        // Progress ends at 100 when the sync completes.
        assertEquals(100, progress.last())
        assertEquals("O \u00daltimo Farol", name())
    }
}
