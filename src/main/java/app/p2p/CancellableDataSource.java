package app.p2p;

import G3.k_2;

import android.net.Uri;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import t3.n;
import t3.v_2;

import v0.p_2;
import v0.r_2;
import v0.w_2;

// Encapsula uma fonte de dados; depois de cancel(), leituras terminam e erros são ignorados.
public final class CancellableDataSource implements v0.g_2 {

    private final v0.g_2 upstream;
    /**
     * volatile so that a flag set by cancel on one thread is seen by another thread inside c or e.
     */
    private volatile boolean closed;

    public CancellableDataSource(@NotNull v0.g_2 upstream) {
        k_2.e(upstream, "upstream");
        this.upstream = upstream;
    }

    @Override
    public int c(@NotNull byte[] buffer, int offset, int length) throws IOException {
        k_2.e(buffer, "buffer");
        // After cancel, c returns -1 and e returns 0 without calling upstream. Errors raised once
        // closed is set are swallowed the same way. Only c also masks RuntimeException.
        if (closed) return -1;
        try {
            return upstream.c(buffer, offset, length);
        } catch (IOException err) {
            if (closed) return -1;
            throw err;
        } catch (RuntimeException err) {
            if (closed) return -1;
            throw err;
        }
    }

    @Override
    public void close() throws v0.a_2.a_3, v0.d_2.a_2, p_2.b_2, r_2, w_2.a_2 {
        try {
            upstream.close();
        } catch (IOException err) {
            if (closed) return;
            throw err;
        }
    }

    @Override
    public long e(@NotNull v0.k_2 dataSpec) throws UnsupportedEncodingException, q0.C_2, v0.h_2 {
        k_2.e(dataSpec, "dataSpec");
        if (closed) return 0;
        try {
            return upstream.e(dataSpec);
        } catch (IOException err) {
            if (closed) return 0;
            throw err;
        }
    }

    @NotNull
    @Override
    public Map g() {
        Map map = upstream.g();
        k_2.d(map, "getResponseHeaders(...)");
        return map;
    }

    @Override
    public void h(@NotNull v0.y_2 transferListener) {
        k_2.e(transferListener, "transferListener");
        upstream.h(transferListener);
    }

    @Override
    public Uri l() {
        return upstream.l();
    }

    /**
     * The flag is set before upstream is closed. A call blocked in upstream that fails because of
     * this close then sees closed and returns quietly instead of throwing. Any failure of the
     * close itself is caught here.
     */
    public final void cancel() {
        closed = true;
        try {
            n.a_2 companion = n.f;
            upstream.close();
            n.b(v_2.a);
        } catch (Throwable th) {
            n.a_2 companion = n.f;
            n.b(t3.o_2.a(th));
        }
    }
}
