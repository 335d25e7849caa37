/*
 * Creates the corner and edge treatments that ShapeAppearanceModel and its builder start from, and
 * applies elevation to views whose background is an ElevatedShapeDrawable. The two elevation
 * updaters do nothing when the background is of any other type. updateShapeElevation delegates to
 * applyElevationFromView, which sets the parent absolute elevation only when the drawable reports
 * that it can support elevation.
 */
package shape;

import android.graphics.drawable.Drawable;
import android.view.View;
import androidx.annotation.NonNull;

/**
 * Util class for Shape.
 */
public abstract class ShapeUtils {

  @NonNull
  static CornerTreatment createCornerTreatment(int cornerFamily) {
    // Family 0 gives a rounded treatment and family 1 a cut treatment. Any other value falls back
    // to the default, which is also rounded, so an unknown family renders as rounded.
    switch (cornerFamily) {
      case 0:
        return new RoundedCornerTreatment();
      case 1:
        return new CutCornerTreatment();
      default:
        return createDefaultCornerTreatment();
    }
  }

  @NonNull
  static CornerTreatment createDefaultCornerTreatment() {
    // Each call returns a new instance, so no two corners share one treatment object.
    return new RoundedCornerTreatment();
  }

  @NonNull
  static EdgeTreatment createDefaultEdgeTreatment() {
    return new EdgeTreatment();
  }

  public static void setShapeElevation(@NonNull View view, float elevation) {
    Drawable viewBackground = view.getBackground();
    // Only the background drawable is updated; the view's own elevation is not changed.
    if (viewBackground instanceof ElevatedShapeDrawable) {
      ((ElevatedShapeDrawable) viewBackground).setElevation(elevation);
    }
  }

  public static void updateShapeElevation(@NonNull View view) {
    Drawable viewBackground = view.getBackground();
    if (viewBackground instanceof ElevatedShapeDrawable) {
      applyElevationFromView(view, (ElevatedShapeDrawable) viewBackground);
    }
  }

  public static void applyElevationFromView(
      @NonNull View shapedView, @NonNull ElevatedShapeDrawable shapeDrawable) {
    // When the drawable reports no elevation support, its parent elevation is left unchanged.
    if (shapeDrawable.canSupportElevation()) {
      shapeDrawable.setParentAbsoluteElevation(
          com.google.android.material.internal.n.f(shapedView));
    }
  }
}
