package com.obmeno.tv.network;

import G3.DefaultConstructorMarker;
import G3.Intrinsics;

import Y3.Interceptor;
import Y3.Request;
import Y3.Response;

import android.util.Log;

import java.io.IOException;
import java.util.Set;

import u3.ArraysKt;
import u3.SetsKt;

public final class RetryInterceptor implements Interceptor {
    @Deprecated
    public static final String TAG = "RetryInterceptor";
    private static final Companion Companion = new Companion(null);
    private static final Set<Integer> TRANSIENTES = SetsKt.f(new Integer[]{502, 503, 504});
    private final long[] backoffMs;
    private final int maxRetries;

    public RetryInterceptor() {
        this(0, null, 3, null);
    }

    public RetryInterceptor(int maxRetries, long[] backoffMs) {
        Intrinsics.e(backoffMs, "backoffMs");
        this.maxRetries = maxRetries;
        this.backoffMs = backoffMs;
    }

    public RetryInterceptor(int maxRetries, long[] backoffMs, int defaults, DefaultConstructorMarker defaultConstructorMarker) {
        this((defaults & 1) != 0 ? 2 : maxRetries, (defaults & 2) != 0 ? new long[]{400L, 1000L} : backoffMs);
    }

    @Override // Y3.Interceptor
    public Response intercept(Interceptor.Chain chain) throws IOException {
        IOException error;
        Intrinsics.e(chain, "chain");
        Request request = chain.a();
        int retries = this.maxRetries;
        IOException lastError = null;
        int attempt = 0;
        while (attempt <= retries) {
            if (attempt > 0) {
                long[] backoff = this.backoffMs;
                int index = attempt - 1;
                // Past the end of the backoff table the last delay is reused
                dormir((index < 0 || index > ArraysKt.w(backoff)) ? ArraysKt.H(this.backoffMs) : this.backoffMs[index]);
                Log.i(TAG, "retry " + attempt + "/" + this.maxRetries + " \u2014 " + request.k().d());
            }
            try {
                Response response = chain.d(request);
                if (!Companion.getTRANSIENTES().contains(Integer.valueOf(response.m())) || attempt >= retries) {
                    return response;
                }
                response.close();
                error = lastError;
            } catch (IOException e) {
                error = e;
                if (attempt >= retries) {
                    throw e;
                }
            }
            attempt++;
            lastError = error;
        }
        throw lastError == null ? new IOException("retry esgotado") : lastError;
    }

    private final void dormir(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException unused) {
            Thread.currentThread().interrupt();
        }
    }

    private static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final Set<Integer> getTRANSIENTES() {
            return RetryInterceptor.TRANSIENTES;
        }
    }
}
