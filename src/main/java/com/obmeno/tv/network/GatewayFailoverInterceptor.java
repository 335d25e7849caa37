/*
 * Sends a request to alternative hosts when its host belongs to the gateway family in GatewayHosts
 * and that family has alternatives. Candidates are tried in the order GatewayHosts.order returns,
 * and every candidate except the last gets a capped connect timeout. The first response whose
 * status is not a gateway-down code is returned. If none succeeds, the first gateway-down response
 * is returned, or the first IOException with later ones attached as suppressed. All up/down
 * marking and first-switch reporting goes through the GatewayHosts singleton, which every request
 * shares.
 */
package com.obmeno.tv.network;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kotlin.ExceptionsKt;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.collections.CollectionsKt;

public final class GatewayFailoverInterceptor implements Interceptor {
    @Deprecated
    public static final String TAG = "GatewayFailover";
    private static final Companion Companion = new Companion(null);
    /**
     * Upper bound on the connect timeout for every candidate except the last; the no-argument
     * constructor sets it to 5000 ms.
     */
    private final long connectCapMs;

    public GatewayFailoverInterceptor() {
        this(0L, 1, null);
    }

    public GatewayFailoverInterceptor(long connectCapMs) {
        this.connectCapMs = connectCapMs;
    }

    /**
     * Bit 1 of defaults selects the 5000 ms cap instead of connectCapMs; the no-argument
     * constructor passes 1.
     */
    public GatewayFailoverInterceptor(long connectCapMs, int defaults, DefaultConstructorMarker defaultConstructorMarker) {
        this((defaults & 1) != 0 ? 5000L : connectCapMs);
    }

    @Override // Y3.Interceptor
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Intrinsics.checkNotNullParameter(chain, "chain");
        Request request = chain.request();
        // Lowercasing with Locale.ROOT means the family check and the comparison with candidates
        // do not depend on the device locale's case rules.
        final String lowerCase = request.url().host().toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        GatewayHosts instance = GatewayHosts.INSTANCE;
        if (instance.isFamily(lowerCase) && instance.hasAlternatives()) {
            RequestBody body = request.body();
            // A one-shot body cannot be replayed against another host
            if (body != null && body.isOneShot()) {
                return chain.proceed(request);
            }
            final List<String> candidates = instance.order(lowerCase);
            // Hosts that answered with a gateway-down status; they are marked down only after some
            // later candidate answers properly.
            ArrayList<String> failedHosts = new ArrayList<>(2);
            // First gateway-down response, returned when no candidate answers properly
            Response response = null;
            IOException firstError = null;
            int i = 0;
            for (String candidate : candidates) {
                int next = i + 1;
                // With a single candidate, that candidate is also the last, so it keeps the
                // caller's full connect timeout.
                final boolean isLast = i == CollectionsKt.getLastIndex(candidates);
                // Only the host is rewritten; scheme, port, path, query, headers and body come
                // from the original request.
                Request attempt = Intrinsics.areEqual(candidate, lowerCase) ? request : request.newBuilder().url(request.url().newBuilder().host(candidate).build()).build();
                // Only the last candidate keeps the caller's connect timeout; earlier ones are capped
                Interceptor.Chain attemptChain = isLast ? chain : chain.withConnectTimeout((int) (chain.connectTimeoutMillis() > 0 ? Math.min(chain.connectTimeoutMillis(), this.connectCapMs) : this.connectCapMs), TimeUnit.MILLISECONDS);
                Response attemptResponse;
                try {
                    // The capped timeout is min(caller timeout, connectCapMs), or connectCapMs
                    // alone when the caller's is 0; for example, 10000 ms with the 5000 ms default
                    // gives 5000 ms.
                    attemptResponse = attemptChain.proceed(attempt);
                } catch (IOException e) {
                    // A cancelled call rethrows at once, without marking the host down or trying
                    // further candidates.
                    if (chain.call().isCanceled()) {
                        throw e;
                    }
                    // An IOException marks the host down immediately, while gateway-down statuses
                    // are only recorded in failedHosts.
                    GatewayHosts.INSTANCE.markDown(candidate);
                    if (firstError == null) {
                        firstError = e;
                    } else {
                        ExceptionsKt.addSuppressed(firstError, e);
                    }
                    i = next;
                    continue;
                }
                // Any status outside the gateway-down set counts as an answer, including 4xx and
                // other 5xx codes.
                if (!isGatewayDown(attemptResponse.code())) {
                    GatewayHosts.INSTANCE.markUp(candidate);
                    for (String failedHost : failedHosts) {
                        GatewayHosts.INSTANCE.markDown(failedHost);
                    }
                    // The held gateway-down response is not returned, so it is closed to release
                    // its connection.
                    if (response != null) {
                        response.close();
                    }
                    // A switch is reported only when the winner is neither the first candidate nor
                    // the primary host.
                    if (!Intrinsics.areEqual(candidate, CollectionsKt.first(candidates)) && !Intrinsics.areEqual(candidate, GatewayHosts.INSTANCE.primary())) {
                        // The held response is already closed here; noteSwitch reads only its
                        // status code.
                        noteSwitch((String) CollectionsKt.first(candidates), candidate, firstError, response);
                    }
                    return attemptResponse;
                }
                failedHosts.add(candidate);
                // Only the first gateway-down response is kept; later ones are closed straight
                // away.
                if (response == null) {
                    response = attemptResponse;
                } else {
                    attemptResponse.close();
                }
                i = next;
            }
            // With no held response, every candidate threw; an empty candidate list leaves
            // firstError null and produces a new IOException.
            if (response == null) {
                throw firstError == null ? new IOException("gateway sem resposta") : firstError;
            }
            return response;
        } else {
            return chain.proceed(request);
        }
    }

    /**
     * True for 502, 503, 504, 520 through 527, and 530; for example, 521 counts and 528 does not.
     */
    private final boolean isGatewayDown(int code) {
        return code == 502 || code == 503 || code == 504 || (520 <= code && code < 528) || code == 530;
    }

    /**
     * Logs and reports only when GatewayHosts.firstSwitch accepts this from/to pair. The reason
     * comes from the exception class if there was one, otherwise from the HTTP status, otherwise a
     * fixed word.
     */
    private final void noteSwitch(String from, String to, IOException ex, Response response) {
        GatewayHosts hosts = GatewayHosts.INSTANCE;
        if (!hosts.firstSwitch(from, to)) {
            return;
        }
        String reason;
        if (ex != null) {
            reason = ex.getClass().getSimpleName();
        } else if (response != null) {
            reason = "HTTP " + response.code();
        } else {
            reason = "falha";
        }
        // indexOf gives -1 when the chosen host is not in the family list.
        int index = hosts.family().indexOf(to);
        Log.i(TAG, "dom\u00ednio do gateway: trocou para o reserva #" + index + " (" + reason + ")");
        // Errors from the hook are swallowed, so reporting cannot turn an already successful
        // response into a failure.
        try {
            Function1 reportHook = hosts.getReportHook();
            if (reportHook != null) {
                reportHook.invoke("reserva #" + index + " · " + reason);
            }
        } catch (Throwable th) {
            // a failing report hook is ignored
        }
    }

    private static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
