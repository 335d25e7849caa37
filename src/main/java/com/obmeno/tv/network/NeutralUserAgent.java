/*
 * Replaces the User-Agent of every outgoing request with one fixed generic string before passing
 * the request on. header() overwrites any value the caller set instead of adding a second one.
 */
package com.obmeno.tv.network;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Interceptor;
import okhttp3.Response;

public final class NeutralUserAgent implements Interceptor {
    public static final NeutralUserAgent INSTANCE = new NeutralUserAgent();
    private static final String UA = "Dalvik/2.1.0 (Linux; U; Android)";

    private NeutralUserAgent() {
    }

    @Override // Y3.Interceptor
    public Response intercept(Interceptor.Chain chain) throws java.io.IOException {
        Intrinsics.checkNotNullParameter(chain, "chain");
        return chain.proceed(chain.request().newBuilder().header("User-Agent", UA).build());
    }
}
