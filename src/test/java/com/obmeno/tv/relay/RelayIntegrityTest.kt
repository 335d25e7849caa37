/*
 * Checks three things: the relay stays off when the auth host answers directly, enrolment with the
 * device's public key returns a peer only for a known user, and a downloaded APK passes only if
 * its SHA-256 matches the expected hex. The stub is started once per class before the tests.
 */
package com.obmeno.tv.relay

import androidx.activity.ComponentActivity
import com.obmeno.tv.network.AuthRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import security.guard.AppIntegrityGuard
import stubs.server.StubServer
import java.io.File
import java.security.MessageDigest

/** The relay decision (auth host probe), its enrolment, and the update's APK check. */
@RunWith(RobolectricTestRunner::class)
class RelayIntegrityTest {

    companion object {
        @JvmStatic @BeforeClass fun stub() { StubServer.shared() }
    }

    @Test
    fun authHostAnsweringDirectlyNeedsNoRelayNorVpn() = runBlocking {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var vpnAsked = false
        // The lambda records whether a VPN was asked for. With the auth host reachable it must
        // stay false, and no enrolment may be recorded.
        RelayManager.ensureRelayIfNeeded(activity, AuthRepository()) { vpnAsked = true; true }
        assertNotNull(com.obmeno.tv.network.SessionHolder.config)
        assertFalse(vpnAsked)
        assertNull(RelayTunnelController.lastEnroll)
    }

    @Test
    fun enrolmentSendsTheDeviceKeyAndGetsItsPeer() = runBlocking {
        val keys = RelayKeyStore.getOrCreate(RuntimeEnvironment.getApplication())
        val cfg = RelayRepository.enroll("ana", "did-1", keys.publicKey.toBase64())
        assertNotNull(cfg?.peerPublicKey)
        assertNotNull(cfg?.endpoint)
        // refused (unknown user): no config, the relay flow goes on direct
        assertNull(RelayRepository.enroll("ninguem", "did-1", keys.publicKey.toBase64()))
    }

    @Test
    fun downloadedApkMustMatchTheExpectedHash() {
        val ctx = RuntimeEnvironment.getApplication()
        val apk = File(ctx.cacheDir, "update.apk").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Lowercase hex of the file's digest, two digits per byte, 64 characters in all.
        val sha = MessageDigest.getInstance("SHA-256").digest(apk.readBytes()).joinToString("") { "%02x".format(it) }
        val guard = AppIntegrityGuard.INSTANCE
        // The hash is passed in upper case with spaces around it, so a pass shows the check trims
        // and ignores case.
        assertTrue(guard.verifyDownloadedApk(ctx, apk, " ${sha.uppercase()} "))
        // Prefixing "00" and keeping 64 characters shifts the digest by two digits. That gives a
        // hash of the right length that does not match.
        assertFalse(guard.verifyDownloadedApk(ctx, apk, "00$sha".take(64)))
        // A file that was never written is refused.
        assertFalse(guard.verifyDownloadedApk(ctx, File(ctx.cacheDir, "none.apk"), sha))
    }
}
