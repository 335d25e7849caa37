/*
 * Image policy that is switched on by a feature flag and classifies a requested size by its width
 * and height.
 */
package app.image;

import kotlin.jvm.internal.DefaultConstructorMarker;

final class SizeLimitPolicy implements ImagePolicy {

    public static final Companion companion = new Companion(null);

    public SizeLimitPolicy(Logger logger) {
    }

    @Override
    public boolean isEnabled() {
        // Delegates to the shared feature flags, passing a null argument.
        return FeatureFlags.instance.isEnabled(null);
    }

    // Both dimensions must exceed 100 pixels; a dimension that is not in pixels counts as unbounded.
    @Override
    public boolean isOversized(U1.i_2 size) {
        int width;
        U1.c_2 sizeWidth = size.b();
        if (sizeWidth instanceof U1.c_2.a_2) {
            width = ((U1.c_2.a_2) sizeWidth).a;
        } else {
            width = Integer.MAX_VALUE;
        }
        // Height is read only once the width already exceeds 100, so a narrow size never inspects
        // it.
        if (width > 100) {
            U1.c_2 sizeHeight = size.a();
            // Example: width 200 with height 50 gives false; width 200 with a non-pixel height
            // counts as Integer.MAX_VALUE and gives true.
            if ((sizeHeight instanceof U1.c_2.a_2 ? ((U1.c_2.a_2) sizeHeight).a : Integer.MAX_VALUE) > 100) {
                return true;
            }
        }
        return false;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
