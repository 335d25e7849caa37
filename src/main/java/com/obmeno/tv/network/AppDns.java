/*
 * Provides two OkHttp resolvers. The control-plane resolver hands lookups to ResilientDns, which
 * is given the lazy Cloudflare and Google DoH resolvers in that order plus the system DNS. The
 * gateway-family resolver sends hosts that GatewayHosts reports as family members through the
 * control plane and every other host to the system DNS.
 */
package com.obmeno.tv.network;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;

import okhttp3.Dns;
import okhttp3.OkHttpClient;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Resolvedores DNS do app.
 *
 * O plano de controle combina DoH (Cloudflare e Google) e o DNS do sistema; os hosts da família do gateway passam por ele, os demais usam o DNS do sistema.
 */
public final class AppDns {
    /**
     * Both DoH resolvers are created on the first getValue, not when the class loads, so loading
     * AppDns starts no network or DNS work.
     */
    private static final Lazy dohCloudflare;
    private static final Lazy dohGoogle;
    private static final Dns controlPlane;
    private static final Dns gatewayFamily;
    public static final AppDns INSTANCE = new AppDns();

    private AppDns() {
    }

    static {
        dohCloudflare = LazyKt.lazy(AppDns$dohCloudflare$2.INSTANCE);
        dohGoogle = LazyKt.lazy(AppDns$dohGoogle$2.INSTANCE);
        // Mask 12 sets bits 4 and 8, so ResilientDns uses its own defaults for its third and
        // fourth parameters and ignores the 0L and null placed there.
        controlPlane = new ResilientDns(CollectionsKt.listOf(new LazyDns(AppDns$controlPlane$1.INSTANCE), new LazyDns(AppDns$controlPlane$2.INSTANCE)), Dns.SYSTEM, 0L, null, 12, null);
        gatewayFamily = new Dns() {
            @Override
            public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                // The family check runs on every lookup rather than once at construction.
                return (GatewayHosts.INSTANCE.isFamily(hostname) ? AppDns.INSTANCE.getControlPlane() : Dns.SYSTEM).lookup(hostname);
            }
        };
    }

    /**
     * Builds a new client on each call, with limits of 3 s to connect, 4 s to read and 6 s per
     * call. The client has no custom Dns set.
     */
    final OkHttpClient dohClient() {
        OkHttpClient.Builder builder2 = new OkHttpClient.Builder();
        TimeUnit timeUnit = TimeUnit.SECONDS;
        return builder2.connectTimeout(3L, timeUnit).readTimeout(4L, timeUnit).callTimeout(6L, timeUnit).build();
    }

    /**
     * The first read runs AppDns$dohCloudflare$2. The default synchronized mode of LazyKt.lazy
     * makes concurrent first callers wait for a single build.
     */
    final Dns getDohCloudflare() {
        return (Dns) this.dohCloudflare.getValue();
    }

    final Dns getDohGoogle() {
        return (Dns) this.dohGoogle.getValue();
    }

    public final Dns getControlPlane() {
        return controlPlane;
    }

    public final Dns getGatewayFamily() {
        return gatewayFamily;
    }
}
