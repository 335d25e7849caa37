/*
 * Decodes the built-in sports image base URL the first time Bootstrap's lazy field is read.
 * getSportsImageBaseUrl returns it only when no backend override is set; otherwise it builds the
 * override base plus "/sportsimg/".
 */
package com.obmeno.tv.network;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class Bootstrap$sportsImageBaseUrl$2 extends Lambda implements Function0 {

    public static final Bootstrap$sportsImageBaseUrl$2 INSTANCE = new Bootstrap$sportsImageBaseUrl$2();

    @Override
    public final String invoke() {
        return Bootstrap.INSTANCE.dec(new int[]{50, 47, 44, 41, 45, 101, 115, 114, 33, 38, 32, 35, 51, 58, 59, 37, 38, 42, 49, 103, 45, 32, 33, 99, 32, 49, 111, 32, 54, 46, 105, 47, 21, 28, 23, 10, 81});
    }

    Bootstrap$sportsImageBaseUrl$2() {
        super(0);
    }
}
