/*
 * Decodes the built-in gateway base URL the first time Bootstrap's lazy field is read.
 * getGatewayBaseUrl returns it only when no backend override is set; otherwise it builds the
 * override base plus "/gw/".
 */
package com.obmeno.tv.network;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class Bootstrap$gatewayBaseUrl$2 extends Lambda implements Function0 {

    public static final Bootstrap$gatewayBaseUrl$2 INSTANCE = new Bootstrap$gatewayBaseUrl$2();

    @Override
    public final String invoke() {
        return Bootstrap.INSTANCE.dec(new int[]{50, 47, 44, 41, 45, 101, 115, 114, 34, 50, 57, 63, 51, 59, 96, 123, 58, 121, 56, 45, 33, 45, 35, 32, 108, 39, 33, 53, 35, 104, 38, 44, 20, 8, 12, 11, 27, 30, 17, 82, 4, 66, 95});
    }

    Bootstrap$gatewayBaseUrl$2() {
        super(0);
    }
}
