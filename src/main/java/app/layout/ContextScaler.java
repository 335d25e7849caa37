/*
 * Rescales a context to a fixed logical width by deriving density from the pixel width. The input
 * context comes back unchanged unless DeviceUtils reports a television or a touch device that
 * qualifies for landscape.
 */
package app.layout;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public final class ContextScaler {

   public static final ContextScaler INSTANCE = new ContextScaler();

   private ContextScaler() {}

   // Returns a context whose logical width is 1280dp, for TVs and for touch devices in (or forced to) landscape
   public final Context scaleContext(Context ctx, boolean forceLandscape) {
      Intrinsics.checkNotNullParameter(ctx, "context");
      Configuration current = ctx.getResources().getConfiguration();
      boolean isPhoneLandscape = current.orientation == 2;
      DeviceUtils devices = DeviceUtils.instance;
      // A touch device qualifies only when it is already landscape (orientation 2) or when the
      // caller forces landscape.
      boolean isTouch = devices.isTouchscreenDevice(ctx) && (isPhoneLandscape || forceLandscape);

      if (!devices.isTelevision(ctx) && !isTouch) {
         return ctx;
      }

      DisplayMetrics rawDm = ctx.getResources().getDisplayMetrics();
      int physicalWidth = Math.max(rawDm.widthPixels, rawDm.heightPixels);
      int physicalHeight = Math.min(rawDm.widthPixels, rawDm.heightPixels);

      // Example: forcing landscape on a 1080x2400 portrait screen uses width 2400 and height 1080.
      // That gives ratio 1.875, densityDpi 300 and a screen of 1280dp by 576dp.
      boolean rotate = forceLandscape && !isPhoneLandscape;
      float width = (float)(rotate ? physicalWidth : rawDm.widthPixels);
      int height = rotate ? physicalHeight : rawDm.heightPixels;
      float ratio = width / 1280.0F;

      Configuration base = new Configuration(ctx.getResources().getConfiguration());
      base.densityDpi = (int)(DisplayMetrics.DENSITY_DEFAULT * ratio);
      base.screenWidthDp = (int)(width / ratio);
      base.screenHeightDp = (int)((float)height / ratio);
      if (rotate) {
         base.orientation = Configuration.ORIENTATION_LANDSCAPE;
      }

      Context scaled = ctx.createConfigurationContext(base);
      // Making scaledDensity equal to density makes sp match dp, so text ignores the user's font
      // scale.
      scaled.getResources().getDisplayMetrics().scaledDensity = scaled.getResources().getDisplayMetrics().density;
      Intrinsics.checkNotNull(scaled);
      return scaled;
   }
}
