/*
 * Holds two dimension resource IDs, each field named by its hex value.
 */
package app.resources;

public abstract class DimenResIds {

    public static int res7f060019 = 2131099673;
    public static int res7f0602ce = 2131100366;
}
