package shape;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import res.Styleable;

/**
 * A representation of the shape of an object. Defines the size of the corners and edges of the
 * object, which should be drawn. The default state is a rectangle with sharp corners.
 */
public class ShapeAppearanceModel {

  /** Define each corner as a circle portion. */
  public static final CornerSize CORNER_SIZE_HALF = new RelativeCornerSize(0.5f);

  /**
   * The builder constructors copy these references, so a model and a builder made from it share
   * the same treatment and size objects.
   */
  CornerTreatment topLeftCorner;
  CornerTreatment topRightCorner;
  CornerTreatment bottomRightCorner;
  CornerTreatment bottomLeftCorner;
  EdgeTreatment leftEdge;
  EdgeTreatment topEdge;
  EdgeTreatment rightEdge;
  EdgeTreatment bottomEdge;
  CornerSize topLeftCornerSize;
  CornerSize topRightCornerSize;
  CornerSize bottomLeftCornerSize;
  CornerSize bottomRightCornerSize;

  /**
   * The default is a sharp rectangle. Treatments are rounded, but every corner size is an absolute
   * 0 and all edges are plain EdgeTreatment instances.
   */
  public ShapeAppearanceModel() {
    topLeftCorner = ShapeUtils.createDefaultCornerTreatment();
    topRightCorner = ShapeUtils.createDefaultCornerTreatment();
    bottomRightCorner = ShapeUtils.createDefaultCornerTreatment();
    bottomLeftCorner = ShapeUtils.createDefaultCornerTreatment();
    topLeftCornerSize = new AbsoluteCornerSize(0);
    topRightCornerSize = new AbsoluteCornerSize(0);
    bottomRightCornerSize = new AbsoluteCornerSize(0);
    bottomLeftCornerSize = new AbsoluteCornerSize(0);
    topEdge = ShapeUtils.createDefaultEdgeTreatment();
    rightEdge = ShapeUtils.createDefaultEdgeTreatment();
    bottomEdge = ShapeUtils.createDefaultEdgeTreatment();
    leftEdge = ShapeUtils.createDefaultEdgeTreatment();
  }

  /** Creates a new {@link ShapeAppearanceBuilder} instance. */
  @NonNull
  public static ShapeAppearanceBuilder builder() {
    return new ShapeAppearanceBuilder();
  }

  @NonNull
  public static ShapeAppearanceBuilder builder(
      @NonNull Context context, @StyleRes int shapeAppearanceResId, int shapeCornersResId) {
    // Passes 0 as the default corner size, so size attributes the styles leave unset give sharp
    // corners.
    return builder(context, shapeAppearanceResId, shapeCornersResId, 0);
  }

  /**
   * Creates a new {@link ShapeAppearanceBuilder} instance with a default shape
   * appearance, set in a resource, which should support theming.
   */
  @NonNull
  private static ShapeAppearanceBuilder builder(
      @NonNull Context context,
      @StyleRes int shapeAppearanceResId,
      int shapeCornersResId,
      int defaultCornerSize) {
    return builder(
        context, shapeAppearanceResId, shapeCornersResId, new AbsoluteCornerSize(defaultCornerSize));
  }

  @NonNull
  private static ShapeAppearanceBuilder builder(
      @NonNull Context context,
      @StyleRes int shapeAppearanceResId,
      int shapeCornersResId,
      @NonNull CornerSize defaultCornerSize) {
    // The overlay style is layered on top of the appearance style, so any attribute it sets takes
    // precedence. An overlay id of 0 adds no layer.
    ContextThemeWrapper contextWrapper = new ContextThemeWrapper(context, shapeAppearanceResId);

    if (shapeCornersResId != 0) {
      contextWrapper = new ContextThemeWrapper(contextWrapper, shapeCornersResId);
    }

    TypedArray a = contextWrapper.obtainStyledAttributes(Styleable.ShapeAppearance);

    try {
      // Family and size fall back in two steps: the per-corner attribute, then the shared one,
      // then the default. Example: cornerSize 8dp with cornerSizeTopLeft 50% gives a relative 0.5
      // top-left and 8dp in pixels at the other three corners.
      int cornerFamily = a.getInt(Styleable.ShapeAppearance_cornerFamily, 0);
      int cornerFamilyTopLeft = a.getInt(Styleable.ShapeAppearance_cornerFamilyTopLeft, cornerFamily);
      int cornerFamilyTopRight = a.getInt(Styleable.ShapeAppearance_cornerFamilyTopRight, cornerFamily);
      int cornerFamilyBottomRight = a.getInt(Styleable.ShapeAppearance_cornerFamilyBottomRight, cornerFamily);
      int cornerFamilyBottomLeft = a.getInt(Styleable.ShapeAppearance_cornerFamilyBottomLeft, cornerFamily);
      CornerSize cornerSize = readCornerSize(a, Styleable.ShapeAppearance_cornerSize, defaultCornerSize);
      CornerSize cornerSizeTopLeft = readCornerSize(a, Styleable.ShapeAppearance_cornerSizeTopLeft, cornerSize);
      CornerSize cornerSizeTopRight = readCornerSize(a, Styleable.ShapeAppearance_cornerSizeTopRight, cornerSize);
      CornerSize cornerSizeBottomRight = readCornerSize(a, Styleable.ShapeAppearance_cornerSizeBottomRight, cornerSize);
      CornerSize cornerSizeBottomLeft = readCornerSize(a, Styleable.ShapeAppearance_cornerSizeBottomLeft, cornerSize);
      // Each setCorner call applies the treatment before the size, so the size read here replaces
      // any size the treatment carries.
      return new ShapeAppearanceBuilder()
          .setTopLeftCorner(cornerFamilyTopLeft, cornerSizeTopLeft)
          .setTopRightCorner(cornerFamilyTopRight, cornerSizeTopRight)
          .setBottomRightCorner(cornerFamilyBottomRight, cornerSizeBottomRight)
          .setBottomLeftCorner(cornerFamilyBottomLeft, cornerSizeBottomLeft);
    } finally {
      // Recycled in finally so the array is returned even if reading an attribute throws.
      a.recycle();
    }
  }

  /**
   * Creates a new instance of {@link ShapeAppearanceBuilder} with a default
   * shape appearance and shape corners, set as theme attributes.
   */
  @NonNull
  public static ShapeAppearanceBuilder builder(@NonNull Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    return builder(context, attrs, defStyleAttr, defStyleRes, 0);
  }

  /**
   * Creates a new instance of {@link ShapeAppearanceBuilder} with a default
   * shape appearance and shape corners, set as a theme attributes.
   */
  @NonNull
  public static ShapeAppearanceBuilder builder(
          @NonNull Context context,
          AttributeSet attrs,
          int defStyleAttr,
          int defStyleRes,
          int defaultCornerSize) {
    return builder(
            context, attrs, defStyleAttr, defStyleRes, new AbsoluteCornerSize(defaultCornerSize));
  }

  /**
   * Creates a new instance of {@link ShapeAppearanceBuilder} with a default
   * shape appearance and shape corners, set as theme attributes.
   */
  @NonNull
  public static ShapeAppearanceBuilder builder(
          @NonNull Context context,
          @Nullable AttributeSet attrs,
          @AttrRes int defStyleAttr,
      @StyleRes int defStyleRes,
      @NonNull CornerSize defaultCornerSize) {
    // Only the two style references are read here. The corner attributes themselves come from
    // those styles in the delegate.
    TypedArray a = context.obtainStyledAttributes(attrs, Styleable.MaterialShape, defStyleAttr, defStyleRes);

    // 0 stands for an unset attribute, and an unset overlay skips that layer.
    int shapeAppearanceResId = a.getResourceId(Styleable.MaterialShape_shapeAppearance, 0);
    int shapeAppearanceOverlayResId = a.getResourceId(Styleable.MaterialShape_shapeAppearanceOverlay, 0);

    // Recycled before delegating, since both ids are already held in locals.
    a.recycle();

    return builder(
        context, shapeAppearanceResId, shapeAppearanceOverlayResId, defaultCornerSize);
  }

  /**
   * Returns defaultValue when the attribute is absent or is neither a dimension nor a fraction.
   */
  private static CornerSize readCornerSize(
          TypedArray a, int index, CornerSize defaultValue) {
    TypedValue value = a.peekValue(index);
    if (value == null) {
      return defaultValue;
    }
    if (value.type == TypedValue.TYPE_DIMENSION) {
      // Dimensions are converted to whole pixels with the current display metrics, e.g. 8dp at
      // density 2 gives 16.
      return new AbsoluteCornerSize(
          TypedValue.complexToDimensionPixelSize(value.data, a.getResources().getDisplayMetrics()));
    } else if (value.type == TypedValue.TYPE_FRACTION) {
      // Fractions are read against a base of 1, so "50%" becomes a relative size of 0.5.
      return new RelativeCornerSize(value.getFraction(1.0f, 1.0f));
    } else {
      return defaultValue;
    }
  }

  /** Returns the {@link EdgeTreatment} of the bottom edge. */
  public EdgeTreatment getBottomEdge() {
    return bottomEdge;
  }

  /** Returns the {@link CornerTreatment} for the bottom left corner. */
  @NonNull
  public CornerTreatment getBottomLeftCorner() {
    return bottomLeftCorner;
  }

  /** Returns the {@link CornerSize} for the bottom left corner. */
  @NonNull
  public CornerSize getBottomLeftCornerSize() {
    return bottomLeftCornerSize;
  }

  /** Returns the {@link CornerTreatment} for the bottom right corner. */
  @NonNull
  public CornerTreatment getBottomRightCorner() {
    return bottomRightCorner;
  }

  /** Returns the {@link CornerSize} for the bottom right corner. */
  @NonNull
  public CornerSize getBottomRightCornerSize() {
    return bottomRightCornerSize;
  }

  /** Returns the {@link EdgeTreatment} of the left edge. */
  public EdgeTreatment getLeftEdge() {
    return leftEdge;
  }

  /** Returns the {@link EdgeTreatment} of the right edge. */
  public EdgeTreatment getRightEdge() {
    return rightEdge;
  }

  /** Returns the {@link EdgeTreatment} of the top edge. */
  public EdgeTreatment getTopEdge() {
    return topEdge;
  }

  /** Returns the {@link CornerTreatment} for the top left corner. */
  @NonNull
  public CornerTreatment getTopLeftCorner() {
    return topLeftCorner;
  }

  /** Returns the {@link CornerSize} for the top left corner. */
  @NonNull
  public CornerSize getTopLeftCornerSize() {
    return topLeftCornerSize;
  }

  /** Returns the {@link CornerTreatment} for the top right corner. */
  @NonNull
  public CornerTreatment getTopRightCorner() {
    return topRightCorner;
  }

  /** Returns the {@link CornerSize} for the top right corner. */
  @NonNull
  public CornerSize getTopRightCornerSize() {
    return topRightCornerSize;
  }

  /** Return {@code true} if all 4 corners of the shape are rounded, hence it's a round rect. */
  public boolean isRoundRect(@NonNull RectF bounds) {
    // Edges must be exactly EdgeTreatment, not a subclass, for the shape to count as a round rect.
    boolean hasCorners = leftEdge.getClass().equals(EdgeTreatment.class) && rightEdge.getClass().equals(EdgeTreatment.class) && topEdge.getClass().equals(EdgeTreatment.class) && bottomEdge.getClass().equals(EdgeTreatment.class);
    // Sizes are resolved against bounds and compared with exact float equality. Relative and
    // absolute sizes that resolve to the same value therefore still match.
    float topLeftCornerSize = this.topLeftCornerSize.getCornerSize(bounds);
    boolean hasEqualCornerSizes =
        topRightCornerSize.getCornerSize(bounds) == topLeftCornerSize
            && bottomLeftCornerSize.getCornerSize(bounds) == topLeftCornerSize
            && bottomRightCornerSize.getCornerSize(bounds) == topLeftCornerSize;
    // Any cut or other non-rounded treatment rules out a round rect, even when all sizes are
    // equal.
    boolean hasEqualCornerTreatments =
        (topRightCorner instanceof RoundedCornerTreatment)
            && (topLeftCorner instanceof RoundedCornerTreatment)
            && (bottomRightCorner instanceof RoundedCornerTreatment)
            && (bottomLeftCorner instanceof RoundedCornerTreatment);
    return hasCorners && hasEqualCornerSizes && hasEqualCornerTreatments;
  }

  /** Returns a new {@link ShapeAppearanceBuilder} with the properties of this model. */
  @NonNull
  public ShapeAppearanceBuilder toBuilder() {
    return new ShapeAppearanceBuilder(this);
  }

  @NonNull
  public ShapeAppearanceModel withUniformCornerSize(float cornerSize) {
    // Replaces every corner size with an absolute size, keeping treatments and edges.
    return toBuilder().setAllCornerSizes(cornerSize).build();
  }

  @NonNull
  public ShapeAppearanceModel withCornerSize(@NonNull CornerSize cornerSize) {
    // The same CornerSize object is shared by all four corners.
    return toBuilder().setAllCornerSizesFromObject(cornerSize).build();
  }

  @NonNull
  public ShapeAppearanceModel transformCornerSizes(
      @NonNull CornerSizeTransform cornerSizeTransform) {
    // The transform is called once per corner. Treatments and edges carry over unchanged from this
    // model.
    return toBuilder()
        .setTopLeftCornerSizeObject(cornerSizeTransform.apply(getTopLeftCornerSize()))
        .setTopRightCornerSizeObject(cornerSizeTransform.apply(getTopRightCornerSize()))
        .setBottomLeftCornerSizeObject(cornerSizeTransform.apply(getBottomLeftCornerSize()))
        .setBottomRightCornerSizeObject(cornerSizeTransform.apply(getBottomRightCornerSize()))
        .build();
  }

  /**
   * A builder class for {@link ShapeAppearanceModel} which provides a set of methods to customize
   * various aspects of a shape.
   */
  public static final class ShapeAppearanceBuilder {

    /**
     * Builder defaults match the model's no-argument constructor: rounded treatments, absolute 0
     * sizes and plain edges.
     */
    @NonNull
    private CornerTreatment topLeftCorner = ShapeUtils.createDefaultCornerTreatment();
    @NonNull
    private CornerTreatment topRightCorner = ShapeUtils.createDefaultCornerTreatment();
    @NonNull
    private CornerTreatment bottomRightCorner = ShapeUtils.createDefaultCornerTreatment();
    @NonNull
    private CornerTreatment bottomLeftCorner = ShapeUtils.createDefaultCornerTreatment();

    @NonNull
    private CornerSize topLeftCornerSize = new AbsoluteCornerSize(0);
    @NonNull
    private CornerSize topRightCornerSize = new AbsoluteCornerSize(0);
    @NonNull
    private CornerSize bottomRightCornerSize = new AbsoluteCornerSize(0);
    @NonNull
    private CornerSize bottomLeftCornerSize = new AbsoluteCornerSize(0);
    @NonNull
    private EdgeTreatment topEdge = ShapeUtils.createDefaultEdgeTreatment();
    @NonNull
    private EdgeTreatment rightEdge = ShapeUtils.createDefaultEdgeTreatment();
    @NonNull
    private EdgeTreatment bottomEdge = ShapeUtils.createDefaultEdgeTreatment();
    @NonNull
    private EdgeTreatment leftEdge = ShapeUtils.createDefaultEdgeTreatment();

    public ShapeAppearanceBuilder() {}

    public ShapeAppearanceBuilder(@NonNull ShapeAppearanceModel source) {
      topLeftCorner = source.topLeftCorner;
      topRightCorner = source.topRightCorner;
      bottomRightCorner = source.bottomRightCorner;
      bottomLeftCorner = source.bottomLeftCorner;
      topLeftCornerSize = source.topLeftCornerSize;
      topRightCornerSize = source.topRightCornerSize;
      bottomRightCornerSize = source.bottomRightCornerSize;
      bottomLeftCornerSize = source.bottomLeftCornerSize;
      topEdge = source.topEdge;
      rightEdge = source.rightEdge;
      bottomEdge = source.bottomEdge;
      leftEdge = source.leftEdge;
    }

    /**
     * Returns -1 as a marker for treatments whose size cannot be read here. Callers then leave the
     * corner size untouched.
     */
    private static float getTreatmentSize(CornerTreatment treatment) {
      if (treatment instanceof RoundedCornerTreatment) {
        return ((RoundedCornerTreatment) treatment).size;
      } else if (treatment instanceof CutCornerTreatment) {
        return ((CutCornerTreatment) treatment).size;
      }
      return -1;
    }

    /**
     * Sets the {@link CornerSize} for the top left corner. Treatment for this corner should be set
     * using {@link #setTopLeftCorner(int, CornerSize)}.
     */
    @NonNull
    public ShapeAppearanceBuilder setTopLeftCornerSize(float cornerSize) {
      topLeftCornerSize = new AbsoluteCornerSize(cornerSize);
      return this;
    }

    /**
     * Sets the {@link CornerSize} for the top left corner. Treatment for this corner should be set
     * using {@link #setTopLeftCorner(int, CornerSize)}.
     */
    @NonNull
    public ShapeAppearanceBuilder setTopLeftCornerSizeObject(@NonNull CornerSize cornerSize) {
      topLeftCornerSize = cornerSize;
      return this;
    }

    /**
     * Sets the {@link CornerTreatment} and {@link CornerSize} for the top right corner. Convenience
     * method for working with corner builders.
     */
    @NonNull
    public ShapeAppearanceBuilder setTopRightCorner(
        int cornerFamily, @NonNull CornerSize cornerSize) {
      // Treatment first, size second. Setting the treatment may overwrite the size with the
      // treatment's own, and the explicit size then wins.
      return setTopRightCornerTreatment(ShapeUtils.createCornerTreatment(cornerFamily))
          .setTopRightCornerSizeObject(cornerSize);
    }

    /** Sets the {@link CornerTreatment} for the top right corner. */
    @NonNull
    public ShapeAppearanceBuilder setTopRightCornerTreatment(
        @NonNull CornerTreatment topRightCorner) {
      this.topRightCorner = topRightCorner;
      // A rounded or cut treatment brings its own size, which replaces the current corner size as
      // an absolute value.
      float size = getTreatmentSize(topRightCorner);
      if (size != -1) {
        setTopRightCornerSize(size);
      }
      return this;
    }

    /**
     * Sets the {@link CornerSize} for the top right corner. Treatment for this corner should be set
     * using {@link #setTopRightCorner(int, CornerSize)}.
     */
    @NonNull
    public ShapeAppearanceBuilder setTopRightCornerSize(float cornerSize) {
      topRightCornerSize = new AbsoluteCornerSize(cornerSize);
      return this;
    }

    /**
     * Sets the {@link CornerSize} for the top right corner. Treatment for this corner should be set
     * using {@link #setTopRightCorner(int, CornerSize)}.
     */
    @NonNull
    public ShapeAppearanceBuilder setTopRightCornerSizeObject(@NonNull CornerSize cornerSize) {
      topRightCornerSize = cornerSize;
      return this;
    }

    @NonNull
    public ShapeAppearanceModel build() {
      // The model copies the builder's references, so later setter calls on this builder do not
      // alter models already built.
      return new ShapeAppearanceModel(this);
    }

    /** Sets the {@link CornerSize} for all corners. */
    @NonNull
    public ShapeAppearanceBuilder setAllCornerSizes(float cornerSize) {
      // Each corner gets its own new AbsoluteCornerSize, and treatments are not touched.
      return setTopLeftCornerSize(cornerSize)
          .setTopRightCornerSize(cornerSize)
          .setBottomRightCornerSize(cornerSize)
          .setBottomLeftCornerSize(cornerSize);
    }

    /** Sets the {@link CornerSize} for all corners. */
    @NonNull
    public ShapeAppearanceBuilder setAllCornerSizesFromObject(@NonNull CornerSize cornerSize) {
      return setTopLeftCornerSizeObject(cornerSize)
          .setTopRightCornerSizeObject(cornerSize)
          .setBottomRightCornerSizeObject(cornerSize)
          .setBottomLeftCornerSizeObject(cornerSize);
    }

    /**
     * Sets the {@link CornerTreatment} and {@link CornerSize} for the bottom left corner.
     * Convenience method for working with corner builders.
     */
    @NonNull
    public ShapeAppearanceBuilder setBottomLeftCorner(
        int cornerFamily, @NonNull CornerSize cornerSize) {
      return setBottomLeftCornerTreatment(ShapeUtils.createCornerTreatment(cornerFamily))
          .setBottomLeftCornerSizeObject(cornerSize);
    }

    /** Sets the {@link CornerTreatment} for the bottom left corner. */
    @NonNull
    public ShapeAppearanceBuilder setBottomLeftCornerTreatment(
        @NonNull CornerTreatment bottomLeftCorner) {
      this.bottomLeftCorner = bottomLeftCorner;
      float size = getTreatmentSize(bottomLeftCorner);
      if (size != -1) {
        setBottomLeftCornerSize(size);
      }
      return this;
    }

    /**
     * Sets the {@link CornerSize} for the bottom left corner. Treatment for this corner should be
     * set using {@link #setBottomLeftCorner(int, CornerSize)}.
     */
    @NonNull
    public ShapeAppearanceBuilder setBottomLeftCornerSize(float cornerSize) {
      bottomLeftCornerSize = new AbsoluteCornerSize(cornerSize);
      return this;
    }

    /**
     * Sets the {@link CornerSize} for the bottom left corner. Treatment for this corner should be
     * set using {@link #setBottomLeftCorner(int, CornerSize)}.
     */
    @NonNull
    public ShapeAppearanceBuilder setBottomLeftCornerSizeObject(@NonNull CornerSize cornerSize) {
      bottomLeftCornerSize = cornerSize;
      return this;
    }

    /**
     * Sets the {@link CornerTreatment} and {@link CornerSize} for the bottom right corner.
     * Convenience method for working with corner builders.
     */
    @NonNull
    public ShapeAppearanceBuilder setBottomRightCorner(
        int cornerFamily, @NonNull CornerSize cornerSize) {
      return setBottomRightCornerTreatment(ShapeUtils.createCornerTreatment(cornerFamily))
          .setBottomRightCornerSizeObject(cornerSize);
    }

    /** Sets the {@link CornerTreatment} for the bottom right corner. */
    @NonNull
    public ShapeAppearanceBuilder setBottomRightCornerTreatment(
        @NonNull CornerTreatment bottomRightCorner) {
      this.bottomRightCorner = bottomRightCorner;
      float size = getTreatmentSize(bottomRightCorner);
      if (size != -1) {
        setBottomRightCornerSize(size);
      }
      return this;
    }

    /**
     * Sets the {@link CornerSize} for the bottom right corner. Treatment for this corner should be
     * set using {@link #setBottomRightCorner(int, CornerSize)}.
     */
    @NonNull
    public ShapeAppearanceBuilder setBottomRightCornerSize(float cornerSize) {
      bottomRightCornerSize = new AbsoluteCornerSize(cornerSize);
      return this;
    }

    /**
     * Sets the {@link CornerSize} for the bottom right corner. Treatment for this corner should be
     * set using {@link #setBottomRightCorner(int, CornerSize)}.
     */
    @NonNull
    public ShapeAppearanceBuilder setBottomRightCornerSizeObject(@NonNull CornerSize cornerSize) {
      bottomRightCornerSize = cornerSize;
      return this;
    }

    /**
     * Sets the {@link CornerTreatment} and {@link CornerSize} for the top left corner. Convenience
     * method for working with corner builders.
     */
    @NonNull
    public ShapeAppearanceBuilder setTopLeftCorner(
        int cornerFamily, @NonNull CornerSize cornerSize) {
      // Same order as the other corners: the given size overrides any size from the treatment.
      return setTopLeftCornerTreatment(ShapeUtils.createCornerTreatment(cornerFamily))
          .setTopLeftCornerSizeObject(cornerSize);
    }

    /** Sets the {@link CornerTreatment} for the top left corner. */
    @NonNull
    public ShapeAppearanceBuilder setTopLeftCornerTreatment(
        @NonNull CornerTreatment topLeftCorner) {
      this.topLeftCorner = topLeftCorner;
      float size = getTreatmentSize(topLeftCorner);
      if (size != -1) {
        setTopLeftCornerSize(size);
      }
      return this;
    }
  }

  /**
   * Provides a re-mapped instance of a {@link CornerSize} for a given {@link CornerSize}. Used for
   * replacing corner sizes with others during {@link #transformCornerSizes(CornerSizeTransform)}. It
   * allows for developers to do things like convert one type of corner size to another (for
   * example Relative -> Absolute) or modify the size itself.
   */
  public interface CornerSizeTransform {

    @NonNull
    CornerSize apply(@NonNull CornerSize cornerSize);
  }

  /**
   * Only reachable through build(). It copies the builder's current references field by field.
   */
  private ShapeAppearanceModel(@NonNull ShapeAppearanceBuilder builder) {
    topLeftCorner = builder.topLeftCorner;
    topRightCorner = builder.topRightCorner;
    bottomRightCorner = builder.bottomRightCorner;
    bottomLeftCorner = builder.bottomLeftCorner;
    topLeftCornerSize = builder.topLeftCornerSize;
    topRightCornerSize = builder.topRightCornerSize;
    bottomRightCornerSize = builder.bottomRightCornerSize;
    bottomLeftCornerSize = builder.bottomLeftCornerSize;
    topEdge = builder.topEdge;
    rightEdge = builder.rightEdge;
    bottomEdge = builder.bottomEdge;
    leftEdge = builder.leftEdge;
  }
}
