/*
 * Decodes the built-in account domain with Bootstrap.dec the first time Bootstrap's lazy field is
 * read. getAccountDomain skips this value while a backend override is set.
 */
package com.obmeno.tv.network;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class Bootstrap$accountDomain$2 extends Lambda implements Function0 {

    public static final Bootstrap$accountDomain$2 INSTANCE = new Bootstrap$accountDomain$2();

    @Override
    public final String invoke() {
        return Bootstrap.INSTANCE.dec(new int[]{46, 45, 61, 33, 46, 45, 57, 46, 33, 125, 60, 56, 32, 50});
    }

    Bootstrap$accountDomain$2() {
        super(0);
    }
}
