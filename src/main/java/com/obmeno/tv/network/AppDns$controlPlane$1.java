/*
 * Supplier for the control-plane resolver that returns AppDns's lazily built Cloudflare
 * DNS-over-HTTPS resolver only when it is invoked.
 */
package com.obmeno.tv.network;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import okhttp3.Dns;

final class AppDns$controlPlane$1 extends Lambda implements Function0 {

    public static final AppDns$controlPlane$1 INSTANCE = new AppDns$controlPlane$1();

    @Override
    public final Dns invoke() {
        return AppDns.INSTANCE.getDohCloudflare();
    }

    AppDns$controlPlane$1() {
        super(0);
    }
}
