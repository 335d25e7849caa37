/*
 * Supplier for the control-plane resolver that returns AppDns's lazily built Google DNS-over-HTTPS
 * resolver only when it is invoked.
 */
package com.obmeno.tv.network;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import okhttp3.Dns;

final class AppDns$controlPlane$2 extends Lambda implements Function0 {

    public static final AppDns$controlPlane$2 INSTANCE = new AppDns$controlPlane$2();

    @Override
    public final Dns invoke() {
        return AppDns.INSTANCE.getDohGoogle();
    }

    AppDns$controlPlane$2() {
        super(0);
    }
}
