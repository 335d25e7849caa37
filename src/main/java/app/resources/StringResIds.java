package app.resources;

/**
 * Type byte 0x11 and a single entry.
 */
public abstract class StringResIds {

    /**
     * Entry index 0 is a valid id, so the value equals the type base 0x7f110000 = 2131820544.
     */
    public static int res7f110000 = 2131820544;
}
