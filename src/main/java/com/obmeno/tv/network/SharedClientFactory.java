package com.obmeno.tv.network;

import F3.Function0;

import G3.Lambda;

import Y3.OkHttpClient;

import n4.HttpLoggingInterceptor;

final class SharedClientFactory extends Lambda implements Function0<OkHttpClient> {
    public static final SharedClientFactory INSTANCE = new SharedClientFactory();

    SharedClientFactory() {
        super(0);
    }

    @Override
    public final OkHttpClient invoke() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(null, 1, null);
        loggingInterceptor.b(HttpLoggingInterceptor.Level.NONE);
        return new OkHttpClient.Builder().a(new RetryInterceptor(0, null, 3, null)).a(new GatewayFailoverInterceptor(0L, 1, null)).a(loggingInterceptor).a(NeutralUserAgent.INSTANCE).i(false).h(AppDns.INSTANCE.getControlPlane()).b();
    }
}
