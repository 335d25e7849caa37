/*
 * Adds the gateway failover interceptor and gateway DNS to an OkHttp builder.
 */
@file:JvmName("GatewayFailoverInterceptorKt")

package com.obmeno.tv.network

import okhttp3.OkHttpClient

fun OkHttpClient.Builder.withGatewayFailover(): OkHttpClient.Builder {
    return addInterceptor(GatewayFailoverInterceptor()).dns(AppDns.INSTANCE.gatewayFamily)
}
