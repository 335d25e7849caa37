/*
 * Answers device-capability questions from a Context: isTelevision checks the UI mode manager and
 * then the leanback feature, isTouchscreenDevice rules out televisions before checking for a
 * touchscreen, and hasCamera and getScaledWidth both build on that touchscreen test.
 */
package app.layout;

import kotlin.jvm.internal.Intrinsics;

import android.app.UiModeManager;
import android.content.Context;

public final class DeviceUtils {
    public static final DeviceUtils instance = new DeviceUtils();

    private DeviceUtils() {
    }

    public static boolean hasCamera(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Both tests must pass, so a television that declares a camera feature still reports
        // false.
        return instance.isTouchscreenDevice(context) && context.getPackageManager().hasSystemFeature("android.hardware.camera.any");
    }

    public static int getScaledWidth(Context context, double widthFraction) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (instance.isTouchscreenDevice(context) && context.getResources().getConfiguration().orientation == 1) {
            // On touchscreen devices in orientation 1 the fraction is raised to at least 0.9; for
            // example 0.6 on a 1080-pixel-wide screen gives 972 pixels instead of 648, while 0.95
            // stays as it is.
            widthFraction = Math.max(widthFraction, 0.9d);
        }
        // The int cast truncates the product toward zero.
        return (int) (context.getResources().getDisplayMetrics().widthPixels * widthFraction);
    }

    public static boolean isTouchscreenDevice(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return !instance.isTelevision(context) && context.getPackageManager().hasSystemFeature("android.hardware.touchscreen");
    }

    public static boolean isTelevision(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Object systemService = context.getSystemService("uimode");
        UiModeManager uiModeManager = systemService instanceof UiModeManager ? (UiModeManager) systemService : null;
        Integer modeType = uiModeManager != null ? Integer.valueOf(uiModeManager.getCurrentModeType()) : null;
        // A missing service, or one of another type, gives a null mode type and falls through to
        // the leanback feature check instead of failing.
        if (modeType == null || modeType.intValue() != 4) {
            return context.getPackageManager().hasSystemFeature("android.software.leanback");
        }
        return true;
    }
}
