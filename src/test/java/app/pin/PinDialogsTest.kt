/*
 * Drives the PIN entry and PIN change dialogs by clicking their on-screen digit keys, then checks
 * prompts, error text, dot drawables and how often the success callback ran. The type helper
 * clicks each key by its resource name and then advances the main looper, so any delayed check
 * after the fourth digit has run before the assertions. The change test relies on the PIN it
 * stores: once 1111 is saved, the later dialogs in that test start at the current-PIN step and
 * reject 0000.
 */
package app.pin

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.security.AdultContentChecker
import com.obmeno.tv.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** PIN entry and PIN change as the menus and Settings open them, typed on their own keypad. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PinDialogsTest {
    /**
     * Built fresh before each test. Dialogs use it as their context, and key ids are looked up in
     * its resources.
     */
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // setup() takes the activity through create, start and resume, so dialogs shown on it get
        // a window.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * Each character d is turned into a view id named pin_key plus that character, e.g. "12"
     * clicks pin_key1 and then pin_key2, so only digits belong in digits.
     */
    private fun type(dialog: android.app.Dialog, digits: String, submit: Boolean = false) {
        for (d in digits) {
            val id = activity.resources.getIdentifier("pin_key$d", "id", activity.packageName)
            dialog.findViewById<View>(id).performClick()
        }
        if (submit) dialog.findViewById<View>(R.id.pin_submit).performClick()
        // Advancing the clock 200 ms runs work the dialog posted with a delay. The assertions
        // after type depend on that work being due within this window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }

    /**
     * Returns the TextView itself, so callers can read either its text or its visibility.
     */
    private fun text(dialog: android.app.Dialog, id: Int) = dialog.findViewById<TextView>(id)

    private fun str(id: Int) = activity.getString(id)

    @Test
    fun entryAcceptsTheRightPinAndClearsAWrongOne() {
        // Counts success callbacks, so a PIN checked twice would show up as 2 instead of 1.
        var opened = 0
        val dialog = PinEntryDialog(activity) { opened++ }
        dialog.show()
        // show() posts work; idling runs it before the hint's visibility is read.
        shadowOf(Looper.getMainLooper()).idle()
        // untouched PIN: the default-PIN hint shows
        assertEquals(View.VISIBLE, text(dialog, R.id.pin_hint).visibility)

        // Four digits trigger the check without submit. 1234 is rejected, so nothing opens and the
        // dialog stays up.
        type(dialog, "1234")
        assertEquals(0, opened)
        assertTrue(dialog.isShowing)
        assertEquals(View.VISIBLE, text(dialog, R.id.pin_error_text).visibility)
        // the entry was cleared: every dot is empty again
        val dot = dialog.findViewById<View>(R.id.pin_dot0)
        // createdFromResId gives the resource the dot's background was loaded from, so the empty
        // state can be checked without drawing.
        assertEquals(R.drawable.pin_dot_empty, shadowOf(dot.background).createdFromResId)

        // The first digit of a new attempt hides the error again. It is set INVISIBLE, not GONE,
        // so the layout does not shift.
        type(dialog, "0")
        assertEquals(View.INVISIBLE, text(dialog, R.id.pin_error_text).visibility)
        // Together with the 0 above this makes 0000, which this dialog accepts at the default PIN.
        // The callback runs once and the dialog closes.
        type(dialog, "000")
        assertEquals(1, opened)
        assertFalse(dialog.isShowing)

        // submit pressed before the fourth digit's delayed check: the PIN is checked once
        val quick = PinEntryDialog(activity) { opened++ }
        quick.show()
        shadowOf(Looper.getMainLooper()).idle()
        // Submit is clicked straight after the fourth digit, before the 200 ms idle. The count
        // going from 1 to 2, not 3, shows that the delayed check and submit together open only
        // once.
        type(quick, "0000", submit = true)
        assertEquals(2, opened)
    }

    @Test
    fun changeGoesCurrentNewConfirmAndAMismatchGoesBackToNew() {
        var changed = 0
        var dialog = PinChangeDialog(activity) { changed++ }
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()
        // default PIN: the current-PIN step is skipped
        assertEquals(str(R.string.pin_new), text(dialog, R.id.pin_prompt).text.toString())
        // At the default PIN the first four digits are the new PIN, and the prompt moves on to
        // confirm.
        type(dialog, "1111")
        assertEquals(str(R.string.pin_confirm), text(dialog, R.id.pin_prompt).text.toString())
        // 2222 differs from 1111, so the dialog returns to the new-PIN step and shows the mismatch
        // error.
        type(dialog, "2222")
        assertEquals(str(R.string.pin_new), text(dialog, R.id.pin_prompt).text.toString())
        assertEquals(str(R.string.pin_mismatch), text(dialog, R.id.pin_error_text).text.toString())
        // A matching new and confirm pair completes the change: one callback, and the dialog
        // dismisses itself.
        type(dialog, "1111")
        type(dialog, "1111")
        assertEquals(1, changed)
        assertFalse(dialog.isShowing)
        // The new PIN is stored where AdultContentChecker reads it, and every dialog below in this
        // test depends on that.
        assertTrue(AdultContentChecker.checkPin(activity, "1111"))
        assertFalse(AdultContentChecker.isDefaultPin(activity))

        // a PIN of one's own: the change starts at CURRENT, and a wrong one stays there
        dialog = PinChangeDialog(activity) { changed++ }
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(str(R.string.pin_current), text(dialog, R.id.pin_prompt).text.toString())
        // 0000 is no longer the PIN, so the step stays at CURRENT with the wrong-PIN error.
        type(dialog, "0000")
        assertEquals(str(R.string.pin_current), text(dialog, R.id.pin_prompt).text.toString())
        assertEquals(str(R.string.pin_wrong), text(dialog, R.id.pin_error_text).text.toString())
        type(dialog, "1111")
        assertEquals(str(R.string.pin_new), text(dialog, R.id.pin_prompt).text.toString())

        // and the entry dialog no longer shows the default-PIN hint, nor takes the default PIN
        var opened = false
        val entry = PinEntryDialog(activity) { opened = true; Unit }
        entry.show()
        shadowOf(Looper.getMainLooper()).idle()
        // GONE rather than INVISIBLE: the hint takes no space once the PIN is no longer the
        // default.
        assertEquals(View.GONE, text(entry, R.id.pin_hint).visibility)
        type(entry, "0000")
        assertFalse(opened)
    }
}
