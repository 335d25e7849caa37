package com.obmeno.tv.sports;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import okhttp3.Interceptor;

import android.util.Log;

import java.io.IOException;

/**
 * Quando o painel responde HTTP 200 com o corpo curto em texto "slow down", descarta a
 * resposta, espera (backoff linear de BACKOFF_MS por tentativa) e repete a mesma request
 * dentro do OkHttp, ate MAX_ATTEMPTS chamadas no total. A ultima resposta e sempre entregue.
 */
public final class SlowDownRetryInterceptor implements Interceptor {

    @Deprecated
    public static final int MAX_ATTEMPTS = 4;
    @Deprecated
    public static final long BACKOFF_MS = 700L;

    // Tamanho maximo do corpo para considerar "texto curto", lido sem consumir a resposta (peekBody).
    @Deprecated
    public static final long PEEK_BYTES = 120L;

    @Deprecated
    public static final String TAG = "SportsApi";

    private static final Companion Companion = new Companion(null);

    // Exige resposta de sucesso com corpo curto contendo "slow down".
    private boolean isSlowDown(okhttp3.Response response) {
        // Only 2xx responses are checked. Error responses pass through untouched.
        if (!response.isSuccessful()) return false;
        String body;
        try {
            body = response.peekBody(PEEK_BYTES).string();
        } catch (Throwable th) {
            body = null;
        }
        if (body == null) return false;
        // peekBody reads at most 120 bytes, so a full peek means the body may be longer and is
        // never treated as slow down. The match ignores case.
        return body.length() < PEEK_BYTES && StringsKt.contains(body, "slow down", true);
    }

    @Override
    public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
        Intrinsics.checkNotNullParameter(chain, "chain");
        okhttp3.Response response;
        int attempt = 0;
        while (true) {
            response = chain.proceed(chain.request());
            // Calls are numbered 0 to 3, so there are at most 4 calls. The waits are 700, 1400 and
            // 2100 ms, 4200 ms in total. The last response is returned even if it still says slow
            // down.
            if (attempt >= MAX_ATTEMPTS - 1 || !isSlowDown(response)) break;
            // Descarta a resposta intermediaria (libera a conexao) antes de repetir.
            response.close();
            attempt++;
            long sleep = BACKOFF_MS * attempt;
            Log.w(TAG, "painel pediu 'slow down', tentando de novo em " + sleep + "ms (tentativa " + attempt + ")");
            try {
                Thread.sleep(sleep);
            } catch (InterruptedException unused) {
                // Preserva o sinal de interrupcao e segue com uma nova chamada da mesma request.
                Thread.currentThread().interrupt();
                // After an interrupt, one more call is made with no wait, and its result is
                // returned whatever it holds.
                return chain.proceed(chain.request());
            }
        }
        return response;
    }

    private static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
