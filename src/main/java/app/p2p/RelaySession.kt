package app.p2p

import android.os.SystemClock
import app.p2p.P2pController.StartResult
import app.p2p.RelaySession.ConnectionAttempt
import kotlinx.coroutines.delay

private class DelayedHandoff {
    /** After [delayMs], switches to [relayUrl] if [attempt] is still the session's current one. */
    private suspend fun delayedUrlSwitch(delayMs: Long, session: RelaySession, attempt: ConnectionAttempt, relayUrl: String) {
        delay(delayMs)
        // Identity check: if a newer attempt has replaced this one or the session ended during the
        // delay, the switch is dropped.
        if (!session.isActive || session.currentAttempt !== attempt) return
        session.advanceRelayFrom(relayUrl)
    }

    /**
     * Opens a P2P session for [attempt]. On success the local URL is played; on failure P2P is
     * disabled, [directUrl] is played and a mesh retry is scheduled. If the attempt is no longer
     * current, a session that still opened is only logged.
     */
    @Suppress("LongParameterList")
    private suspend fun openSession(
        controller: P2pController,
        session: RelaySession,
        relayUrl: String,
        baseHeaders: String,
        streamUrl: String,
        attempt: ConnectionAttempt,
        directUrl: String,
    ) {
        val startedAt = SystemClock.elapsedRealtime()
        val result = controller.open(session, relayUrl, baseHeaders, streamUrl)
        // The result is applied only while this attempt is still current by identity and no
        // seamless check has run; otherwise it is only logged below.
        if (session.isActive && session.currentAttempt === attempt && !attempt.seamlessChecked) {
            // openPending is cleared only for the attempt that is still current.
            attempt.openPending = false
            when (result) {
                is StartResult.Success -> {
                    attempt.localUrl = result.url
                    DiagnosticLogger.logInfo("p2p: sessao aberta em ${SystemClock.elapsedRealtime() - startedAt} ms; tocando pela URL local")
                    session.playUrl(result.url, attempt)
                    session.onSessionOpened(attempt)
                }

                is StartResult.Failed -> {
                    // P2P is marked inactive on the attempt before playback falls back to
                    // directUrl.
                    attempt.p2pActive = false
                    DiagnosticLogger.logWarning("p2p: nao abriu (${result.code}) em ${SystemClock.elapsedRealtime() - startedAt} ms — toca direto no balance")
                    session.disableP2pWithReason(result.code, relayUrl)
                    session.playUrl(directUrl, attempt)
                    // The retry reason carries the failure code, so code X gives "open_X".
                    session.scheduleMeshRetryFrom("open_${result.code}")
                }
            }
            return
        }
        if (result is StartResult.Success) DiagnosticLogger.logInfo("p2p: sessao aberta depois da tentativa ser abandonada — sera substituida/encerrada")
    }

    /** After [delayMs], clears the retry timer and re-checks the P2P retry from [retryFrom]. */
    private suspend fun delayedReset(delayMs: Long, session: RelaySession, retryFrom: Long) {
        delay(delayMs)
        // The timer reference is cleared before the re-check runs.
        session.retryTimerJob = null
        session.checkP2pRetryFrom(retryFrom)
    }

    /** After [delayMs], starts resolving again if the session is still active. */
    private suspend fun delayedEnable(delayMs: Long, session: RelaySession) {
        delay(delayMs)
        // Only session activity is checked, not which attempt is current.
        if (!session.isActive) return
        session.startResolveFrom(apply = true)
    }

    /**
     * Second call to [P2pController.open]. If the session context is unchanged, a success hands
     * the new URL to the session and a failure disables P2P and schedules a mesh retry; otherwise
     * a session that still opened is only logged.
     */
    @Suppress("LongParameterList")
    private suspend fun retryOpenSession(
        controller: P2pController,
        session: RelaySession,
        relayUrl: String,
        baseHeaders: String,
        streamUrl: String,
        attempt: ConnectionAttempt,
        channelId: Long,
    ) {
        val startedAt = SystemClock.elapsedRealtime()
        val result = controller.open(session, relayUrl, baseHeaders, streamUrl)
        // Measured once, so the log and onP2pOpened report the same duration.
        val elapsed = SystemClock.elapsedRealtime() - startedAt
        // Stricter than openSession: the result is also dropped if the session went to the
        // background or the channel changed since the retry began.
        if (!session.isActive ||
            session.currentAttempt !== attempt ||
            attempt.seamlessChecked ||
            session.inBackground ||
            session.channelId != channelId
        ) {
            // A stale success is only logged here; nothing is closed in this method.
            if (result is StartResult.Success) DiagnosticLogger.logInfo("p2p: nova tentativa: sessao aberta depois de o contexto mudar — sera encerrada/substituida")
            return
        }
        when (result) {
            is StartResult.Success -> {
                session.onP2pOpened(attempt, result.url, elapsed)
            }

            is StartResult.Failed -> {
                DiagnosticLogger.logWarning("p2p: nova tentativa: a sessao nao abriu (${result.code}) em ${elapsed} ms — o direto segue tocando")
                // Unlike openSession, no URL is played on failure, so current direct playback
                // continues.
                session.disableP2pWithReason(result.code, relayUrl)
                session.scheduleMeshRetryFrom("open_${result.code}")
            }
        }
    }

    private fun forwardToSession(controller: P2pController, session: RelaySession) = controller.stats(session)

    private object ThrowableCause : (Throwable) -> Throwable? {
        override fun invoke(it: Throwable): Throwable? = it.cause
    }

    private object DescribeThrowable : (Throwable) -> CharSequence {
        /**
         * A null message prints as "null", so "IOException: null".
         */
        override fun invoke(it: Throwable): CharSequence = "${it::class.java.simpleName}: ${it.message}"
    }
}
