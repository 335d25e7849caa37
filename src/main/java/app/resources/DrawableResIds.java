/*
 * Supplies drawable resource IDs to the app through static fields only. Raw ID literals come
 * first, each named after its hex value and fixed at whatever number is written. Final constants
 * copied from R follow them, and these track the IDs the build assigns. Callers pick the named
 * constants, such as the logo keys, tab icons, placeholder and PIN dots, and hand them to a
 * drawable lookup.
 */
package app.resources;

import com.obmeno.tv.R;

public abstract class DrawableResIds {

    /**
     * The name matches the value: 0x7f080163 = 2130706432 + 524643 = 2131231075. Entries 0x163 to
     * 0x16a are consecutive, 2131231075 to 2131231082. After that the list jumps to 0x172, then
     * back down to 0x7a, so it is not in numeric order.
     */
    public static int res7f080163 = 2131231075;
    public static int res7f080164 = 2131231076;
    public static int res7f080165 = 2131231077;
    public static int res7f080166 = 2131231078;
    public static int res7f080167 = 2131231079;
    public static int res7f080168 = 2131231080;
    public static int res7f080169 = 2131231081;
    public static int res7f08016a = 2131231082;
    public static int res7f080172 = 2131231090;
    public static int res7f08007a = 2131230842;
    public static int res7f08007e = 2131230846;
    public static int res7f080086 = 2131230854;
    public static int res7f08008a = 2131230858;
    public static int res7f08008b = 2131230859;
    public static int res7f080094 = 2131230868;
    public static int res7f0800ac = 2131230892;
    public static int res7f0800ad = 2131230893;
    public static int res7f0800b2 = 2131230898;
    public static int res7f0800b4 = 2131230900;
    public static int res7f0800c3 = 2131230915;
    public static int res7f0800d0 = 2131230928;
    public static int res7f0800d1 = 2131230929;
    public static int res7f0800d2 = 2131230930;
    public static int res7f080134 = 2131231028;
    public static int res7f080142 = 2131231042;
    public static int res7f080151 = 2131231057;
    public static int res7f080152 = 2131231058;
    public static int res7f080153 = 2131231059;
    public static int res7f080154 = 2131231060;
    public static int res7f080155 = 2131231061;
    public static int res7f080156 = 2131231062;
    public static int res7f08015b = 2131231067;
    public static int res7f080160 = 2131231072;
    public static int res7f080161 = 2131231073;
    public static int res7f080162 = 2131231074;

    // The names callers use, pointing at the app's R (aapt names drawable files in lower case).
    public static final int AMC = R.drawable.logo_amc;
    public static final int APPLE_TV = R.drawable.logo_apple_tv;
    public static final int BRASIL_PARALELO = R.drawable.logo_brasil_paralelo;
    public static final int DISNEY = R.drawable.logo_disney;
    public static final int GLOBOPLAY = R.drawable.logo_globoplay;
    public static final int HBO = R.drawable.logo_hbo;
    public static final int NETFLIX = R.drawable.logo_netflix;
    public static final int PARAMOUNT = R.drawable.logo_paramount;
    public static final int PRIME = R.drawable.logo_prime;
    public static final int ic_channel_placeholder = R.drawable.ic_channel_placeholder;
    public static final int iconTabFifth = R.drawable.icon_tab_fifth;
    public static final int iconTabFirst = R.drawable.icon_tab_first;
    public static final int iconTabFourth = R.drawable.icon_tab_fourth;
    public static final int iconTabSecond = R.drawable.icon_tab_second;
    public static final int iconTabSixth = R.drawable.icon_tab_sixth;
    public static final int iconTabThird = R.drawable.icon_tab_third;
    public static final int leagueItemBackground = R.drawable.league_item_background;
    public static final int pin_dot_empty = R.drawable.pin_dot_empty;
    public static final int pin_dot_filled = R.drawable.pin_dot_filled;
}
