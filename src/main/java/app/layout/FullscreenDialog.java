/*
 * A Dialog subclass that records the window of the most recently shown dialog in a static field
 * shared by all instances, clears that field on dismiss only if it still holds this dialog's
 * window, and handles Escape presses the same way as Back.
 */
package app.layout;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.Window;

public class FullscreenDialog extends Dialog {
    public static final Companion Companion = new Companion(null);
    /**
     * Volatile so that a write made in show or dismiss is visible to threads that read it later;
     * it holds only the last shown window.
     */
    private static volatile Window currentWindow;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public FullscreenDialog(Context context, int themeResId, int defaultsMask, DefaultConstructorMarker marker) {
        // Bit 2 of the mask selects the default theme: a mask of 2 gives theme 0, while a mask of
        // 0 keeps the given themeResId.
        this(context, (defaultsMask & 2) != 0 ? 0 : themeResId);
    }

    public void dismiss() {
        // The identity check stops the dismissal of an older dialog from clearing a window that a
        // later show recorded.
        if (currentWindow == getWindow()) {
            currentWindow = null;
        }
        super.dismiss();
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // Treat the Escape key (111) as Back (4)
        if (event.getKeyCode() == 111) {
            // Rebuilds the event with every field copied except the key code, then calls this
            // method again, so the copy reaches super.dispatchKeyEvent as a Back event.
            return dispatchKeyEvent(new KeyEvent(event.getDownTime(), event.getEventTime(), event.getAction(), 4, event.getRepeatCount(), event.getMetaState(), event.getDeviceId(), event.getScanCode(), event.getFlags(), event.getSource()));
        }
        return super.dispatchKeyEvent(event);
    }

    public void show() {
        super.show();
        currentWindow = getWindow();
    }

    /**
     * The default theme (0), as its Kotlin callers create it.
     */
    public FullscreenDialog(Context context) {
        this(context, 0);
    }

    public FullscreenDialog(Context context, int themeResId) {
        super(context, themeResId);
        Intrinsics.checkNotNullParameter(context, "context");
    }
}
