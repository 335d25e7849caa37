package app.p2p;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;

import kotlin.jvm.internal.Intrinsics;

import android.net.Uri;

import java.io.IOException;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

// Encapsula uma fonte de dados; depois de cancel(), leituras terminam e erros são ignorados.
public final class CancellableDataSource implements DataSource {

    private final DataSource upstream;
    /**
     * volatile so that a flag set by cancel on one thread is seen by another thread inside read or open.
     */
    private volatile boolean closed;

    public CancellableDataSource(@NotNull DataSource upstream) {
        Intrinsics.checkNotNullParameter(upstream, "upstream");
        this.upstream = upstream;
    }

    @Override
    public int read(@NotNull byte[] buffer, int offset, int length) throws IOException {
        Intrinsics.checkNotNullParameter(buffer, "buffer");
        // After cancel, read returns -1 and open returns 0 without calling upstream. Errors raised once
        // closed is set are swallowed the same way. Only read also masks RuntimeException.
        if (closed) return -1;
        try {
            return upstream.read(buffer, offset, length);
        } catch (IOException err) {
            if (closed) return -1;
            throw err;
        } catch (RuntimeException err) {
            if (closed) return -1;
            throw err;
        }
    }

    @Override
    public void close() throws IOException {
        try {
            upstream.close();
        } catch (IOException err) {
            if (closed) return;
            throw err;
        }
    }

    @Override
    public long open(@NotNull DataSpec dataSpec) throws IOException {
        Intrinsics.checkNotNullParameter(dataSpec, "dataSpec");
        if (closed) return 0;
        try {
            return upstream.open(dataSpec);
        } catch (IOException err) {
            if (closed) return 0;
            throw err;
        }
    }

    @NotNull
    @Override
    public Map getResponseHeaders() {
        Map map = upstream.getResponseHeaders();
        Intrinsics.checkNotNullExpressionValue(map, "getResponseHeaders(...)");
        return map;
    }

    @Override
    public void addTransferListener(@NotNull TransferListener transferListener) {
        Intrinsics.checkNotNullParameter(transferListener, "transferListener");
        upstream.addTransferListener(transferListener);
    }

    @Override
    public Uri getUri() {
        return upstream.getUri();
    }

    /**
     * The flag is set before upstream is closed. A call blocked in upstream that fails because of
     * this close then sees closed and returns quietly instead of throwing. Any failure of the
     * close itself is caught here.
     */
    public final void cancel() {
        closed = true;
        try {
            upstream.close();
        } catch (Throwable th) {
        }
    }
}
