/*
 * Collects layout resource IDs for inflating views, again as static fields with no methods. A
 * block of mutable raw literals comes first, named after their hex values; these stay valid only
 * while the build assigns the same layout IDs. A block of final constants taken from R follows,
 * and these always match the current build. Callers read a named field and pass it to an inflater
 * or a setContentView-style call. Nothing here depends on call order beyond class initialisation,
 * which copies the R values in.
 */
package app.resources;

import com.obmeno.tv.R;

public abstract class LayoutResIds {

    /**
     * Worked check of the naming rule: 0x7f0d0046 = 2130706432 + 852038 = 2131558470. The first
     * lines run 0x46 to 0x48, then skip to 0x55 and climb by one through 0x63. The gaps at 0x64
     * and 0x68 mean not every index in the range is listed.
     */
    public static int res7f0d0046 = 2131558470;
    public static int res7f0d0047 = 2131558471;
    public static int res7f0d0048 = 2131558472;
    public static int res7f0d0055 = 2131558485;
    public static int res7f0d0056 = 2131558486;
    public static int res7f0d0057 = 2131558487;
    public static int res7f0d0058 = 2131558488;
    public static int res7f0d0059 = 2131558489;
    public static int res7f0d005a = 2131558490;
    public static int res7f0d005b = 2131558491;
    public static int res7f0d005c = 2131558492;
    public static int res7f0d005d = 2131558493;
    public static int res7f0d005e = 2131558494;
    public static int res7f0d005f = 2131558495;
    public static int res7f0d0060 = 2131558496;
    public static int res7f0d0061 = 2131558497;
    public static int res7f0d0062 = 2131558498;
    public static int res7f0d0063 = 2131558499;
    public static int res7f0d0065 = 2131558501;
    public static int res7f0d0066 = 2131558502;
    public static int res7f0d0067 = 2131558503;
    public static int res7f0d0069 = 2131558505;
    public static int res7f0d006a = 2131558506;
    public static int res7f0d006b = 2131558507;
    public static int res7f0d006c = 2131558508;
    public static int res7f0d006d = 2131558509;
    /**
     * Two runs interleave here, the low one starting at 0x1c (2131558428) and the high one
     * continuing at 0x6e (2131558510). Once the high run stops at 0x72, the low run carries on
     * alone through 0x2f and then 0x40 to 0x45.
     */
    public static int res7f0d001c = 2131558428;
    public static int res7f0d006e = 2131558510;
    public static int res7f0d001d = 2131558429;
    public static int res7f0d006f = 2131558511;
    public static int res7f0d001e = 2131558430;
    public static int res7f0d0070 = 2131558512;
    public static int res7f0d001f = 2131558431;
    public static int res7f0d0071 = 2131558513;
    public static int res7f0d0020 = 2131558432;
    public static int res7f0d0072 = 2131558514;
    public static int res7f0d0021 = 2131558433;
    public static int res7f0d0022 = 2131558434;
    public static int res7f0d0023 = 2131558435;
    public static int res7f0d0024 = 2131558436;
    public static int res7f0d0025 = 2131558437;
    public static int res7f0d0026 = 2131558438;
    public static int res7f0d0027 = 2131558439;
    public static int res7f0d0028 = 2131558440;
    public static int res7f0d0029 = 2131558441;
    public static int res7f0d002a = 2131558442;
    public static int res7f0d002b = 2131558443;
    public static int res7f0d002c = 2131558444;
    public static int res7f0d002d = 2131558445;
    public static int res7f0d002e = 2131558446;
    public static int res7f0d002f = 2131558447;
    public static int res7f0d0040 = 2131558464;
    public static int res7f0d0041 = 2131558465;
    public static int res7f0d0042 = 2131558466;
    public static int res7f0d0043 = 2131558467;
    public static int res7f0d0044 = 2131558468;
    public static int res7f0d0045 = 2131558469;

    // The names callers use, pointing at the app's R (aapt names layout files in lower case).
    public static final int camera_preview = R.layout.camera_preview;
    public static final int card_actions = R.layout.card_actions;
    public static final int details_scroll = R.layout.details_scroll;
    public static final int dual_list = R.layout.dual_list;
    public static final int frame = R.layout.frame;
    public static final int imageList = R.layout.image_list;
    public static final int keyboard_search = R.layout.keyboard_search;
    public static final int linearContainer = R.layout.linear_container;
    public static final int playback_overlay = R.layout.playback_overlay;
    public static final int playerDetail = R.layout.player_detail;
    public static final int progressDetail = R.layout.progress_detail;
    public static final int progressList = R.layout.progress_list;
    public static final int scrollList = R.layout.scroll_list;
    public static final int titleListItem = R.layout.title_list_item;
    public static final int video_player = R.layout.video_player;
}
