package com.obmeno.tv

import android.app.Activity
import android.content.Context
import app.resources.AppEventHub
import com.obmeno.tv.network.ChannelCatalog
import com.obmeno.tv.network.ChannelCatalogStore
import com.obmeno.tv.network.GatewayHosts
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ObmeNoApplicationTest {

    @Test
    fun applicationFromManifestInitialisesItsParts() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is ObmeNoApplication)

        // GatewayHosts keeps the prefs of the first Application of this JVM: start it afresh.
        GatewayHosts.resetForTest()
        GatewayHosts.backupsProvider = { listOf("backup.example.com") }
        (app as ObmeNoApplication).onCreate()
        // GatewayHosts.init took its prefs: a down mark is written to them.
        GatewayHosts.markDown("backup.example.com")
        val gwPrefs = app.getSharedPreferences("gw_hosts", Context.MODE_PRIVATE)
        assertTrue(gwPrefs.contains("down_backup.example.com"))
        GatewayHosts.resetForTest()

        // ChannelCatalogStore.init took the app context: a write lands in filesDir.
        ChannelCatalogStore.write("http://h/ch?x=1", ChannelCatalog(emptyList(), emptyMap(), emptyList()))
        val file = File(app.filesDir, "channel_catalog.json.gz")
        val deadline = System.currentTimeMillis() + 5_000
        while (!file.exists() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(file.exists())

        // AppEventHub.init hooked the activity callbacks: a hold ends when a screen resumes.
        AppEventHub.holdFor(60_000L)
        assertTrue(AppEventHub.isHeld())
        Robolectric.buildActivity(Activity::class.java).setup().get()
        assertFalse(AppEventHub.isHeld())
    }

    @Test
    fun leavingTheAppClosesItsScreensUnlessASystemDialogHoldsTheHub() {
        RuntimeEnvironment.getApplication()
        val held = Robolectric.buildActivity(Activity::class.java).setup().get()
        AppEventHub.pause()
        AppEventHub.dispatcher.onUserLeave(held)
        assertFalse(held.isFinishing)
        AppEventHub.resume()
        AppEventHub.dispatcher.onUserLeave(held)
        assertTrue(held.isFinishing)
    }
}
