/*
 * Robolectric tests of PairingDialog against the stub server's pair endpoint. A bare host activity
 * shows the dialog, and settle pumps the main looper until a condition holds. The signed-in test
 * reads the six-character code, decodes the QR to a 32-character token, and watches the countdown
 * fall with looper time. It then claims the code over HTTP as a phone would and waits for the
 * paired status and the dialog to close. Without saved credentials the dialog shows an error and
 * no code.
 */
package pairing

import android.app.Application
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.layout.ImmersiveActivity
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.obmeno.tv.R
import com.obmeno.tv.network.BackendSetting
import com.obmeno.tv.network.SessionPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** The QR pairing dialog against the stub's pair.php: ticket, QR, countdown, status poll, claimed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PairingDialogTest {
    /**
     * A plain subclass so Robolectric can build an ImmersiveActivity to host the dialog.
     */
    class Host : ImmersiveActivity()

    /**
     * Polls for up to 20 s of real time, sleeping 20 ms and draining the main looper on each pass
     * so that background results posted to the UI get applied. The assertion then fails the test
     * if the condition still does not hold.
     */
    private fun settle(d: android.app.Dialog, until: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!until() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(until())
    }

    /**
     * Posts {"code": ...} as JSON to the claim action and returns the HTTP status, without reading
     * the body.
     */
    private fun claim(code: String): Int {
        val c = URL(BackendSetting.base() + "/gw/pair.php?action=claim").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write("{\"code\":\"$code\"}".toByteArray()) }
        return c.responseCode
    }

    @Test
    fun showsTicketQrAndCountdownThenClosesWhenClaimed() {
        // Starts the shared stub server before the activity and dialog are created.
        StubServer.shared()
        val activity = Robolectric.buildActivity(Host::class.java).setup().get()
        // A saved login lets the dialog request a ticket; the second test omits this.
        SessionPreferences.saveCredentialLogin(activity, "ana", "ana123")
        PairingDialog.show(activity)
        val d = ShadowDialog.getLatestDialog()
        val code = d.findViewById<TextView>(R.id.pair_code_text)
        // The code text is filled once the ticket arrives, six characters long.
        settle(d) { code.text.length == 6 }

        // the QR holds the ticket's token, the code is shown beside it and the countdown runs
        val qr = (d.findViewById<ImageView>(R.id.pair_qr_image).drawable as BitmapDrawable).bitmap
        // Copies the QR bitmap into ARGB ints for ZXing's luminance source, then decodes it with a
        // hybrid binarizer.
        val px = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        val token = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, px)))).text
        assertEquals(32, token.length)
        assertEquals(View.GONE, d.findViewById<View>(R.id.pair_status_text).visibility)
        // The countdown starts at 180.
        assertEquals(activity.getString(R.string.expires_in_text, 180), d.findViewById<TextView>(R.id.pair_expires_text).text.toString())
        // 2.1 s of looper time passes two whole seconds, so the text reads 178.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        assertEquals(activity.getString(R.string.expires_in_text, 178), d.findViewById<TextView>(R.id.pair_expires_text).text.toString())

        // the phone claims the code: the next status poll shows it paired, then the dialog closes
        assertEquals(200, claim(code.text.toString()))
        val status = d.findViewById<TextView>(R.id.pair_status_text)
        // Each check advances looper time 500 ms so the dialog's status poll comes due.
        settle(d) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            status.text.toString() == activity.getString(R.string.paired_text)
        }
        // The code is cleared once the device is paired.
        assertEquals("", code.text.toString())
        // Two more seconds of looper time and the dialog has dismissed itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(d.isShowing)
    }

    @Test
    fun withoutASignedInAccountItShowsTheErrorAndNoCode() {
        StubServer.shared()
        val activity = Robolectric.buildActivity(Host::class.java).setup().get()
        PairingDialog.show(activity)
        val d = ShadowDialog.getLatestDialog()
        val status = d.findViewById<TextView>(R.id.pair_status_text)
        // The status shows text starting with "Erro:" when no account is saved.
        settle(d) { status.text.toString().startsWith("Erro:") }
        assertEquals("", d.findViewById<TextView>(R.id.pair_code_text).text.toString())
    }
}
