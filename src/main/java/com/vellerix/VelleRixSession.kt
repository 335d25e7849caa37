/*
 * Connects an ExoPlayer to a RelaySession engine and turns the engine's PlaybackListener callbacks
 * into a GwStats StateFlow and calls on the app's VelleRixListener. Every stats or state update
 * copies the current statsFlow value, so fields not named in a callback keep their last value. The
 * closed flag stops stats and state updates once close has run. begin must run once before the
 * engine plays anything, and close ends the session for good.
 */
package com.vellerix

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.exoplayer.ExoPlayer
import app.p2p.DiagnosticLogger
import app.p2p.P2pSnapshot
import app.p2p.PlayUrlResolver
import app.p2p.PlaybackListener
import app.p2p.RelaySession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Sessao de um canal GW Live.
 *
 * Ciclo de vida:
 *  - [begin] liga player + engine;
 *  - o app repassa isto: [retry] no botao "Tentar novamente", [onHostPause] /
 *    [onHostResume] no onPause/onResume da Activity e [close] no onDestroy.
 *
 * Com um LifecycleOwner, onStart/onStop/onDestroy sao ligados sozinhos.
 */
class VelleRixSession internal constructor(
    context: Context,
    private val cfg: VelleRixConfig,
    options: VelleRixOptions,
    resolver: PlayUrlResolver,
    channelKey: String,
    serviceToken: String,
    private val player: ExoPlayer,
    private val listener: VelleRixListener?,
    private val lifecycleOwner: LifecycleOwner?,
    private val onClosed: (VelleRixSession) -> Unit,
) {

    /**
     * Volatile so that a close on one thread is seen by engine callbacks and host calls on other
     * threads.
     */
    @Volatile
    private var closed = false
    private val statsFlow = MutableStateFlow(GwStats())

    /**
     * SupervisorJob keeps one failed child from cancelling the others, and the scope is handed to
     * the engine.
     */
    private val scope =
        CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private val playbackCallback = object : PlaybackListener {
        override fun onStats(bytesPerSec: Long, bufferPct: Int, snapshot: P2pSnapshot?, viaP2p: Boolean) {
            if (closed) return
            val next = statsFlow.value.copy(
                kbps = ((bytesPerSec * 8) / 1000).toInt(),
                bufferPct = bufferPct,
                mode = if (snapshot?.mode == "mesh") GwMode.MESH else GwMode.DIRECT,
                viaP2p = viaP2p,
                peers = snapshot?.neighbors ?: 0,
                reliefPct = snapshot?.reliefPct?.toInt() ?: 0,
            )
            // Published before the listener runs, so collectors of stats see the value even if the
            // callback throws.
            statsFlow.value = next
            try {
                listener?.onStats(next)
            } catch (e: Throwable) {
                // Exceptions from the app's callback are logged here so they never reach the
                // engine.
                DiagnosticLogger.log("callback do app lancou " + e.javaClass.simpleName)
            }
        }

        override fun onCover(show: Boolean) {
            try {
                listener?.onOpeningCover(show)
            } catch (e: Throwable) {
                DiagnosticLogger.log("callback do app lancou " + e.javaClass.simpleName)
            }
        }

        // A connected relay resets the retry round to zero.
        override fun onRelayConnected() = updateState(GwState.PLAYING, reconnectRound = 0)

        override fun onAutoRetry(reconnectRound: Int) =
            updateState(GwState.RECONNECTING, reconnectRound)

        override fun onError(error: GwError) {
            updateState(GwState.ERROR, reconnectRound = 0)
            try {
                listener?.onError(error)
            } catch (e: Throwable) {
                DiagnosticLogger.log("callback do app lancou " + e.javaClass.simpleName)
            }
        }

        override fun onConnecting(reconnecting: Boolean) =
            updateState(if (reconnecting) GwState.RECONNECTING else GwState.OPENING, reconnectRound = 0)

        override fun onVideoVisible() {
            try {
                listener?.onVideoVisible()
            } catch (e: Throwable) {
                DiagnosticLogger.log("callback do app lancou " + e.javaClass.simpleName)
            }
        }
    }

    private val engine = RelaySession(
        context = context,
        scope = scope,
        ui = playbackCallback,
        config = cfg,
        options = options,
        resolver = resolver,
        channelKey = channelKey,
        serviceToken = serviceToken,
    )

    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) = onHostResume()
        override fun onStop(owner: LifecycleOwner) = onHostPause()
        // Uses the default stopChannel = true.
        override fun onDestroy(owner: LifecycleOwner) = close()
    }

    val stats: StateFlow<GwStats> = statsFlow

    /** Termine a sessao ao navegar para outra tela. */
    @JvmOverloads
    fun close(stopChannel: Boolean = true) {
        if (closed) return
        closed = true
        // Any exception while removing the observer is swallowed so that shutdown continues.
        runCatching { lifecycleOwner?.lifecycle?.removeObserver(lifecycleObserver) }
        // The engine is closed before the scope it was given is cancelled.
        engine.close(stopChannel)
        scope.cancel()
        // Keeps the last kbps, buffer and peer figures and sets only the state and the round.
        val closedState = statsFlow.value.copy(state = GwState.CLOSED, reconnectRound = 0)
        statsFlow.value = closedState
        try {
            listener?.onState(GwState.CLOSED, 0)
        } catch (e: Throwable) {
            DiagnosticLogger.log("callback do app lancou " + e.javaClass.simpleName)
        }
        // Runs last, after the listener has seen CLOSED.
        onClosed(this)
    }

    fun isOpen(): Boolean = !closed

    private fun updateState(state: GwState, reconnectRound: Int) {
        if (closed) return
        val current = statsFlow.value
        // Skips repeated identical callbacks, so the listener hears each state and round change
        // only once.
        if (current.state == state && current.reconnectRound == reconnectRound) return
        statsFlow.value = current.copy(state = state, reconnectRound = reconnectRound)
        try {
            listener?.onState(state, reconnectRound)
        } catch (e: Throwable) {
            DiagnosticLogger.log("callback do app lancou " + e.javaClass.simpleName)
        }
    }

    /** Liga o player Exo a engine e inicia o canal. */
    internal fun begin() {
        engine.attachPlayer(player)
        // If the owner is already started, registering fires onStart at once, so onForeground can
        // run before openChannel.
        lifecycleOwner?.lifecycle?.addObserver(lifecycleObserver)
        engine.openChannel()
    }

    fun onHostPause() {
        // Calls made after close are ignored, and the same holds for resume and retry.
        if (!closed) engine.onBackground()
    }

    fun onHostResume() {
        if (!closed) engine.onForeground()
    }

    /** Botao "Tentar novamente" da tela de erro: reinicia o canal. */
    fun retry() {
        if (!closed) engine.reload()
    }
}
