/*
 * Holds one mutable resource ID literal, named after its hex value.
 */
package app.resources;

public abstract class PluralsResIds {

    public static int res7f100003 = 2131755011;
}
