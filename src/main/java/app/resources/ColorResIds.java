/*
 * Gives the rest of the app integer IDs for Android resources, almost all of them strings. The
 * class has two blocks of static fields and no methods, so callers just read a field and pass it
 * to a resource lookup. The first block holds raw numeric IDs whose names spell their own values
 * in hex. The second block holds final constants copied from the generated R class when this class
 * is initialised, so they follow whatever IDs the build assigns. The raw literals are fixed
 * numbers instead. They point at the intended entries only while the packaged resource table keeps
 * those same IDs.
 */
package app.resources;

import com.obmeno.tv.R;

/**
 * Declared abstract with only static members, so it can't be instantiated directly and acts purely
 * as a holder of IDs.
 */
public abstract class ColorResIds {

    /**
     * Android packs an ID as package byte, type byte and a 16-bit entry index, and the field name
     * is that packing written in hex. For example, 0x7f120098 is 0x7f000000 + 0x120098, which is
     * 2130706432 + 1179800 = 2131886232. These fields are not final, so any code can reassign
     * them, and they are not constant expressions, so they can't serve as switch case labels.
     */
    public static int res7f120098 = 2131886232;
    public static int res7f120176 = 2131886454;
    public static int res7f1201ee = 2131886574;
    /**
     * Entries are listed out of numeric order, as three interleaved ascending runs. For example,
     * 0x98, 0x99, 0x9a, 0x9b sit three lines apart, giving 2131886232, 2131886233, 2131886234,
     * 2131886235. Sorting or grouping them changes nothing at runtime.
     */
    public static int res7f120099 = 2131886233;
    public static int res7f120177 = 2131886455;
    public static int res7f1201ef = 2131886575;
    public static int res7f12009a = 2131886234;
    public static int res7f120178 = 2131886456;
    public static int res7f1201f0 = 2131886576;
    public static int res7f12009b = 2131886235;
    public static int res7f120179 = 2131886457;
    public static int res7f1201f1 = 2131886577;
    /**
     * The run jumps from entry 0x9b to 0xa1 (2131886235 to 2131886241), so the indices are not
     * contiguous. A value cannot be assumed to exist just because it falls between two listed
     * ones.
     */
    public static int res7f1200a1 = 2131886241;
    public static int res7f12017e = 2131886462;
    public static int res7f1201f2 = 2131886578;
    public static int res7f1200a2 = 2131886242;
    public static int res7f12017f = 2131886463;
    public static int res7f1201f3 = 2131886579;
    public static int res7f1200a3 = 2131886243;
    public static int res7f120180 = 2131886464;
    public static int res7f1201f4 = 2131886580;
    public static int res7f1200a4 = 2131886244;
    public static int res7f12018c = 2131886476;
    public static int res7f1201f5 = 2131886581;
    public static int res7f1200a5 = 2131886245;
    public static int res7f12018d = 2131886477;
    public static int res7f1201f7 = 2131886583;
    public static int res7f1200a6 = 2131886246;
    public static int res7f120192 = 2131886482;
    public static int res7f1201fa = 2131886586;
    public static int res7f1200a8 = 2131886248;
    public static int res7f120193 = 2131886483;
    public static int res7f1201fb = 2131886587;
    public static int res7f1200ac = 2131886252;
    public static int res7f120198 = 2131886488;
    public static int res7f1201fc = 2131886588;
    public static int res7f1200b1 = 2131886257;
    public static int res7f120199 = 2131886489;
    public static int res7f1201fd = 2131886589;
    public static int res7f1200b7 = 2131886263;
    public static int res7f12019c = 2131886492;
    public static int res7f120200 = 2131886592;
    public static int res7f1200b8 = 2131886264;
    public static int res7f12019d = 2131886493;
    public static int res7f120202 = 2131886594;
    public static int res7f1200b9 = 2131886265;
    public static int res7f12019e = 2131886494;
    public static int res7f12020a = 2131886602;
    public static int res7f1200ba = 2131886266;
    public static int res7f12019f = 2131886495;
    public static int res7f12020b = 2131886603;
    public static int res7f1200bb = 2131886267;
    public static int res7f1201a0 = 2131886496;
    public static int res7f12020e = 2131886606;
    public static int res7f1200c4 = 2131886276;
    public static int res7f1201a2 = 2131886498;
    public static int res7f12020f = 2131886607;
    public static int res7f1200c5 = 2131886277;
    public static int res7f1201a3 = 2131886499;
    /**
     * From here the pattern briefly drops to pairs, because the third run (0x1ee upward) has
     * ended. For example, 0xcc (2131886284) is followed by 0x1a4 (2131886500).
     */
    public static int res7f1200cc = 2131886284;
    public static int res7f1201a4 = 2131886500;
    public static int res7f1200cd = 2131886285;
    public static int res7f1201a5 = 2131886501;
    public static int res7f1200ce = 2131886286;
    public static int res7f1201a6 = 2131886502;
    public static int res7f1200d2 = 2131886290;
    public static int res7f1201a8 = 2131886504;
    public static int res7f1200d3 = 2131886291;
    public static int res7f1201a9 = 2131886505;
    public static int res7f120147 = 2131886407;
    public static int res7f1201ab = 2131886507;
    /**
     * The lowest run restarts here at entry 0x1d (2131886109) and climbs through 0x4c to 0x97. It
     * interleaves again with runs starting at 0x147 and 0x1ab, so any single value has to be found
     * by searching the whole block.
     */
    public static int res7f12001d = 2131886109;
    public static int res7f12014a = 2131886410;
    public static int res7f1201ad = 2131886509;
    public static int res7f12001e = 2131886110;
    public static int res7f12014b = 2131886411;
    public static int res7f1201ae = 2131886510;
    public static int res7f12001f = 2131886111;
    public static int res7f12014c = 2131886412;
    public static int res7f1201af = 2131886511;
    public static int res7f120020 = 2131886112;
    public static int res7f12014d = 2131886413;
    public static int res7f1201b0 = 2131886512;
    public static int res7f120021 = 2131886113;
    public static int res7f120150 = 2131886416;
    public static int res7f1201b4 = 2131886516;
    public static int res7f120026 = 2131886118;
    public static int res7f120151 = 2131886417;
    public static int res7f1201b5 = 2131886517;
    public static int res7f12003f = 2131886143;
    public static int res7f120152 = 2131886418;
    public static int res7f1201b9 = 2131886521;
    public static int res7f120040 = 2131886144;
    public static int res7f120153 = 2131886419;
    public static int res7f1201ba = 2131886522;
    public static int res7f120041 = 2131886145;
    public static int res7f120154 = 2131886420;
    public static int res7f1201c0 = 2131886528;
    public static int res7f120042 = 2131886146;
    public static int res7f12015a = 2131886426;
    public static int res7f1201c1 = 2131886529;
    public static int res7f120046 = 2131886150;
    public static int res7f120161 = 2131886433;
    public static int res7f1201c9 = 2131886537;
    public static int res7f120047 = 2131886151;
    public static int res7f120164 = 2131886436;
    public static int res7f1201ca = 2131886538;
    public static int res7f120048 = 2131886152;
    public static int res7f120166 = 2131886438;
    public static int res7f1201cf = 2131886543;
    public static int res7f120049 = 2131886153;
    public static int res7f120167 = 2131886439;
    public static int res7f1201dd = 2131886557;
    public static int res7f12004a = 2131886154;
    public static int res7f120168 = 2131886440;
    public static int res7f1201df = 2131886559;
    public static int res7f12004b = 2131886155;
    public static int res7f120169 = 2131886441;
    public static int res7f1201e0 = 2131886560;
    public static int res7f12004c = 2131886156;
    public static int res7f12016a = 2131886442;
    public static int res7f1201e1 = 2131886561;
    public static int res7f12004f = 2131886159;
    public static int res7f12016b = 2131886443;
    public static int res7f1201e2 = 2131886562;
    public static int res7f120050 = 2131886160;
    public static int res7f12016c = 2131886444;
    public static int res7f1201e3 = 2131886563;
    public static int res7f12008f = 2131886223;
    public static int res7f12016d = 2131886445;
    public static int res7f1201e4 = 2131886564;
    public static int res7f120091 = 2131886225;
    public static int res7f12016e = 2131886446;
    public static int res7f1201e6 = 2131886566;
    public static int res7f120092 = 2131886226;
    public static int res7f12016f = 2131886447;
    public static int res7f1201e7 = 2131886567;
    public static int res7f120094 = 2131886228;
    public static int res7f120170 = 2131886448;
    public static int res7f1201e9 = 2131886569;
    public static int res7f120095 = 2131886229;
    public static int res7f120171 = 2131886449;
    public static int res7f1201eb = 2131886571;
    public static int res7f120096 = 2131886230;
    public static int res7f120173 = 2131886451;
    public static int res7f1201ec = 2131886572;
    public static int res7f120097 = 2131886231;
    public static int res7f120174 = 2131886452;
    public static int res7f1201ed = 2131886573;

    // The names callers use, pointing at the app's R: strings (the type byte 0x12), and one colour.
    public static final int SEASON_LABEL = R.string.SEASON_LABEL;
    /**
     * Each of these reads a distinct R entry, even where the names are close, as with
     * demoRefusedMessage and demoReusedMessage. Whether they count as compile-time constants
     * depends on how R declares its fields.
     */
    public static final int allowInstall = R.string.allowInstall;
    public static final int blockedMessage = R.string.blockedMessage;
    public static final int channelLabel = R.string.channelLabel;
    public static final int continue_watching = R.string.continue_watching;
    public static final int demoRefusedMessage = R.string.demoRefusedMessage;
    public static final int demoReusedMessage = R.string.demoReusedMessage;
    public static final int downloadFailed = R.string.downloadFailed;
    public static final int downloading = R.string.downloading;
    public static final int emptyStandingsText = R.string.emptyStandingsText;
    public static final int expiredMessage = R.string.expiredMessage;
    public static final int hintHighlight = R.string.hintHighlight;
    public static final int hintPrefix = R.string.hintPrefix;
    public static final int hintSuffix = R.string.hintSuffix;
    public static final int installPermissionNeeded = R.string.installPermissionNeeded;
    public static final int installing = R.string.installing;
    public static final int loginFailedMessage = R.string.loginFailedMessage;
    /**
     * This is the one entry taken from R.color rather than R.string. Code using it has to resolve
     * it with a colour lookup, not a string lookup.
     */
    public static final int navIconTint = R.color.nav_icon_tint;
    public static final int noNetworkMessage = R.string.noNetworkMessage;
    public static final int offlineButtonLabel = R.string.offlineButtonLabel;
    public static final int offlineMessage = R.string.offlineMessage;
    public static final int percentFormat = R.string.percentFormat;
    public static final int recently_added = R.string.recently_added;
    public static final int rejectedMessage = R.string.rejectedMessage;
    public static final int retry = R.string.retry;
    public static final int titleEnd = R.string.titleEnd;
    public static final int titleStart = R.string.titleStart;
    public static final int untitled_shelf = R.string.untitled_shelf;
    public static final int verifying = R.string.verifying;
    public static final int versionFormat = R.string.versionFormat;
}
