/*
 * Exposes string IDs as one raw literal plus final constants read from R, which follow the current
 * build.
 */
package app.resources;

import com.obmeno.tv.R;

public abstract class StringResIds {

    /**
     * Not final, so it can be reassigned. 0x7f110000 = 2131820544.
     */
    public static int res7f110000 = 2131820544;

    // The names callers use, pointing at the app's R.
    public static final int favoritesLabel = R.string.favoritesLabel;
    public static final int fullscreenToggleDescription = R.string.fullscreenToggleDescription;
    public static final int pin_confirm = R.string.pin_confirm;
    public static final int pin_current = R.string.pin_current;
    public static final int pin_mismatch = R.string.pin_mismatch;
    public static final int pin_new = R.string.pin_new;
    public static final int pin_saved = R.string.pin_saved;
    public static final int pin_wrong = R.string.pin_wrong;
    public static final int searchLabel = R.string.searchLabel;
}
