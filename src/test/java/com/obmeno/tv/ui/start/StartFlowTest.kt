/*
 * Drives the app's start screens under Robolectric against the shared stub server, building each
 * activity from the intent the previous screen started. nextScreen and until alternate idling the
 * main looper with short real sleeps, so that background work finishes while queued main-thread
 * callbacks still run. open checks that an intent names the expected activity before building it.
 * Every test starts with no session in memory, and the QR test's camera image property is cleared
 * after each test. Pairing tests first create a ticket as ana, then clear the saved and in-memory
 * session so the TV pairs while signed out.
 */
package com.obmeno.tv.ui.start

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.camera.lifecycle.ProcessCameraProvider
import app.cydaria.CydaRia
import com.obmeno.tv.R
import com.obmeno.tv.host.Device
import com.obmeno.tv.host.Sessions
import com.obmeno.tv.network.ChannelCatalogHolder
import com.obmeno.tv.network.CydaRiaHolder
import com.obmeno.tv.network.PairingRepository
import com.obmeno.tv.network.SessionHolder
import com.obmeno.tv.network.SessionPreferences
import com.obmeno.tv.ui.device.DeviceManagerActivity
import com.obmeno.tv.ui.home.HomeActivity
import com.obmeno.tv.ui.pairing.PairingDialog
import com.obmeno.tv.ui.pairing.ScanPairActivity
import com.obmeno.tv.ui.preload.PreloadActivity
import com.obmeno.tv.ui.splash.SplashActivity
import com.obmeno.tv.ui.trial.TrialOfferActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import pairing.QrCodes
import stubs.server.StubServer
import java.io.File
import java.time.Duration

/**
 * The app's start as the manifest starts it, against the stub backend: the launcher's checks end
 * on the stub's refusals, pairing by QR (through the camera stand-in) and by PIN, the recharge
 * refusal, the device manager on a full account, and Preload into Home with a session in place.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class StartFlowTest {
    /**
     * Assigned in setUp before each test, so it is never read uninitialised.
     */
    private lateinit var app: Application

    @Before
    fun setUp() {
        StubServer.shared()
        app = RuntimeEnvironment.getApplication()
        // Keeps a session left by an earlier test from changing where the launcher or offer
        // screens lead.
        SessionHolder.clear()
    }

    @After
    fun tearDown() {
        // Clears the image path set by the QR test, so later tests do not get a camera frame.
        System.clearProperty(ProcessCameraProvider.IMAGE_PROPERTY)
    }

    /** Runs the main looper (and real time for the background work) until a screen is started. */
    private fun nextScreen(timeoutMs: Long = 30_000): Intent {
        // Each round idles 50 ms of looper time, then sleeps 20 ms of real time. The intent is
        // taken from the application shadow, and taking it removes it, so a later call returns
        // only a newer screen.
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            shadowOf(app).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no screen was started")
    }

    /** Runs the main looper until [done] holds. */
    private fun until(timeoutMs: Long = 20_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        // done is checked before any idling, so a condition that already holds returns at once.
        // The timeout is checked only between checks.
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    private fun <T : Activity> open(intent: Intent, cls: Class<T>): T {
        // Fails on the wrong target before building, so a mis-routed flow is reported here rather
        // than as a crash inside the wrong screen.
        assertEquals(cls.name, intent.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun launcher(): Intent {
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() fails unless the manifest declares exactly one launcher activity for this
        // package.
        val info = app.packageManager.queryIntentActivities(main, 0).single().activityInfo
        // An explicit component lets Robolectric build the activity the manifest names, for
        // example SplashActivity in the tests below.
        return main.setClassName(app, info.name)
    }

    private fun TrialOfferActivity.subtitle() = findViewById<TextView>(R.id.card_subtitle).text.toString()

    @Test
    fun launcherWithAnExpiredAccountEndsOnTheExpiredOffer() {
        // Saved credentials of accounts the server signs in with an expired service (no channel
        // address) and with the expired code (-12): both end on the "expired" offer.
        for (user in listOf("ana", "carla")) {
            // The password is the user name plus "123", for example "ana123".
            SessionPreferences.saveCredentialLogin(app, user, user + "123")
            val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher()).setup()
            val next = nextScreen()
            // The user name is the assertion message, so a failure shows which account took the
            // wrong path.
            assertEquals(user, "expired", next.getStringExtra(TrialOfferActivity.EXTRA_REASON))
            assertTrue(splash.get().isFinishing)
            // Ends this Splash before the next account's run.
            splash.pause().stop().destroy()
        }
        // Opened again directly, to check that the "expired" reason sets the card's text.
        val offer = open(TrialOfferActivity.newIntent(app, "expired"), TrialOfferActivity::class.java)
        assertEquals(app.getString(R.string.expiredMessage), offer.subtitle())
    }

    @Test
    fun theDemoIsRefusedOnTheLauncherAndOnTheOffer() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher()).setup().get()
        // The clip plays (no saved credentials); OK skips it.
        splash.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        val next = nextScreen()
        assertEquals("message", next.getStringExtra(TrialOfferActivity.EXTRA_REASON))
        // The stub's refusal text travels in the intent and is shown as the subtitle.
        val reason = next.getStringExtra(TrialOfferActivity.EXTRA_MESSAGE)!!

        val offer = open(next, TrialOfferActivity::class.java)
        assertEquals(reason, offer.subtitle())
        // The third button asks for the demo again from the offer. Once the progress bar is gone,
        // the same reason shows and no screen has been started.
        offer.findViewById<View>(R.id.card_third_button).performClick()
        until { offer.findViewById<View>(R.id.card_progress_bar).visibility == View.GONE &&
            offer.findViewById<View>(R.id.card_subtitle).visibility == View.VISIBLE }
        assertEquals(reason, offer.subtitle())
        // Null because nextScreen already took the offer's intent, so this only sees screens
        // started since then.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun aRechargeCodeIsRefusedWithTheServersReason() {
        val offer = open(TrialOfferActivity.newIntent(app, "expired"), TrialOfferActivity::class.java)
        offer.findViewById<View>(R.id.card_second_button).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<TextView>(R.id.etCode).text = "ABCD-1234-EFGH"
        dialog.findViewById<View>(R.id.btnRedeem).performClick()
        val status = dialog.findViewById<TextView>(R.id.tvStatus)
        // Success would also hide the progress bar, so the assertions that follow show the
        // refusal: the server's text in the status line, with the dialog still open.
        until { dialog.findViewById<View>(R.id.progressRecharge).visibility == View.GONE }
        assertEquals("Código já utilizado", status.text.toString())
        assertTrue(dialog.isShowing)
    }

    @Test
    fun aFullAccountOpensTheDeviceManagerAndUnbindingOneGoesBackToSplash() {
        Sessions.signIn(app, "bruno")
        // bruno's account already has its full set of devices, so this device cannot bind.
        assertEquals(CydaRia.BindResult.LIMIT, runBlocking { CydaRia.bindDevice(app, "bruno") })
        // The screen Splash opens on LIMIT.
        val manager = open(Intent(app, DeviceManagerActivity::class.java), DeviceManagerActivity::class.java)
        val list = manager.findViewById<android.view.ViewGroup>(R.id.deviceList)
        // Two bound devices are listed. Clicking the first, "TV Quarto", unbinds it and starts
        // Splash again, leaving only the other device's id.
        assertEquals(2, list.childCount)
        assertTrue((list.getChildAt(0) as TextView).text.startsWith("TV Quarto"))
        list.getChildAt(0).performClick()

        val next = nextScreen()
        assertEquals(SplashActivity::class.java.name, next.component?.className)
        assertEquals(listOf("b1b2c3d4e5f60002"), CydaRiaHolder.INSTANCE.devices.map { it.did })
        // A place is free: this device binds now.
        assertEquals(CydaRia.BindResult.OK, runBlocking { CydaRia.bindDevice(app, "bruno") })
    }

    /** A pairing ticket that a device signed in as ana shows, then this TV without a session. */
    private fun ticket(): Pair<String, String> {
        Sessions.signIn(app, "ana")
        // The ticket's token and code come from a start made as ana. The session is then wiped, so
        // only pairing can sign this TV in.
        val start = runBlocking { PairingRepository().start(app) }.getOrThrow()
        SessionPreferences.clear(app)
        SessionHolder.clear()
        return start.token!! to start.code!!
    }

    @Test
    fun aQrReadByTheCameraPairsThisDevice() {
        val (token, _) = ticket()
        // The permission is granted, so it is the missing camera, not a refusal, that brings up
        // the PIN dialog.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // No camera to open: the PIN dialog takes over.
        val noCamera = Robolectric.buildActivity(ScanPairActivity::class.java, ScanPairActivity.createIntent(app)).setup()
        until { ShadowDialog.getLatestDialog() is PairingDialog }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        noCamera.pause().stop().destroy()
        val qr = File.createTempFile("pair", ".png")
        // Encodes the ticket token as a 400-pixel QR and saves it as PNG. The file's path is then
        // set in the system property for ProcessCameraProvider.IMAGE_PROPERTY.
        qr.outputStream().use { QrCodes.paraBitmap(token, 400)!!.compress(Bitmap.CompressFormat.PNG, 100, it) }
        System.setProperty(ProcessCameraProvider.IMAGE_PROPERTY, qr.path)

        // A phone with a camera: the offer's pair button opens the scanner.
        Device.installPhoneWithCamera(app)
        val offer = open(TrialOfferActivity.newIntent(app, "none"), TrialOfferActivity::class.java)
        offer.findViewById<View>(R.id.card_first_button).performClick()
        // The scanner reads the QR and pairs, then Splash starts with ana saved as the user.
        open(nextScreen(), ScanPairActivity::class.java)
        val next = nextScreen()
        assertEquals(SplashActivity::class.java.name, next.component?.className)
        assertEquals("ana", SessionPreferences.username(app))
    }

    @Test
    fun aWrongPinIsRefusedAndTheRightOnePairs() {
        val (_, code) = ticket()
        val offer = open(TrialOfferActivity.newIntent(app, "none"), TrialOfferActivity::class.java)
        // A TV has no camera: the pair button opens the PIN dialog.
        offer.findViewById<View>(R.id.card_first_button).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        fun type(pin: String) {
            // Each digit is found by its id name, for example "key4" for 4.
            for (d in pin) dialog.findViewById<View>(app.resources.getIdentifier("key$d", "id", app.packageName)).performClick()
            dialog.findViewById<View>(R.id.btnConnect).performClick()
            // Waiting also ends if the dialog closes, which is what happens on a successful
            // pairing.
            until { dialog.findViewById<View>(R.id.progressPairing).visibility == View.GONE || !dialog.isShowing }
        }
        // Always differs from the real code: "111111" when the code is "000000", otherwise
        // "000000".
        val wrong = if (code == "000000") "111111" else "000000"
        type(wrong)
        assertTrue(dialog.isShowing)
        // Anything from " (" on is dropped, so only the fixed part of the refusal is compared.
        assertEquals("Código inválido", dialog.findViewById<TextView>(R.id.tvStatus).text.toString().substringBefore(" ("))
        // After a refusal the display shows three empty pairs again, ready for a new PIN.
        assertEquals("__  __  __", dialog.findViewById<TextView>(R.id.tvDisplay).text.toString())

        type(code)
        val next = nextScreen()
        assertEquals(SplashActivity::class.java.name, next.component?.className)
        assertEquals("ana", SessionPreferences.username(app))
    }

    @Test
    fun preloadWithASessionLoadsTheCatalogueAndGoesHome() {
        // With no catalogue held, Preload has to load it, and the last assertion checks that it
        // holds channels.
        ChannelCatalogHolder.catalog = null
        val preload = open(Sessions.startAt(app, "preload"), PreloadActivity::class.java)
        val next = nextScreen()
        assertEquals(HomeActivity::class.java.name, next.component?.className)
        assertTrue(preload.isFinishing)
        assertTrue(ChannelCatalogHolder.catalog!!.channels.isNotEmpty())
    }
}
