/*
 * Decodes the embedded app secret with Bootstrap.dec the first time Bootstrap's lazy field is
 * read. The lazy keeps the result for every later call.
 */
package com.obmeno.tv.network;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class Bootstrap$appSecret$2 extends Lambda implements Function0 {

    public static final Bootstrap$appSecret$2 INSTANCE = new Bootstrap$appSecret$2();

    @Override
    public final String invoke() {
        return Bootstrap.INSTANCE.dec(new int[]{20, 25, 106, 9, 1, 62, 44, 45, 13, 97, 54, 104, 53, 102, 53, 98, 47, 126, 42});
    }

    Bootstrap$appSecret$2() {
        super(0);
    }
}
