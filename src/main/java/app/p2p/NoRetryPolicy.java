package app.p2p;

import L0.k_2;
import L0.m_2;

import org.jetbrains.annotations.NotNull;

/** Política de erro de carregamento que nunca retenta. */
final class NoRetryPolicy extends k_2 {

    /**
     * Holds no state, so one shared instance serves every caller. The private constructor keeps it
     * the only one.
     */
    public static final NoRetryPolicy INSTANCE = new NoRetryPolicy();

    private NoRetryPolicy() {
    }

    @Override
    public int c(int dataType) {
        return 0;
    }

    @Override
    public long d(@NotNull m_2.c_2 loadErrorInfo) {
        G3.k_2.e(loadErrorInfo, "loadErrorInfo");
        return -9223372036854775807L; // TIME_UNSET: sem nova tentativa
    }
}
