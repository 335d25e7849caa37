package com.obmeno.tv.network;

import G3.Intrinsics;

import Y3.Interceptor;
import Y3.Response;

public final class NeutralUserAgent implements Interceptor {
    public static final NeutralUserAgent INSTANCE = new NeutralUserAgent();
    private static final String UA = "Dalvik/2.1.0 (Linux; U; Android)";

    private NeutralUserAgent() {
    }

    @Override // Y3.Interceptor
    public Response intercept(Interceptor.Chain chain) {
        Intrinsics.e(chain, "chain");
        return chain.d(chain.a().i().f("User-Agent", UA).b());
    }
}
