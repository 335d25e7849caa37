package app.resources;

/**
 * Type byte 0x0a for every field, so each value is 0x7f0a0000 (2131361792) plus the entry index.
 * The fields are listed in rows of seven that jump between index ranges rather than in ascending
 * order. Declaration order has no effect, because each initializer is an independent literal.
 */
public abstract class IdResIds {

    /**
     * 0x7e is 126, so 2131361792 + 126 = 2131361918.
     */
    public static int res7f0a007e = 2131361918;
    /**
     * 0x168 is 360, so 2131361792 + 360 = 2131362152.
     */
    public static int res7f0a0168 = 2131362152;
    public static int res7f0a01af = 2131362223;
    /**
     * 0x25b is 603, so 2131361792 + 603 = 2131362395.
     */
    public static int res7f0a025b = 2131362395;
    public static int res7f0a02de = 2131362526;
    public static int res7f0a0322 = 2131362594;
    /**
     * 0x358 is 856, so 2131361792 + 856 = 2131362648.
     */
    public static int res7f0a0358 = 2131362648;
    public static int res7f0a0081 = 2131361921;
    public static int res7f0a0169 = 2131362153;
    public static int res7f0a01b0 = 2131362224;
    public static int res7f0a025c = 2131362396;
    public static int res7f0a02df = 2131362527;
    public static int res7f0a0323 = 2131362595;
    public static int res7f0a0359 = 2131362649;
    public static int res7f0a0084 = 2131361924;
    public static int res7f0a016a = 2131362154;
    public static int res7f0a01b2 = 2131362226;
    /**
     * The index jumps from 0x25c to 0x261 (2131362401). Entries with no field are simply absent.
     */
    public static int res7f0a0261 = 2131362401;
    public static int res7f0a02e0 = 2131362528;
    public static int res7f0a0324 = 2131362596;
    public static int res7f0a035a = 2131362650;
    public static int res7f0a0085 = 2131361925;
    public static int res7f0a016b = 2131362155;
    /**
     * 0x1f2 is 498, so 2131361792 + 498 = 2131362290.
     */
    public static int res7f0a01f2 = 2131362290;
    public static int res7f0a0263 = 2131362403;
    public static int res7f0a02f0 = 2131362544;
    public static int res7f0a0325 = 2131362597;
    public static int res7f0a035c = 2131362652;
    public static int res7f0a0086 = 2131361926;
    public static int res7f0a016c = 2131362156;
    public static int res7f0a0217 = 2131362327;
    public static int res7f0a0264 = 2131362404;
    public static int res7f0a02f1 = 2131362545;
    public static int res7f0a0326 = 2131362598;
    public static int res7f0a035d = 2131362653;
    public static int res7f0a0090 = 2131361936;
    public static int res7f0a016d = 2131362157;
    public static int res7f0a021c = 2131362332;
    public static int res7f0a0265 = 2131362405;
    public static int res7f0a02f2 = 2131362546;
    public static int res7f0a0327 = 2131362599;
    public static int res7f0a035e = 2131362654;
    public static int res7f0a0093 = 2131361939;
    public static int res7f0a016e = 2131362158;
    public static int res7f0a021d = 2131362333;
    public static int res7f0a0266 = 2131362406;
    public static int res7f0a02f3 = 2131362547;
    public static int res7f0a0328 = 2131362600;
    public static int res7f0a035f = 2131362655;
    public static int res7f0a0094 = 2131361940;
    public static int res7f0a016f = 2131362159;
    public static int res7f0a021e = 2131362334;
    public static int res7f0a0267 = 2131362407;
    public static int res7f0a02f4 = 2131362548;
    public static int res7f0a0329 = 2131362601;
    public static int res7f0a0360 = 2131362656;
    public static int res7f0a0095 = 2131361941;
    public static int res7f0a0170 = 2131362160;
    public static int res7f0a021f = 2131362335;
    public static int res7f0a0268 = 2131362408;
    public static int res7f0a02f5 = 2131362549;
    public static int res7f0a032a = 2131362602;
    public static int res7f0a0361 = 2131362657;
    public static int res7f0a0096 = 2131361942;
    public static int res7f0a0171 = 2131362161;
    public static int res7f0a0220 = 2131362336;
    public static int res7f0a0269 = 2131362409;
    public static int res7f0a02f6 = 2131362550;
    public static int res7f0a032b = 2131362603;
    public static int res7f0a0362 = 2131362658;
    public static int res7f0a0097 = 2131361943;
    public static int res7f0a0172 = 2131362162;
    public static int res7f0a0221 = 2131362337;
    public static int res7f0a026a = 2131362410;
    public static int res7f0a02f7 = 2131362551;
    public static int res7f0a032c = 2131362604;
    public static int res7f0a0363 = 2131362659;
    public static int res7f0a0098 = 2131361944;
    public static int res7f0a0173 = 2131362163;
    /**
     * 0x22e is 558, so 2131361792 + 558 = 2131362350.
     */
    public static int res7f0a022e = 2131362350;
    public static int res7f0a026b = 2131362411;
    public static int res7f0a02f8 = 2131362552;
    public static int res7f0a032d = 2131362605;
    public static int res7f0a0364 = 2131362660;
    public static int res7f0a00a2 = 2131361954;
    public static int res7f0a0174 = 2131362164;
    public static int res7f0a022f = 2131362351;
    public static int res7f0a026c = 2131362412;
    public static int res7f0a02f9 = 2131362553;
    public static int res7f0a032e = 2131362606;
    public static int res7f0a0365 = 2131362661;
    public static int res7f0a00a8 = 2131361960;
    public static int res7f0a0175 = 2131362165;
    public static int res7f0a0230 = 2131362352;
    public static int res7f0a026d = 2131362413;
    public static int res7f0a02fa = 2131362554;
    public static int res7f0a032f = 2131362607;
    public static int res7f0a0366 = 2131362662;
    public static int res7f0a00a9 = 2131361961;
    public static int res7f0a0176 = 2131362166;
    public static int res7f0a0231 = 2131362353;
    public static int res7f0a026e = 2131362414;
    public static int res7f0a02fb = 2131362555;
    public static int res7f0a0330 = 2131362608;
    public static int res7f0a0367 = 2131362663;
    public static int res7f0a00aa = 2131361962;
    public static int res7f0a0177 = 2131362167;
    public static int res7f0a0232 = 2131362354;
    public static int res7f0a026f = 2131362415;
    public static int res7f0a02fc = 2131362556;
    public static int res7f0a0331 = 2131362609;
    public static int res7f0a0368 = 2131362664;
    public static int res7f0a00ab = 2131361963;
    public static int res7f0a0178 = 2131362168;
    public static int res7f0a0233 = 2131362355;
    public static int res7f0a0270 = 2131362416;
    public static int res7f0a02fd = 2131362557;
    public static int res7f0a0332 = 2131362610;
    public static int res7f0a0369 = 2131362665;
    public static int res7f0a00ac = 2131361964;
    public static int res7f0a0179 = 2131362169;
    public static int res7f0a0234 = 2131362356;
    public static int res7f0a0271 = 2131362417;
    public static int res7f0a02fe = 2131362558;
    public static int res7f0a0333 = 2131362611;
    public static int res7f0a036a = 2131362666;
    public static int res7f0a00ae = 2131361966;
    public static int res7f0a017a = 2131362170;
    public static int res7f0a0235 = 2131362357;
    public static int res7f0a0272 = 2131362418;
    public static int res7f0a02ff = 2131362559;
    public static int res7f0a0334 = 2131362612;
    public static int res7f0a036b = 2131362667;
    public static int res7f0a00b0 = 2131361968;
    public static int res7f0a017b = 2131362171;
    public static int res7f0a0236 = 2131362358;
    public static int res7f0a0273 = 2131362419;
    public static int res7f0a0300 = 2131362560;
    public static int res7f0a0335 = 2131362613;
    public static int res7f0a036c = 2131362668;
    public static int res7f0a00bc = 2131361980;
    public static int res7f0a017c = 2131362172;
    public static int res7f0a023b = 2131362363;
    public static int res7f0a0274 = 2131362420;
    public static int res7f0a0301 = 2131362561;
    public static int res7f0a0336 = 2131362614;
    public static int res7f0a036d = 2131362669;
    public static int res7f0a00c8 = 2131361992;
    public static int res7f0a017d = 2131362173;
    public static int res7f0a023c = 2131362364;
    public static int res7f0a0275 = 2131362421;
    public static int res7f0a0302 = 2131362562;
    public static int res7f0a0337 = 2131362615;
    public static int res7f0a036e = 2131362670;
    public static int res7f0a00c9 = 2131361993;
    public static int res7f0a017e = 2131362174;
    public static int res7f0a023d = 2131362365;
    public static int res7f0a0276 = 2131362422;
    public static int res7f0a0303 = 2131362563;
    public static int res7f0a0338 = 2131362616;
    public static int res7f0a036f = 2131362671;
    public static int res7f0a00ca = 2131361994;
    public static int res7f0a017f = 2131362175;
    public static int res7f0a023e = 2131362366;
    public static int res7f0a0277 = 2131362423;
    public static int res7f0a0304 = 2131362564;
    public static int res7f0a0339 = 2131362617;
    public static int res7f0a0370 = 2131362672;
    public static int res7f0a00cb = 2131361995;
    public static int res7f0a0180 = 2131362176;
    public static int res7f0a023f = 2131362367;
    public static int res7f0a0278 = 2131362424;
    public static int res7f0a0305 = 2131362565;
    public static int res7f0a033a = 2131362618;
    /**
     * 0x37b is 891, so 2131361792 + 891 = 2131362683.
     */
    public static int res7f0a037b = 2131362683;
    public static int res7f0a00d4 = 2131362004;
    public static int res7f0a0181 = 2131362177;
    public static int res7f0a0240 = 2131362368;
    public static int res7f0a0279 = 2131362425;
    public static int res7f0a0306 = 2131362566;
    public static int res7f0a033b = 2131362619;
    public static int res7f0a0382 = 2131362690;
    /**
     * 0x63 is 99, so this value, 2131361891, is the smallest in the class.
     */
    public static int res7f0a0063 = 2131361891;
    public static int res7f0a00d5 = 2131362005;
    public static int res7f0a0182 = 2131362178;
    public static int res7f0a0241 = 2131362369;
    public static int res7f0a0281 = 2131362433;
    public static int res7f0a0307 = 2131362567;
    public static int res7f0a033c = 2131362620;
    /**
     * 0x38f is 911, so 2131361792 + 911 = 2131362703.
     */
    public static int res7f0a038f = 2131362703;
    public static int res7f0a0064 = 2131361892;
    public static int res7f0a00d6 = 2131362006;
    public static int res7f0a0183 = 2131362179;
    public static int res7f0a0242 = 2131362370;
    public static int res7f0a0283 = 2131362435;
    public static int res7f0a0308 = 2131362568;
    public static int res7f0a033d = 2131362621;
    public static int res7f0a0390 = 2131362704;
    public static int res7f0a0065 = 2131361893;
    public static int res7f0a00d7 = 2131362007;
    public static int res7f0a0184 = 2131362180;
    public static int res7f0a0243 = 2131362371;
    public static int res7f0a0284 = 2131362436;
    public static int res7f0a030a = 2131362570;
    public static int res7f0a033e = 2131362622;
    public static int res7f0a0396 = 2131362710;
    public static int res7f0a0066 = 2131361894;
    public static int res7f0a00d8 = 2131362008;
    public static int res7f0a0185 = 2131362181;
    public static int res7f0a0244 = 2131362372;
    public static int res7f0a0285 = 2131362437;
    public static int res7f0a030b = 2131362571;
    public static int res7f0a033f = 2131362623;
    public static int res7f0a0397 = 2131362711;
    public static int res7f0a0067 = 2131361895;
    /**
     * 0x142 is 322, so 2131361792 + 322 = 2131362114.
     */
    public static int res7f0a0142 = 2131362114;
    public static int res7f0a0186 = 2131362182;
    public static int res7f0a0245 = 2131362373;
    public static int res7f0a0286 = 2131362438;
    public static int res7f0a030c = 2131362572;
    public static int res7f0a0340 = 2131362624;
    public static int res7f0a0398 = 2131362712;
    public static int res7f0a0068 = 2131361896;
    public static int res7f0a0143 = 2131362115;
    public static int res7f0a0187 = 2131362183;
    public static int res7f0a0246 = 2131362374;
    public static int res7f0a0287 = 2131362439;
    public static int res7f0a030d = 2131362573;
    public static int res7f0a0341 = 2131362625;
    public static int res7f0a039b = 2131362715;
    public static int res7f0a0069 = 2131361897;
    public static int res7f0a0144 = 2131362116;
    public static int res7f0a0188 = 2131362184;
    public static int res7f0a0247 = 2131362375;
    public static int res7f0a0288 = 2131362440;
    public static int res7f0a030e = 2131362574;
    public static int res7f0a0342 = 2131362626;
    public static int res7f0a039c = 2131362716;
    public static int res7f0a006a = 2131361898;
    public static int res7f0a0148 = 2131362120;
    public static int res7f0a0194 = 2131362196;
    public static int res7f0a0248 = 2131362376;
    public static int res7f0a0289 = 2131362441;
    public static int res7f0a030f = 2131362575;
    public static int res7f0a0343 = 2131362627;
    public static int res7f0a039d = 2131362717;
    public static int res7f0a006b = 2131361899;
    public static int res7f0a0149 = 2131362121;
    public static int res7f0a0195 = 2131362197;
    public static int res7f0a0249 = 2131362377;
    public static int res7f0a028a = 2131362442;
    public static int res7f0a0310 = 2131362576;
    public static int res7f0a0344 = 2131362628;
    public static int res7f0a039f = 2131362719;
    public static int res7f0a006c = 2131361900;
    public static int res7f0a014a = 2131362122;
    public static int res7f0a0196 = 2131362198;
    public static int res7f0a024a = 2131362378;
    public static int res7f0a0290 = 2131362448;
    public static int res7f0a0311 = 2131362577;
    public static int res7f0a0345 = 2131362629;
    public static int res7f0a03a0 = 2131362720;
    public static int res7f0a006d = 2131361901;
    public static int res7f0a014c = 2131362124;
    public static int res7f0a0197 = 2131362199;
    public static int res7f0a024b = 2131362379;
    public static int res7f0a0293 = 2131362451;
    public static int res7f0a0312 = 2131362578;
    public static int res7f0a0346 = 2131362630;
    /**
     * 0x3a9 is 937, so 2131361792 + 937 = 2131362729.
     */
    public static int res7f0a03a9 = 2131362729;
    public static int res7f0a006e = 2131361902;
    public static int res7f0a014d = 2131362125;
    public static int res7f0a0198 = 2131362200;
    public static int res7f0a024c = 2131362380;
    public static int res7f0a0298 = 2131362456;
    public static int res7f0a0313 = 2131362579;
    public static int res7f0a0347 = 2131362631;
    public static int res7f0a03b4 = 2131362740;
    public static int res7f0a006f = 2131361903;
    public static int res7f0a014e = 2131362126;
    public static int res7f0a0199 = 2131362201;
    public static int res7f0a024d = 2131362381;
    public static int res7f0a0299 = 2131362457;
    public static int res7f0a0314 = 2131362580;
    public static int res7f0a0348 = 2131362632;
    public static int res7f0a03b5 = 2131362741;
    public static int res7f0a0070 = 2131361904;
    public static int res7f0a014f = 2131362127;
    public static int res7f0a019a = 2131362202;
    public static int res7f0a024e = 2131362382;
    public static int res7f0a029a = 2131362458;
    public static int res7f0a0315 = 2131362581;
    public static int res7f0a0349 = 2131362633;
    /**
     * 0x3b6 is 950, so this value, 2131362742, is the largest in the class. Even that keeps the
     * top byte at 0x7f, so the int stays positive.
     */
    public static int res7f0a03b6 = 2131362742;
    public static int res7f0a0072 = 2131361906;
    public static int res7f0a0150 = 2131362128;
    public static int res7f0a019b = 2131362203;
    public static int res7f0a024f = 2131362383;
    public static int res7f0a029b = 2131362459;
    public static int res7f0a0316 = 2131362582;
    public static int res7f0a034a = 2131362634;
    /**
     * From here each row holds six fields, because the 0x3xx run ends at 0x3b6.
     */
    public static int res7f0a0073 = 2131361907;
    public static int res7f0a0151 = 2131362129;
    public static int res7f0a019c = 2131362204;
    public static int res7f0a0250 = 2131362384;
    public static int res7f0a02a6 = 2131362470;
    public static int res7f0a0317 = 2131362583;
    public static int res7f0a034b = 2131362635;
    public static int res7f0a0074 = 2131361908;
    public static int res7f0a0156 = 2131362134;
    public static int res7f0a019d = 2131362205;
    public static int res7f0a0251 = 2131362385;
    /**
     * The index jumps from 0x2a6 to 0x2d3 (723), so 2131361792 + 723 = 2131362515.
     */
    public static int res7f0a02d3 = 2131362515;
    public static int res7f0a0318 = 2131362584;
    public static int res7f0a034c = 2131362636;
    public static int res7f0a0075 = 2131361909;
    public static int res7f0a0157 = 2131362135;
    public static int res7f0a019e = 2131362206;
    public static int res7f0a0252 = 2131362386;
    public static int res7f0a02d4 = 2131362516;
    public static int res7f0a0319 = 2131362585;
    public static int res7f0a034d = 2131362637;
    public static int res7f0a0076 = 2131361910;
    public static int res7f0a0158 = 2131362136;
    public static int res7f0a019f = 2131362207;
    public static int res7f0a0253 = 2131362387;
    public static int res7f0a02d5 = 2131362517;
    public static int res7f0a031a = 2131362586;
    public static int res7f0a034e = 2131362638;
    public static int res7f0a0077 = 2131361911;
    public static int res7f0a015c = 2131362140;
    public static int res7f0a01a0 = 2131362208;
    public static int res7f0a0254 = 2131362388;
    public static int res7f0a02d6 = 2131362518;
    public static int res7f0a031b = 2131362587;
    public static int res7f0a034f = 2131362639;
    public static int res7f0a0078 = 2131361912;
    public static int res7f0a015d = 2131362141;
    public static int res7f0a01a1 = 2131362209;
    public static int res7f0a0255 = 2131362389;
    public static int res7f0a02d7 = 2131362519;
    public static int res7f0a031c = 2131362588;
    public static int res7f0a0352 = 2131362642;
    public static int res7f0a0079 = 2131361913;
    public static int res7f0a015e = 2131362142;
    public static int res7f0a01a2 = 2131362210;
    public static int res7f0a0256 = 2131362390;
    public static int res7f0a02d8 = 2131362520;
    public static int res7f0a031d = 2131362589;
    public static int res7f0a0353 = 2131362643;
    public static int res7f0a007a = 2131361914;
    public static int res7f0a015f = 2131362143;
    public static int res7f0a01a3 = 2131362211;
    public static int res7f0a0257 = 2131362391;
    public static int res7f0a02d9 = 2131362521;
    public static int res7f0a031e = 2131362590;
    public static int res7f0a0354 = 2131362644;
    public static int res7f0a007b = 2131361915;
    public static int res7f0a0160 = 2131362144;
    public static int res7f0a01a4 = 2131362212;
    public static int res7f0a0258 = 2131362392;
    public static int res7f0a02da = 2131362522;
    public static int res7f0a031f = 2131362591;
    public static int res7f0a0355 = 2131362645;
    public static int res7f0a007c = 2131361916;
    public static int res7f0a0166 = 2131362150;
    public static int res7f0a01a7 = 2131362215;
    public static int res7f0a0259 = 2131362393;
    public static int res7f0a02db = 2131362523;
    public static int res7f0a0320 = 2131362592;
    public static int res7f0a0356 = 2131362646;
    public static int res7f0a007d = 2131361917;
    public static int res7f0a0167 = 2131362151;
    public static int res7f0a01ae = 2131362222;
    public static int res7f0a025a = 2131362394;
    public static int res7f0a02dd = 2131362525;
    public static int res7f0a0321 = 2131362593;
    /**
     * 0x357 is 855, so 2131361792 + 855 = 2131362647. No two fields share a value, so each name
     * maps to exactly one id.
     */
    public static int res7f0a0357 = 2131362647;
}
