/*
 * Builds the Cloudflare DNS-over-HTTPS resolver the first time AppDns's lazy field is read, using
 * the short-timeout client from AppDns.dohClient. When a backend override is set, the bootstrap
 * addresses come from the override's host.
 */
package com.obmeno.tv.network;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import okhttp3.HttpUrl;
import okhttp3.dnsoverhttps.DnsOverHttps;

import java.net.InetAddress;

final class AppDns$dohCloudflare$2 extends Lambda implements Function0 {

    public static final AppDns$dohCloudflare$2 INSTANCE = new AppDns$dohCloudflare$2();

    @Override
    public final DnsOverHttps invoke() {
        try {
            // The query URL is first passed through BackendSetting.url together with the tag
            // "dns".
            DnsOverHttps.Builder bootstrapDnsHosts = new DnsOverHttps.Builder().client(AppDns.INSTANCE.dohClient()).url(HttpUrl.Companion.get(BackendSetting.url("https://cloudflare-dns.com/dns-query", "dns")));
            // Bootstrap addresses let the resolver reach the DoH endpoint without a separate
            // lookup. With an override set, both entries are the same host, and getByName may have
            // to resolve that name itself.
            InetAddress byName = InetAddress.getByName(BackendSetting.isSet() ? java.net.URI.create(BackendSetting.base()).getHost() : "1.1.1.1");
            InetAddress byName2 = InetAddress.getByName(BackendSetting.isSet() ? java.net.URI.create(BackendSetting.base()).getHost() : "1.0.0.1");
            return bootstrapDnsHosts.bootstrapDnsHosts(byName, byName2).includeIPv6(true).build();
        } catch (Throwable error) {
            // Any failure, including UnknownHostException, reaches the caller of the lazy value
            // unchanged.
            throw sneakyThrow(error);
        }
    }

    AppDns$dohCloudflare$2() {
        super(0);
    }

    // Repassa exceções verificadas sem declará-las.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
