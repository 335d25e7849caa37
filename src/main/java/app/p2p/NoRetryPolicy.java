/*
 * Media3 load error policy that asks for zero minimum retries and returns TIME_UNSET as the retry
 * delay, so every error is treated as final. The single shared INSTANCE and the private
 * constructor make it a singleton.
 */
package app.p2p;

import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/** Política de erro de carregamento que nunca retenta. */
final class NoRetryPolicy extends DefaultLoadErrorHandlingPolicy {

    public static final NoRetryPolicy INSTANCE = new NoRetryPolicy();

    private NoRetryPolicy() {
    }

    @Override
    public int getMinimumLoadableRetryCount(int dataType) {
        return 0;
    }

    @Override
    public long getRetryDelayMsFor(@NotNull LoadErrorHandlingPolicy.LoadErrorInfo loadErrorInfo) {
        Intrinsics.checkNotNullParameter(loadErrorInfo, "loadErrorInfo");
        // The literal equals Long.MIN_VALUE + 1, the value Media3 uses for C.TIME_UNSET.
        return -9223372036854775807L; // TIME_UNSET: sem nova tentativa
    }
}
