/*
 * Static color helpers for Android views and themes. They resolve theme attributes to color ints
 * or ColorStateLists, scale and composite alpha, and test lightness. Every attribute lookup goes
 * through b_2 and then resolveTypedValue, which prefers a resource id over the inline data.
 */
package material.color;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import n2.b_2;

public abstract class MaterialColorUtils {

  /**
   * Scales the color's existing alpha instead of replacing it. For example, color alpha 128 and
   * alpha 128 gives 128*128/255 = 64.
   */
  public static int withAlpha(int color, int alpha) {
    return ColorUtils.setAlphaComponent(color, (alpha * Color.alpha(color)) / 255);
  }

  public static int getColorOrDefault(Context context, int attr, int defaultColor) {
    Integer colorInt = findColor(context, attr);
    // Falls back to defaultColor only when findColor returns null, which happens when the lookup
    // finds nothing.
    return colorInt != null ? colorInt : defaultColor;
  }

  public static int getColorByName(Context context, int themeAttributeId, String attributeName) {
    TypedValue colorValue = b_2.e(context, themeAttributeId, attributeName);
    return resolveTypedValue(context, colorValue);
  }

  public static int resolveColor(View view, int attr) {
    TypedValue attributeValue = b_2.f(view, attr);
    return resolveTypedValue(view.getContext(), attributeValue);
  }

  public static int getColorOrDefault(View view, int attr, int defaultColor) {
    return getColorOrDefault(view.getContext(), attr, defaultColor);
  }

  public static Integer findColor(Context context, int attr) {
    TypedValue typedValue = b_2.a(context, attr);
    // Returns null instead of throwing when the lookup yields no TypedValue.
    return typedValue != null ? resolveTypedValue(context, typedValue) : null;
  }

  public static ColorStateList getColorStateList(Context context, int attr) {
    TypedValue value = b_2.a(context, attr);
    if (value == null) {
      return null;
    } else if (value.resourceId != 0) {
      return ContextCompat.getColorStateList(context, value.resourceId);
    } else if (value.data != 0) {
      return ColorStateList.valueOf(value.data);
    }
    return null;
  }

  public static boolean isLightColor(int color) {
    // Fully transparent counts as not light regardless of luminance, and the luminance must be
    // strictly above 0.5.
    return color != Color.TRANSPARENT && ColorUtils.calculateLuminance(color) > 0.5;
  }

  private static int resolveTypedValue(Context context, TypedValue value) {
    // A nonzero resourceId means the attribute points at a color resource, so that resource is
    // resolved. Otherwise data already holds the color int.
    if (value.resourceId != 0) {
      return ContextCompat.getColor(context, value.resourceId);
    }
    return value.data;
  }

  public static int compositeColor(int foreground, int background) {
    // The argument named background is the first parameter to ColorUtils.compositeColors, so it is
    // drawn over the argument named foreground.
    return ColorUtils.compositeColors(background, foreground);
  }

  public static int blendColorsWithAlpha(
      int foreground,
      int background,
      float alpha
  ) {
    // Only the background's alpha is scaled. Alpha 255 with alpha 0.5 rounds 127.5 up to 128, and
    // compositeColor then draws that faded background over foreground.
    int alphaForeground = Math.round(Color.alpha(background) * alpha);

    return compositeColor(foreground,
        ColorUtils.setAlphaComponent(background, alphaForeground));
  }

  public static int blendViewColors(
      View view,
      int foreground,
      int background,
      float alpha
  ) {
    // Both attributes are resolved through the view's own context, so the view's theme decides the
    // colors.
    int foregroundColor = resolveColor(view, foreground);
    int backgroundColor = resolveColor(view, background);

    return blendColorsWithAlpha(foregroundColor, backgroundColor, alpha);
  }
}
