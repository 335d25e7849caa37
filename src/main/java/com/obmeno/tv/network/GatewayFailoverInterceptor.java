package com.obmeno.tv.network;

import F3.Function1;

import G3.DefaultConstructorMarker;
import G3.Intrinsics;

import Y3.Interceptor;
import Y3.Request;
import Y3.RequestBody;
import Y3.Response;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import t3.ExceptionsKt;
import t3.Result;
import t3.ResultKt;
import t3.Unit;

import u3.CollectionsKt;

public final class GatewayFailoverInterceptor implements Interceptor {
    @Deprecated
    public static final String TAG = "GatewayFailover";
    private static final Companion Companion = new Companion(null);
    private final long connectCapMs;

    public GatewayFailoverInterceptor() {
        this(0L, 1, null);
    }

    public GatewayFailoverInterceptor(long connectCapMs) {
        this.connectCapMs = connectCapMs;
    }

    public GatewayFailoverInterceptor(long connectCapMs, int defaults, DefaultConstructorMarker defaultConstructorMarker) {
        this((defaults & 1) != 0 ? 5000L : connectCapMs);
    }

    @Override // Y3.Interceptor
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Intrinsics.e(chain, "chain");
        Request request = chain.a();
        final String lowerCase = request.k().i().toLowerCase(Locale.ROOT);
        Intrinsics.d(lowerCase, "toLowerCase(...)");
        GatewayHosts instance = GatewayHosts.INSTANCE;
        if (instance.isFamily(lowerCase) && instance.hasAlternatives()) {
            RequestBody body = request.a();
            // A one-shot body cannot be replayed against another host
            if (body != null && body.f()) {
                return chain.d(request);
            }
            final List<String> candidates = instance.order(lowerCase);
            ArrayList<String> failedHosts = new ArrayList<>(2);
            // First gateway-down response, returned when no candidate answers properly
            Response response = null;
            IOException firstError = null;
            int i = 0;
            for (String candidate : candidates) {
                int next = i + 1;
                final boolean isLast = i == CollectionsKt.l(candidates);
                Request attempt = Intrinsics.a(candidate, lowerCase) ? request : request.i().l(request.k().k().g(candidate).c()).b();
                // Only the last candidate keeps the caller's connect timeout; earlier ones are capped
                Interceptor.Chain attemptChain = isLast ? chain : chain.c((int) (chain.b() > 0 ? Math.min(chain.b(), this.connectCapMs) : this.connectCapMs), TimeUnit.MILLISECONDS);
                Response attemptResponse;
                try {
                    attemptResponse = attemptChain.d(attempt);
                } catch (IOException e) {
                    if (chain.call().d()) {
                        throw e;
                    }
                    GatewayHosts.INSTANCE.markDown(candidate);
                    if (firstError == null) {
                        firstError = e;
                    } else {
                        ExceptionsKt.a(firstError, e);
                    }
                    i = next;
                    continue;
                }
                if (!isGatewayDown(attemptResponse.m())) {
                    GatewayHosts.INSTANCE.markUp(candidate);
                    for (String failedHost : failedHosts) {
                        GatewayHosts.INSTANCE.markDown(failedHost);
                    }
                    if (response != null) {
                        response.close();
                    }
                    if (!Intrinsics.a(candidate, CollectionsKt.R(candidates)) && !Intrinsics.a(candidate, GatewayHosts.INSTANCE.primary())) {
                        noteSwitch((String) CollectionsKt.R(candidates), candidate, firstError, response);
                    }
                    return attemptResponse;
                }
                failedHosts.add(candidate);
                if (response == null) {
                    response = attemptResponse;
                } else {
                    attemptResponse.close();
                }
                i = next;
            }
            if (response == null) {
                throw firstError == null ? new IOException("gateway sem resposta") : firstError;
            }
            return response;
        } else {
            return chain.d(request);
        }
    }

    private final boolean isGatewayDown(int code) {
        return code == 502 || code == 503 || code == 504 || (520 <= code && code < 528) || code == 530;
    }

    private final void noteSwitch(String from, String to, IOException ex, Response response) {
        GatewayHosts hosts = GatewayHosts.INSTANCE;
        if (!hosts.firstSwitch(from, to)) {
            return;
        }
        String reason;
        if (ex != null) {
            reason = ex.getClass().getSimpleName();
        } else if (response != null) {
            reason = "HTTP " + response.m();
        } else {
            reason = "falha";
        }
        int index = hosts.family().indexOf(to);
        Log.i(TAG, "dom\u00ednio do gateway: trocou para o reserva #" + index + " (" + reason + ")");
        try {
            Result.Companion companion = Result.f;
            Function1 reportHook = hosts.getReportHook();
            Unit unit;
            if (reportHook != null) {
                reportHook.invoke("reserva #" + index + " · " + reason);
                unit = Unit.a;
            } else {
                unit = null;
            }
            Result.b(unit);
        } catch (Throwable th) {
            Result.Companion companion2 = Result.f;
            Result.b(ResultKt.a(th));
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
