package com.obmeno.tv.network;

import G3.Intrinsics;

import F3.Function0;

import Y3.Dns;

import java.net.InetAddress;
import java.util.List;

// Resolves through the resolver that make supplies at lookup time
final class LazyDns implements Dns {
    private final Function0<? extends Dns> make;

    public LazyDns(Function0<? extends Dns> make) {
        Intrinsics.e(make, "make");
        this.make = make;
    }

    @Override // Y3.Dns
    public List<InetAddress> lookup(String hostname) {
        Intrinsics.e(hostname, "hostname");
        return this.make.invoke().lookup(hostname);
    }
}
