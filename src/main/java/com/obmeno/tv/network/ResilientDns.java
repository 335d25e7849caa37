/*
 * Resolves through the providers in list order and returns the first non-empty result, otherwise
 * uses the system resolver. When every provider fails or returns nothing, a breaker skips all
 * providers for breakerMs (90 s by default), and only the system resolver is used. The breaker
 * deadline is volatile, so threads sharing the instance see each other's updates.
 */
package com.obmeno.tv.network;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function0;

import okhttp3.Dns;

import java.net.InetAddress;
import java.util.List;


public final class ResilientDns implements Dns {
    private final Function0<Long> clock;
    private final long breakerMs;
    private final List<Dns> providers;

    private final Dns system;
    // While the clock is before this, the providers are skipped and the system resolver is used
    private volatile long offUntil;

    public ResilientDns(List<? extends Dns> providers, Dns system, long breakerMs, Function0<Long> clock) {
        Intrinsics.checkNotNullParameter(providers, "providers");
        Intrinsics.checkNotNullParameter(system, "system");
        Intrinsics.checkNotNullParameter(clock, "clock");
        this.providers = (List<Dns>) providers;
        this.system = system;
        this.breakerMs = breakerMs;
        this.clock = clock;
    }

    /**
     * Bit 4 of defaults selects a 90000 ms breaker and bit 8 selects SystemClock as the clock.
     */
    public ResilientDns(List list, Dns dns, long breakerMs, Function0 function0, int defaults, DefaultConstructorMarker defaultConstructorMarker) {
        this(list, dns, (defaults & 4) != 0 ? 90000L : breakerMs, (defaults & 8) != 0 ? SystemClock.INSTANCE : function0);
    }

    @Override // Y3.Dns
    public List<InetAddress> lookup(String hostname) throws java.net.UnknownHostException {
        Object result;
        Intrinsics.checkNotNullParameter(hostname, "hostname");
        // offUntil starts at 0, so the first lookup always tries the providers.
        if (this.clock.invoke().longValue() >= this.offUntil) {
            for (Dns dns : this.providers) {
                // Any Throwable from a provider, not only UnknownHostException, counts as a miss
                // and moves on to the next provider.
                try {
                    result = dns.lookup(hostname);
                } catch (Throwable th) {
                    result = null;
                }
                List<InetAddress> list = (List) result;
                if (list != null && !list.isEmpty()) {
                    // A provider success clears the breaker.
                    this.offUntil = 0L;
                    return list;
                }
            }
            // For example, a clock of 1000 with the 90000 ms default skips providers until 91000.
            // An empty provider list trips the breaker on each check.
            this.offUntil = this.clock.invoke().longValue() + this.breakerMs;
        }
        // Exceptions from the system resolver propagate unchanged.
        return this.system.lookup(hostname);
    }
}
