package com.obmeno.tv.network;

import G3.DefaultConstructorMarker;
import G3.Intrinsics;

import F3.Function0;

import Y3.Dns;

import java.net.InetAddress;
import java.util.List;

import t3.Result;
import t3.ResultKt;

public final class ResilientDns implements Dns {
    private final Function0<Long> clock;
    private final long breakerMs;
    private final List<Dns> providers;

    private final Dns system;
    // While the clock is before this, the providers are skipped and the system resolver is used
    private volatile long offUntil;

    public ResilientDns(List<? extends Dns> providers, Dns system, long breakerMs, Function0<Long> clock) {
        Intrinsics.e(providers, "providers");
        Intrinsics.e(system, "system");
        Intrinsics.e(clock, "clock");
        this.providers = (List<Dns>) providers;
        this.system = system;
        this.breakerMs = breakerMs;
        this.clock = clock;
    }

    public ResilientDns(List list, Dns dns, long breakerMs, Function0 function0, int defaults, DefaultConstructorMarker defaultConstructorMarker) {
        this(list, dns, (defaults & 4) != 0 ? 90000L : breakerMs, (defaults & 8) != 0 ? SystemClock.INSTANCE : function0);
    }

    @Override // Y3.Dns
    public List<InetAddress> lookup(String hostname) {
        Object result;
        Intrinsics.e(hostname, "hostname");
        if (this.clock.invoke().longValue() >= this.offUntil) {
            for (Dns dns : this.providers) {
                try {
                    Result.Companion companion = Result.f;
                    result = Result.b(dns.lookup(hostname));
                } catch (Throwable th) {
                    Result.Companion companion2 = Result.f;
                    result = Result.b(ResultKt.a(th));
                }
                if (Result.f(result)) {
                    result = null;
                }
                List<InetAddress> list = (List) result;
                if (list != null && !list.isEmpty()) {
                    this.offUntil = 0L;
                    return list;
                }
            }
            this.offUntil = this.clock.invoke().longValue() + this.breakerMs;
        }
        return this.system.lookup(hostname);
    }
}
