/*
 * Extends c_2 with getDrawable, which CrossfadeTransition reads before building its M1.b_2.
 */
package transition;

import V1.c_2;

import android.graphics.drawable.Drawable;

public interface Target extends c_2 {
    Drawable getDrawable();
}
