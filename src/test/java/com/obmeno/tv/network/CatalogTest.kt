package com.obmeno.tv.network

import com.obmeno.tv.host.Sessions
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.StubServer
import java.io.File

/** Channel catalogue with EPG and its disk copy, and the home vitrines, against the stub backend. */
@RunWith(RobolectricTestRunner::class)
class CatalogTest {

    companion object {
        @JvmStatic @BeforeClass fun stub() { StubServer.shared() }
    }

    private val ctx get() = RuntimeEnvironment.getApplication()

    private fun waitFor(cond: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5_000
        while (!cond() && System.currentTimeMillis() < deadline) Thread.sleep(50)
    }

    @Test
    fun catalogueLoadsWithEpgIsStoredAndReloadsFromDiskWhenTheNetworkFails() = runBlocking {
        // the stub's service has expired: the session a signed-in device keeps is put in place
        Sessions.signIn(ctx)
        ChannelCatalogHolder.catalog = null
        assertTrue(CatalogWarmer.ensureLoaded())

        val catalog = ChannelCatalogHolder.catalog!!
        assertTrue(catalog.visibleChannels.isNotEmpty())
        assertTrue(catalog.epgByChannel.values.any { it.isNotEmpty() })
        assertTrue(catalog.visibleTagGroups.isNotEmpty())
        // "X HD" and "X FHD" are one channel with two qualities, HD the main one
        val variants = catalog.variantsByChid.values.first()
        assertEquals(listOf("HD", "FHD"), variants.map { it.quality })

        val chUrl = SessionHolder.authResponse!!.service!!.chUrl!!
        waitFor { File(ctx.filesDir, "channel_catalog.json.gz").exists() }
        // the network is gone: loading fails, the copy on disk still serves this session only
        val dead = ChannelRepository(ChannelApi.create()).loadCatalog("http://127.0.0.1:9/ch", "", "t")
        assertTrue(dead.isFailure)
        val fromDisk = ChannelCatalogStore.read(ctx, chUrl)
        assertEquals(catalog.channels.map { it.chid }, fromDisk?.channels?.map { it.chid })
        assertEquals(catalog.epgByChannel.keys, fromDisk?.epgByChannel?.keys)
        assertNull(ChannelCatalogStore.read(ctx, "$chUrl/other"))
    }

    @Test
    fun qualityRanksKeepEachSuffixApart() {
        val order = listOf("UHD", "FHD", "HD", "SD", "HDR").sortedBy { ChannelRepository.qualityRank(it) }
        assertEquals(listOf("HD", "FHD", "SD", "HDR", "UHD"), order)
        assertEquals("Canal X" to "FULL HD", ChannelRepository.splitQuality("Canal X FULL HD"))
    }

    @Test
    fun homeVitrinesArePrefetchedAndKeptOnDisk() = runBlocking {
        assertTrue(AuthRepository().refreshGatewayConfig().isSuccess)
        HomeVitrines.prefetch(ctx)
        waitFor { HomeVitrines.file(ctx).exists() }
        assertTrue(HomeVitrines.chids(ctx, "movies").isNotEmpty())
    }
}
