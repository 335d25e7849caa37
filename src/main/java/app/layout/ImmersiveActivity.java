/*
 * Base activity that scales its base context, installs the image loader before creation, sets a
 * window flag, applies touch-target layout after creation, and hides the system bars again on
 * every resume and each time the window regains focus. Subclasses can opt into the custom base
 * context and can name a screen for session tracking; a non-null name is reported to the session
 * manager on each resume. Leaving the activity through the user is forwarded to the shared event
 * dispatcher.
 */
package app.layout;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import com.obmeno.tv.network.AppImageLoader;

import app.resources.AppEventHub;
import app.session.SessionManager;

public abstract class ImmersiveActivity extends androidx.appcompat.app.AppCompatActivity {

    private final void applyImmersiveMode() {
        // API 30 and above hide the bars through the insets controller, while older releases set a
        // system-UI visibility bitmask on the decor view.
        if (Build.VERSION.SDK_INT >= 30) {
            getWindow().setDecorFitsSystemWindows(false);
            WindowInsetsController insetsController = getWindow().getInsetsController();
            // The controller can be null, in which case only the decor-fits setting changes.
            if (insetsController != null) {
                insetsController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                insetsController.setSystemBarsBehavior(2);
            }
        } else {
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }

    protected void attachBaseContext(Context newBase) {
        Intrinsics.checkNotNullParameter(newBase, "newBase");
        super.attachBaseContext(ContextScaler.INSTANCE.scaleContext(newBase, useCustomBaseContext()));
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // Treat the Escape key (111) as Back (4)
        if (event.getKeyCode() == 111) {
            return dispatchKeyEvent(new KeyEvent(event.getDownTime(), event.getEventTime(), event.getAction(), 4, event.getRepeatCount(), event.getMetaState(), event.getDeviceId(), event.getScanCode(), event.getFlags(), event.getSource()));
        }
        return super.dispatchKeyEvent(event);
    }

    protected void onCreate(Bundle savedInstanceState) {
        AppImageLoader appImageLoader = AppImageLoader.INSTANCE;
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        // Installed on every activity creation with the application context, before super.onCreate
        // runs.
        appImageLoader.install(applicationContext);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(128);
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs in onPostCreate, after onCreate has finished, so subclasses have already set their
        // content.
        ScreenLayout.INSTANCE.applyTouchTargets(this);
    }

    protected void onResume() {
        super.onResume();
        applyImmersiveMode();
        String trackingScreen = getTrackingScreen();
        if (trackingScreen != null) {
            SessionManager.INSTANCE.onScreenChanged(this, trackingScreen);
        }
    }

    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        AppEventHub.dispatcher.onUserLeave(this);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Focus can return after the bars were shown, for example when a dialog closes, so
            // hiding them again here covers cases that onResume alone would miss.
            applyImmersiveMode();
        }
    }

    /**
     * Returning true passes true to ContextScaler.scaleContext in attachBaseContext, which runs
     * before onCreate.
     */
    protected boolean useCustomBaseContext() {
        return false;
    }

    /**
     * Returning null skips the session report in onResume.
     */
    public String getTrackingScreen() {
        return null;
    }
}
