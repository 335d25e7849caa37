/*
 * Exercises the update offer from config to install intent against the shared stub server.
 * AppUpdater decides from a GatewayConfig whether to show UpdateDialog, and the dialog's action
 * button downloads the APK, checks its SHA-256 and then installs or asks for the install
 * permission. setUp fetches the same APK itself to compute the real hex digest, so each test can
 * pass the right hash or a wrong one. The download and hashing finish off the main thread, so the
 * tests poll the dialog's texts for up to 20 seconds while idling the main looper.
 */
package app.update

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.obmeno.tv.R
import com.obmeno.tv.network.GatewayConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer
import java.net.URL
import java.security.MessageDigest

/** The update offer as the gateway config brings it: download from the stub, SHA-256, install. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpdateDialogTest {
    private lateinit var activity: Activity
    private lateinit var apkUrl: String
    private lateinit var sha: String

    @Before
    fun setUp() {
        // The stub's latest version gets the same name, 0.2.39, and code, 51, that config()
        // reports by default.
        val stub = StubServer.shared()
        stub.latestVersion("0.2.39", 51)
        apkUrl = stub.tlsUrl() + "/gw/update/obmeno-tv.apk"
        // Each digest byte becomes two lowercase hex digits, e.g. 0x0a gives "0a", so the 32-byte
        // SHA-256 becomes 64 characters, the form passed as apkSha256.
        sha = MessageDigest.getInstance("SHA-256").digest(URL(apkUrl).readBytes()).joinToString("") { "%02x".format(it) }
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * The APK URL is padded with spaces on both sides, and the offer still appears, so the updater
     * must cope with them. With code "51" a dialog is shown; with "50" none is.
     */
    private fun config(sha256: String?, code: String = "51") = GatewayConfig(
        authDomain = "a", apiDomain = "b", productDomain = "c", latestVersionCode = code, latestVersionName = "0.2.39",
        apkUrl = " $apkUrl ", updateChangelog = "Correções", updateMandatory = "0", apkSha256 = sha256,
    )

    private fun text(d: android.app.Dialog, id: Int) = d.findViewById<TextView>(id).text.toString()

    /**
     * Polls every 20 ms, idling the main looper so posted UI updates apply, until the title
     * matches or 20 s pass. The final assert then fails with the title actually shown.
     */
    private fun waitFor(d: android.app.Dialog, title: Int) {
        val end = System.currentTimeMillis() + 20_000
        while (text(d, R.id.update_title_text) != activity.getString(title) && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(activity.getString(title), text(d, R.id.update_title_text))
    }

    @Test
    fun downloadsVerifiesAsksPermissionThenInstalls() {
        AppUpdater.instance.showUpdateIfNeeded(activity, config(sha))
        val d = ShadowDialog.getLatestDialog() as UpdateDialog
        assertEquals("Versão 0.2.39", text(d, R.id.update_version_text))
        // With updateMandatory "0" the cancel button is shown.
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.update_cancel_button).visibility)

        d.findViewById<View>(R.id.update_action_button).performClick()
        // The title switches to downloading at once on click, before any background work has
        // finished.
        assertEquals(activity.getString(R.string.downloading), text(d, R.id.update_title_text))
        // verified, but this app may not install packages yet: the dialog asks for the permission
        waitFor(d, R.string.installPermissionNeeded)
        assertEquals(activity.getString(R.string.allowInstall), text(d, R.id.update_action_button))

        // permission given in settings; back in the dialog it installs the verified file
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        // Here the dialog rechecks the permission when it gains window focus. Calling this
        // directly models the return from the settings screen.
        d.onWindowFocusChanged(true)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.installing), text(d, R.id.update_title_text))
        // The shadow application records started activities without launching them, so the install
        // intent can be read back.
        val install = shadowOf(activity.application).nextStartedActivity
        assertNotNull(install)
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The APK is passed as a content URI from the app's FileProvider authority, not as a file
        // path.
        assertTrue(install.data.toString().startsWith("content://com.obmeno.tv.fileprovider/"))
    }

    @Test
    fun aFileThatFailsItsHashIsAnErrorWithRetry() {
        // A well-formed 64-digit hex string that is not the digest computed in setUp, so
        // verification must fail.
        AppUpdater.instance.showUpdateIfNeeded(activity, config("0".repeat(64)))
        val d = ShadowDialog.getLatestDialog() as UpdateDialog
        d.findViewById<View>(R.id.update_action_button).performClick()
        val end = System.currentTimeMillis() + 20_000
        // On failure the action button turns into retry, so this loop polls the button instead of
        // the title.
        while (text(d, R.id.update_action_button) != activity.getString(R.string.retry) && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(activity.getString(R.string.retry), text(d, R.id.update_action_button))
        assertEquals(activity.getString(R.string.downloadFailed), text(d, R.id.update_title_text))
        // No install intent was started for a file that failed its hash.
        assertEquals(null, shadowOf(activity.application).nextStartedActivity)
    }

    @Test
    fun noOfferForAnOldCodeOrAPlainHttpAddress() {
        AppUpdater.instance.showUpdateIfNeeded(activity, config(sha, code = "50"))
        // An http address gets no offer even with the right hash and the current code.
        AppUpdater.instance.showUpdateIfNeeded(activity, config(sha).copy(apkUrl = "http://127.0.0.1/x.apk"))
        // getLatestDialog is null only if neither call showed any dialog.
        assertEquals(null, ShadowDialog.getLatestDialog())
    }
}
