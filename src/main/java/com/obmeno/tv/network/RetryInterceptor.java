/*
 * Repeats a request after IOExceptions and after 502, 503 or 504 responses, with up to maxRetries
 * extra attempts (2 by default). It sleeps between attempts using the backoff table, which
 * defaults to 400 ms and then 1000 ms. The final attempt's response is returned whatever its
 * status, and its IOException is thrown as is.
 */
package com.obmeno.tv.network;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import android.util.Log;

import java.io.IOException;
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.collections.SetsKt;

public final class RetryInterceptor implements Interceptor {
    @Deprecated
    public static final String TAG = "RetryInterceptor";
    private static final Companion Companion = new Companion(null);
    private static final Set<Integer> TRANSIENTES = SetsKt.setOf(new Integer[]{502, 503, 504});
    private final long[] backoffMs;
    /**
     * Count of extra attempts, so the total number of attempts is maxRetries + 1.
     */
    private final int maxRetries;

    public RetryInterceptor() {
        this(0, null, 3, null);
    }

    public RetryInterceptor(int maxRetries, long[] backoffMs) {
        Intrinsics.checkNotNullParameter(backoffMs, "backoffMs");
        this.maxRetries = maxRetries;
        this.backoffMs = backoffMs;
    }

    public RetryInterceptor(int maxRetries, long[] backoffMs, int defaults, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 1 of defaults selects 2 retries and bit 2 selects the {400, 1000} ms backoff.
        this((defaults & 1) != 0 ? 2 : maxRetries, (defaults & 2) != 0 ? new long[]{400L, 1000L} : backoffMs);
    }

    @Override // Y3.Interceptor
    public Response intercept(Interceptor.Chain chain) throws IOException {
        IOException error;
        Intrinsics.checkNotNullParameter(chain, "chain");
        Request request = chain.request();
        int retries = this.maxRetries;
        IOException lastError = null;
        int attempt = 0;
        while (attempt <= retries) {
            if (attempt > 0) {
                long[] backoff = this.backoffMs;
                // Retry n waits backoffMs[n-1]; with the default table and 3 retries the waits are
                // 400, 1000 and 1000 ms. backoffMs must be non-empty when retries happen, because
                // last() throws on an empty array.
                int index = attempt - 1;
                // Past the end of the backoff table the last delay is reused
                dormir((index < 0 || index > ArraysKt.getLastIndex(backoff)) ? ArraysKt.last(this.backoffMs) : this.backoffMs[index]);
                Log.i(TAG, "retry " + attempt + "/" + this.maxRetries + " \u2014 " + request.url().encodedPath());
            }
            try {
                Response response = chain.proceed(request);
                // A non-transient status, or any status on the final attempt, ends the loop with
                // that response.
                if (!Companion.getTRANSIENTES().contains(Integer.valueOf(response.code())) || attempt >= retries) {
                    return response;
                }
                // The discarded response is closed before retrying so its connection is released.
                response.close();
                // A transient status records no new error, so lastError keeps the most recent
                // IOException, if there was one.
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
        // Reached only when maxRetries is negative, since otherwise the final attempt always
        // returns or throws.
        throw lastError == null ? new IOException("retry esgotado") : lastError;
    }

    /**
     * An interrupt ends the sleep early and restores the thread's interrupted flag, and the next
     * attempt then runs without the remaining delay.
     */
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
