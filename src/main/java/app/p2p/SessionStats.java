/*
 * Process-wide accumulator for sessions. Each recordSession call adds one session's figures to
 * static totals, keeps the smallest non-negative buffer sample seen so far, and logs the running
 * totals through DiagnosticLogger. The method is synchronized on the single INSTANCE, so
 * concurrent calls update and log one at a time. The totals are private and never reset here.
 */
package app.p2p;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

/** Agregador das sessões de reprodução: acumula os totais e registra um resumo no log. */
public final class SessionStats {

    public static final SessionStats INSTANCE = new SessionStats();

    private static int sessionCount;
    private static long totalDurationMs;
    private static int reconnects;
    private static int smoothRecoveries;
    private static int hardRecoveries;
    /**
     * Long.MAX_VALUE means no valid sample yet, and the log prints that case as -1.
     */
    private static long minBufferMs = Long.MAX_VALUE;
    private static long stalledMs;

    private SessionStats() {
    }

    public final synchronized void recordSession(long durationMs, int reconnectsDelta, int smoothRecoveriesDelta,
            int hardRecoveriesDelta, long minBufferSampleMs, long stalledMsDelta) {
        sessionCount++;
        totalDurationMs += durationMs;
        reconnects += reconnectsDelta;
        smoothRecoveries += smoothRecoveriesDelta;
        hardRecoveries += hardRecoveriesDelta;
        stalledMs += stalledMsDelta;
        // Negative samples are ignored, so -1 leaves the minimum unchanged, while 0 is accepted.
        if (0 <= minBufferSampleMs && minBufferSampleMs < minBufferMs) {
            minBufferMs = minBufferSampleMs;
        }
        // This is double division. For example, 2 reconnects over 1,800,000 ms gives 4.0 per hour.
        // A total duration of 0 gives Infinity, or NaN when reconnects is also 0, and that text is
        // logged as is.
        double reconnectsPerHour = (reconnects * 3600000.0) / totalDurationMs;
        DiagnosticLogger logger = DiagnosticLogger.INSTANCE;
        int sessions = sessionCount;
        // Integer division truncates, so 1,999 ms is logged as 1 s.
        long totalSeconds = totalDurationMs / 1000;
        int reconnectCount = reconnects;
        // String.format uses the default locale here, so the decimal separator can be a comma.
        // Arrays.copyOf only builds the varargs array.
        String reconnectsPerHourStr = String.format("%.1f", Arrays.copyOf(new Object[]{Double.valueOf(reconnectsPerHour)}, 1));
        Intrinsics.checkNotNullExpressionValue(reconnectsPerHourStr, "format(...)");
        int smooth = smoothRecoveries;
        int hard = hardRecoveries;
        long minBuffer = minBufferMs;
        long minBufferLogged = minBuffer == Long.MAX_VALUE ? -1L : minBuffer;
        logger.logInfo("total: sessoes=" + sessions + " tempo=" + totalSeconds + " s reconexoes=" + reconnectCount + " (" + reconnectsPerHourStr + "/h) recuperacoes_suaves=" + smooth + " recuperacoes_duras=" + hard + " menor_buffer=" + minBufferLogged + " ms parado=" + stalledMs + " ms");
    }
}
