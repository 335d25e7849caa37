/*
 * Builds the shared client with application interceptors in added order: retry outermost, then
 * gateway failover, logging at level NONE, then the fixed User-Agent. Because retry wraps
 * failover, each retry runs a full failover pass over the candidates. Redirects are not followed,
 * and DNS comes from AppDns's control-plane resolver.
 */
package com.obmeno.tv.network;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import okhttp3.OkHttpClient;

import okhttp3.logging.HttpLoggingInterceptor;

final class SharedClientFactory extends Lambda<OkHttpClient> implements Function0<OkHttpClient> {
    public static final SharedClientFactory INSTANCE = new SharedClientFactory();

    SharedClientFactory() {
        super(0);
    }

    @Override
    public final OkHttpClient invoke() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.level(HttpLoggingInterceptor.Level.NONE);
        return new OkHttpClient.Builder().addInterceptor(new RetryInterceptor(0, null, 3, null)).addInterceptor(new GatewayFailoverInterceptor(0L, 1, null)).addInterceptor(loggingInterceptor).addInterceptor(NeutralUserAgent.INSTANCE).followRedirects(false).dns(AppDns.INSTANCE.getControlPlane()).build();
    }
}
