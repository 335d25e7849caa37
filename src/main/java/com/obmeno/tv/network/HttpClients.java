/*
 * Holds one process-wide OkHttpClient, which SharedClientFactory builds on the first shared()
 * call; Kotlin's default lazy makes that build synchronized.
 */
package com.obmeno.tv.network;

import okhttp3.OkHttpClient;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class HttpClients {
    public static final HttpClients INSTANCE = new HttpClients();
    private static final Lazy client$delegate = LazyKt.lazy(SharedClientFactory.INSTANCE);

    private HttpClients() {
    }

    private final OkHttpClient getClient() {
        return (OkHttpClient) client$delegate.getValue();
    }

    public final OkHttpClient shared() {
        return getClient();
    }
}
