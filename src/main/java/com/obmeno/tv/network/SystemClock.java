package com.obmeno.tv.network;

import G3.Lambda;

import F3.Function0;

final class SystemClock extends Lambda implements Function0<Long> {
    public static final SystemClock INSTANCE = new SystemClock();

    SystemClock() {
        super(0);
    }

    @Override
    public final Long invoke() {
        return Long.valueOf(System.currentTimeMillis());
    }
}
