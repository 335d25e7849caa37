/*
 * Defers the choice of resolver: make is invoked on every lookup, so each lookup may use a
 * different Dns. Exceptions from make or from the returned resolver propagate to the caller.
 */
package com.obmeno.tv.network;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function0;

import okhttp3.Dns;

import java.net.InetAddress;
import java.util.List;

// Resolves through the resolver that make supplies at lookup time
final class LazyDns implements Dns {
    private final Function0<? extends Dns> make;

    public LazyDns(Function0<? extends Dns> make) {
        Intrinsics.checkNotNullParameter(make, "make");
        this.make = make;
    }

    @Override // Y3.Dns
    public List<InetAddress> lookup(String hostname) throws java.net.UnknownHostException {
        Intrinsics.checkNotNullParameter(hostname, "hostname");
        return this.make.invoke().lookup(hostname);
    }
}
