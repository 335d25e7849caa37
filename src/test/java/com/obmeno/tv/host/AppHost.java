/*
 * Runs the whole app inside one Robolectric test as a headless TV or phone. The test method opens
 * a first screen, then alternates settle, which runs the looper, follows started and finishing
 * activities and records toasts, with press, which delivers one key to the top window or to a
 * dialog over it. The stack list holds every open screen with the newest last; current() is its
 * top, and open and settle keep it in step with the activities. shot runs after each change and
 * writes numbered files only when the screen's text dump differs from last.txt, so consecutive
 * files show distinct states.
 */
package com.obmeno.tv.host;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/**
 * The app's host here: boots the app the way Android would (the manifest's Application, then the
 * launcher activity) against the stub backend, follows the screens it opens, types the D-pad keys
 * given in {@code -Dhost.keys} and writes each screen it reaches as a PNG and a view tree to
 * {@code -Dscreens.dir}, with the last toast shown over it (each toast is also printed as it
 * shows). {@code -Dhost.start=NAME} starts at a named screen with a session in place
 * ({@link Sessions}). scripts/run-app.sh runs it; in the test suite it boots the launcher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class AppHost {
    /**
     * Controllers of the open screens from bottom to top. Only the top one is resumed.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Device device = new Device();
    private File out;
    /**
     * Numbers the written files. It grows only when a file is actually written, so the numbers
     * have no gaps.
     */
    private int shots;
    /** How many toasts were shown so far, and the text of the last shown over the current screen (in its view tree). */
    private int toastsSeen;
    private String screenToast;

    @Test
    public void bootsFromTheLauncher() throws Exception {
        StubServer.shared();
        out = new File(System.getProperty("screens.dir", "target/screens"));
        out.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        Device.installVideoDecoder();
        // With no camera.image the device is set up as a TV; any value sets it up as a phone with
        // a camera.
        if (System.getProperty("camera.image", "").isEmpty()) {
            Device.installTelevision(app);
        } else {
            Device.installPhoneWithCamera(app);
        }
        if (Boolean.getBoolean("host.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        // A TV is driven by keys, not touch: its windows are not in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        String start = System.getProperty("host.start", "");
        Intent first = start.isEmpty() ? launcherIntent(app) : Sessions.startAt(app, start);
        open(first);
        // By default six seconds pass after the first screen opens, and 1.5 s after each key
        // below.
        settle(Long.getLong("host.settle", 6000));
        String keys = System.getProperty("host.keys", "").trim();
        // Keys are split on spaces or commas, e.g. "down,down OK" gives DOWN, DOWN and OK. An
        // empty property gives no keys, since splitting "" would yield one empty string.
        for (String key : keys.isEmpty() ? new String[0] : keys.split("[ ,]+")) {
            press(key);
            settle(Long.getLong("host.keySettle", 1500));
        }
        assertNotNull("no screen was reached", current());
    }

    static Intent launcherIntent(Application app) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        // Falls back to the splash class name when no activity answers the launcher intent.
        String name = found.isEmpty() ? "com.obmeno.tv.ui.splash.SplashActivity" : found.get(0).activityInfo.name;
        return main.setClassName(app, name);
    }

    private Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        // The intent must name a component, and its class is loaded by name.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            // The old top is paused before the new screen is created, as Android orders it.
            below.pause();
        }
        ActivityController<? extends Activity> next = Robolectric.buildActivity(cls, intent).create();
        // A screen that finishes in onCreate is destroyed and never pushed, and the screen below
        // resumes.
        if (next.get().isFinishing()) {
            // Android runs no onStart/onResume after a finish() in onCreate: it goes on to onDestroy.
            next.destroy();
            if (below != null) {
                below.resume();
            }
            System.out.println("host: screen " + cls.getSimpleName() + " finished in onCreate");
            return;
        }
        if (below != null) {
            // The screen below is stopped only once the new one is known to stay.
            below.stop();
        }
        stack.add(next.start().postCreate(null).resume().visible().topActivityResumed(true));
        // A toast shown over the previous screen is not carried into the new screen's dumps.
        screenToast = null;
        System.out.println("host: screen " + cls.getSimpleName());
        shot("open");
    }

    /** Runs the main looper and gives background work real time; follows started and finished activities. */
    private void settle(long ms) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // Each round gives 50 ms of looper time and 50 ms of real time, so background threads
            // can finish and post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (current() != null) {
                device.giveSurfaces(current().getWindow().getDecorView());
            }
            Thread.sleep(50);
            // The shadow's toast list only grows. Only entries past toastsSeen are new, and the
            // last of them becomes screenToast.
            List<Toast> toasts = shadowOf(app).getShownToasts();
            if (toasts.size() > toastsSeen) {
                for (Toast toast : toasts.subList(toastsSeen, toasts.size())) {
                    // The toast's text is read from a field of its shadow by reflection.
                    String text = ReflectionHelpers.getField(Shadow.extract(toast), "text");
                    System.out.println("host: toast " + text);
                    screenToast = text;
                }
                toastsSeen = toasts.size();
                shot("toast");
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            // An intent without a component is taken from the queue and dropped.
            if (next != null && next.getComponent() != null) {
                open(next);
                // Goes to the next round at once, so the new screen is idled before any finishing
                // is checked.
                continue;
            }
            // Pops every finishing screen above the bottom one and resumes the one beneath. The
            // bottom screen is never popped, even if it finishes.
            while (stack.size() > 1 && current().isFinishing()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
                stack.get(stack.size() - 1).start().resume();
                screenToast = null;
                shot("back");
            }
        }
        // A last shot when time runs out. shot skips it if nothing changed.
        shot("settled");
    }

    private void press(String key) {
        String name = key.toUpperCase();
        // "OK" means DPAD_CENTER, "BACK" means BACK, a name starting with KEYCODE_ is used as
        // given, and anything else gets the KEYCODE_DPAD_ prefix, e.g. "up" becomes
        // KEYCODE_DPAD_UP.
        int code = name.equals("OK") ? KeyEvent.KEYCODE_DPAD_CENTER
                : name.equals("BACK") ? KeyEvent.KEYCODE_BACK
                : KeyEvent.keyCodeFromString(name.startsWith("KEYCODE_") ? name : "KEYCODE_DPAD_" + name);
        System.out.println("host: key " + KeyEvent.keyCodeToString(code));
        // A dialog showing over the current screen takes the key instead of the activity.
        Dialog dialog = dialogOver(current());
        boolean toDialog = dialog != null;
        android.view.Window window = toDialog ? dialog.getWindow() : current().getWindow();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, code);
        // Only the DOWN result decides handled; the UP event's result is ignored.
        boolean handled = toDialog ? dialog.dispatchKeyEvent(down) : current().dispatchKeyEvent(down);
        if (toDialog) {
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        } else {
            current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        // What the window's input stage does with an arrow nobody handled: move the focus.
        int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        View focused = window.getDecorView().findFocus();
        // Focus moves only for an arrow that nothing handled, e.g. an unhandled RIGHT moves focus
        // to whatever focusSearch(FOCUS_RIGHT) finds from the focused view.
        if (!handled && direction != 0 && focused != null) {
            View next = focused.focusSearch(direction);
            if (next != null) {
                next.requestFocus(direction);
            }
        }
    }

    /** The dialog showing over [activity]'s window; one left open by a screen below it does not count. */
    private static Dialog dialogOver(Activity activity) {
        // Only the most recent dialog is examined, so an older dialog still showing beneath it is
        // not found.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        android.content.Context owner = dialog.getContext();
        // A dialog's context may wrap its activity, e.g. in a theme wrapper, so wrappers are
        // peeled off until an Activity or a plain context remains.
        while (!(owner instanceof Activity) && owner instanceof android.content.ContextWrapper) {
            owner = ((android.content.ContextWrapper) owner).getBaseContext();
        }
        // Identity comparison: a dialog is returned only if it belongs to this exact activity
        // instance.
        return owner == activity ? dialog : null;
    }

    /** Writes the current screen (and a dialog over it) as NN-Screen-why.png and .txt, when it changed. */
    private void shot(String why) throws Exception {
        Activity activity = current();
        if (activity == null) {
            return;
        }
        StringBuilder tree = new StringBuilder();
        View root = activity.getWindow().getDecorView();
        dump(root, "", tree);
        Dialog dialog = dialogOver(activity);
        boolean withDialog = dialog != null;
        if (withDialog) {
            tree.append("--- dialog\n");
            dump(dialog.getWindow().getDecorView(), "", tree);
        }
        if (screenToast != null) {
            tree.append("--- toast \"").append(screenToast).append("\"\n");
        }
        // For example, with shots at 3, SplashActivity and reason "toast" the name is
        // 03-SplashActivity-toast.
        String name = String.format("%02d-%s-%s", shots, activity.getClass().getSimpleName(), why);
        File last = new File(out, "last.txt");
        String text = activity.getClass().getName() + "\n" + tree;
        // The comparison covers the class name and the dialog and toast sections, so a new toast
        // or dialog alone counts as a change.
        if (last.exists() && new String(java.nio.file.Files.readAllBytes(last.toPath())).equals(text)) {
            return;
        }
        shots++;
        try (PrintWriter w = new PrintWriter(last)) {
            w.print(text);
        }
        try (PrintWriter w = new PrintWriter(new File(out, name + ".txt"))) {
            w.print(text);
        }
        // A root that has not been laid out yet is drawn at 1920×1080.
        int width = root.getWidth() > 0 ? root.getWidth() : 1920;
        int height = root.getHeight() > 0 ? root.getHeight() : 1080;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (withDialog) {
            View d = dialog.getWindow().getDecorView();
            canvas.save();
            // The dialog is drawn centred over the screen, offset by half the difference in size
            // on each axis.
            canvas.translate((width - d.getWidth()) / 2f, (height - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream f = new FileOutputStream(new File(out, name + ".png"))) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        System.out.println("host: wrote " + name + ".png");
    }

    private static void dump(View view, String indent, StringBuilder sb) {
        // Views that are not VISIBLE are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        sb.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // An id with no resource entry, such as a generated one, makes the lookup throw,
                // and the raw number is written instead.
                sb.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                sb.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof androidx.recyclerview.widget.RecyclerView) {
            androidx.recyclerview.widget.RecyclerView.Adapter<?> adapter = ((androidx.recyclerview.widget.RecyclerView) view).getAdapter();
            sb.append(" (").append(adapter == null ? 0 : adapter.getItemCount()).append(" items)");
        }
        if (view.isFocused()) {
            sb.append(" [focused]");
        }
        sb.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ", sb);
            }
        }
    }
}
