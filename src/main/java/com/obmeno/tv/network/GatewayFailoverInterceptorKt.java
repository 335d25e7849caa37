package com.obmeno.tv.network;

import G3.Intrinsics;

import Y3.OkHttpClient;

public final class GatewayFailoverInterceptorKt {
    public static final OkHttpClient.Builder withGatewayFailover(OkHttpClient.Builder builder) {
        Intrinsics.e(builder, "<this>");
        return builder.a(new GatewayFailoverInterceptor(0L, 1, null)).h(AppDns.INSTANCE.getGatewayFamily());
    }
}
