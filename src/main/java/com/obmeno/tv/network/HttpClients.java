package com.obmeno.tv.network;

import Y3.OkHttpClient;

import t3.Lazy;
import t3.LazyKt;

public final class HttpClients {
    public static final HttpClients INSTANCE = new HttpClients();
    private static final Lazy client$delegate = LazyKt.a(SharedClientFactory.INSTANCE);

    private HttpClients() {
    }

    private final OkHttpClient getClient() {
        return (OkHttpClient) client$delegate.getValue();
    }

    public final OkHttpClient shared() {
        return getClient();
    }
}
