/*
 * Decodes the embedded device account password with Bootstrap.dec the first time Bootstrap's lazy
 * field is read. The lazy keeps the result for every later call.
 */
package com.obmeno.tv.network;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class Bootstrap$deviceAccountPassword$2 extends Lambda implements Function0 {

    public static final Bootstrap$deviceAccountPassword$2 INSTANCE = new Bootstrap$deviceAccountPassword$2();

    @Override
    public final String invoke() {
        return Bootstrap.INSTANCE.dec(new int[]{107, 106, 105, 104, 111, 110});
    }

    Bootstrap$deviceAccountPassword$2() {
        super(0);
    }
}
