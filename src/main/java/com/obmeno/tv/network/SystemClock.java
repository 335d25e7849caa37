/*
 * Returns the current wall-clock time in milliseconds; ResilientDns uses it as its default clock.
 */
package com.obmeno.tv.network;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function0;

final class SystemClock extends Lambda<Long> implements Function0<Long> {
    public static final SystemClock INSTANCE = new SystemClock();

    SystemClock() {
        super(0);
    }

    @Override
    public final Long invoke() {
        return Long.valueOf(System.currentTimeMillis());
    }
}
