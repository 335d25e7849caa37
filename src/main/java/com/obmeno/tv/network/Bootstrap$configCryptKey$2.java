/*
 * Decodes the embedded config crypt key with Bootstrap.dec the first time Bootstrap's lazy field
 * is read. getConfigCryptKey has no backend override, so this decoded value is what it returns.
 */
package com.obmeno.tv.network;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class Bootstrap$configCryptKey$2 extends Lambda implements Function0 {

    public static final Bootstrap$configCryptKey$2 INSTANCE = new Bootstrap$configCryptKey$2();

    @Override
    public final String invoke() {
        return Bootstrap.INSTANCE.dec(new int[]{20, 25, 106, 9, 1, 60, 58, 58, 13, 106, 54, 99, 55, 96, 55, 100, 47, 126, 42, 113, 42, 124, 45, 123, 36});
    }

    Bootstrap$configCryptKey$2() {
        super(0);
    }
}
