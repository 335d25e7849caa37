package shape;

import androidx.annotation.NonNull;

/**
 * Interface, which should be implemented if the view support {@code ShapeAppearanceModel}
 */
public interface ShapeAppearanceAware {

  /**
   * Implementations receive the whole shape model at once, and null is not accepted.
   */
  void setShapeAppearanceModel(@NonNull ShapeAppearanceModel shapeAppearanceModel);
}
