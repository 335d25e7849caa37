package com.obmeno.tv.ui.home

import android.os.SystemClock
import android.util.Log

import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

import com.vellerix.GwError
import com.vellerix.GwErrorKind
import com.vellerix.VelleRix
import com.vellerix.VelleRixListener
import com.vellerix.VelleRixSession
import com.vellerix.GwState
import com.vellerix.GwStats
import com.obmeno.tv.network.AuthRepository
import com.obmeno.tv.network.Channel
import com.obmeno.tv.network.ChannelCatalogHolder
import com.obmeno.tv.network.LiveHandoffHolder
import com.obmeno.tv.network.ServerFailover

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import live.LiveEngine

/**
 * Prévia ao vivo via vellerix: um player reutilizado, um canal por vez.
 */
class LivePreviewController(
    private val activity: ComponentActivity,
    private val playerView: PlayerView,
    /** Recebe cada transição de estado da prévia. */
    private val onState: (PreviewState) -> Unit,
) {
    /**
     * Error carries "unavailable", "no_source" or "no_session".
     */
    sealed interface PreviewState {
        object Stopped : PreviewState
        object Loading : PreviewState
        object Playing : PreviewState
        data class Error(val message: String) : PreviewState
    }

    private var player: ExoPlayer? = null
    // Sessão do vellerix do canal em prévia.
    private var session: VelleRixSession? = null
    private var channel: Channel? = null

    // O vídeo do canal atual já apareceu.
    private var ready = false
    // Quantas variantes do canal já foram tentadas nesta prévia.
    private var variantIndex = 0
    // Recuperação de servidor, com no mínimo 12 s entre tentativas.
    private var recoverJob: Job? = null
    private var lastRecoverMs = 0L

    // Canal guardado para retomar a prévia depois.
    private var pendingChannel: Channel? = null
    private var restartJob: Job? = null

    /** O canal em prévia agora (null = parado). */
    val currentChannel: Channel? get() = channel

    /** Há canal em prévia e o vídeo dele já apareceu. */
    val isActive: Boolean get() = channel != null && ready

    private val listener = object : VelleRixListener {
        override fun onVideoVisible() {
            // Callbacks that arrive after stop, handoff or release find channel null and are
            // ignored.
            if (channel == null) return
            ready = true
            // Resetting on success lets a later error walk through every variant again.
            variantIndex = 0
            emitState(PreviewState.Playing)
        }
        override fun onState(state: GwState, attempt: Int) {
            if (channel == null) return
            if (state == GwState.OPENING || state == GwState.RECONNECTING) {
                emitState(PreviewState.Loading)
                // A partir da primeira reconexão, tenta trocar de servidor.
                if (state == GwState.RECONNECTING && attempt >= 1) scheduleRecover()
            }
        }
        override fun onError(error: GwError) {
            Log.w("LivePreview", "erro do vellerix: ${error.kind} http=${error.http} (${error.reason})")
            // This is cleared even when no channel is set.
            ready = false
            if (channel == null) return
            // Fonte inexistente ou chave inválida: tenta outra variante do mesmo canal.
            if ((error.kind == GwErrorKind.NOT_FOUND || error.kind == GwErrorKind.BAD_KEY) && tryNextVariant()) {
                return
            }
            emitState(PreviewState.Error("unavailable"))
        }
        // The preview shows neither stats nor the opening cover.
        override fun onStats(stats: GwStats) {}
        override fun onOpeningCover(open: Boolean) {}
    }

    /** Passa para a próxima variante do canal que tenha fonte; false se não houver. */
    private fun tryNextVariant(): Boolean {
        val current = channel ?: return false
        val variants = ChannelCatalogHolder.catalog?.variantsByChid?.get(current.chid) ?: return false
        // variantIndex caps the jumps at size - 1. With 3 variants, at most 2 jumps happen before
        // an error is emitted.
        if (variants.size < 2 || variantIndex >= variants.size - 1) return false
        // If the current chid is missing from the list, the search starts from the first variant.
        val start = variants.indexOfFirst { it.channel.chid == current.chid }.coerceAtLeast(0)
        // Step 1 skips the current variant. The modulo wraps around, so each other variant is
        // checked once.
        for (step in 1 until variants.size) {
            val candidate = variants[(start + step) % variants.size].channel
            val source = LiveEngine.getFirstSourceAddress(candidate)
            if (!source.isNullOrBlank()) {
                variantIndex++
                Log.d(
                    "LivePreview",
                    "prévia: pulo de qualidade -> chid ${candidate.chid} [$variantIndex/${variants.size - 1}]",
                )
                // restart = false keeps variantIndex, so the cap still holds across jumps.
                play(candidate, false)
                return true
            }
        }
        return false
    }

    private fun emitState(state: PreviewState) {
        onState(state)
    }

    private fun ensurePlayer(): ExoPlayer {
        player?.let { return it }
        val created = VelleRix.newPlayer(activity)
        player = created
        playerView.player = created
        // Keeps the last frame on screen while the player is reset.
        playerView.setKeepContentOnPlayerReset(true)
        return created
    }

    /** Pede troca de servidor; se trocou, reabre o canal atual. */
    private fun scheduleRecover() {
        // Only one recovery runs at a time, and a new one starts no sooner than 12 s after the
        // last start.
        if (recoverJob?.isActive == true) return
        val now = SystemClock.elapsedRealtime()
        if (now - lastRecoverMs < 12_000L) return
        // The time is stored before the launch, so a failed recovery also counts toward the 12 s.
        lastRecoverMs = now
        recoverJob = activity.lifecycleScope.launch {
            val outcome = ServerFailover.recover(activity.applicationContext, AuthRepository())
            if (outcome == ServerFailover.Outcome.SWITCHED) {
                // The channel may have changed or stopped while recovery ran. Whatever is current
                // now is reopened, and its variant count is kept.
                val current = currentChannel ?: return@launch
                Log.i("LivePreview", "prévia: trocou de servidor \u2014 retocando o canal")
                play(current, false)
            }
        }
    }

    /** Para a prévia e libera o player. */
    fun stop() {
        // Jobs are cancelled first so a pending resume or recovery cannot reopen a channel after
        // the stop.
        restartJob?.cancel()
        recoverJob?.cancel()
        channel = null
        ready = false
        releasePlayer()
        emitState(PreviewState.Stopped)
    }

    /** Fecha a sessão e libera o player. */
    private fun releasePlayer() {
        // The session is closed before its player is released.
        session?.close()
        session = null
        playerView.player = null
        player?.release()
        player = null
    }

    /**
     * Retoma a prévia do canal deixado pela tela cheia (ou guardado aqui),
     * depois de uma pausa curta.
     */
    fun resumeHandoff() {
        // The handoff channel wins over the stashed one. Both are cleared, so each is resumed only
        // once.
        val target = LiveHandoffHolder.channel ?: pendingChannel ?: return
        LiveHandoffHolder.channel = null
        pendingChannel = null
        // During the delay, listener callbacks are ignored.
        channel = null
        restartJob?.cancel()
        restartJob = activity.lifecycleScope.launch {
            delay(900)
            // Nothing starts once the activity is finishing or destroyed.
            if (!activity.isFinishing && !activity.isDestroyed) play(target)
        }
    }

    /** Guarda o canal atual para retomar depois e para a prévia. */
    fun stashChannel() {
        // With no channel, pendingChannel is left as it was and no Stopped state is emitted.
        val cur = channel ?: return
        pendingChannel = cur
        stop()
    }

    /**
     * Abre a prévia de [newChannel]. Com `restart`, volta à primeira variante.
     */
    fun play(newChannel: Channel, restart: Boolean = true) {
        Log.d("LivePreview", "play: ${newChannel.name?.init} chid=${newChannel.chid}")
        // An explicit play overrides any pending resume.
        restartJob?.cancel()
        pendingChannel = null
        ready = false
        if (restart) variantIndex = 0
        // The channel is set before the source check, so currentChannel already reports it when
        // Error("no_source") is emitted.
        channel = newChannel
        val address = LiveEngine.getFirstSourceAddress(newChannel)
        if (address == null) {
            releasePlayer()
            emitState(PreviewState.Error("no_source"))
            return
        }
        val p = ensurePlayer()
        emitState(PreviewState.Loading)
        // The previous session is closed before a new one opens on the same player.
        session?.close()
        session = LiveEngine.openChannel(
            activity.application,
            address,
            p,
            listener,
            null,
            !LiveEngine.hasAdultTag(ChannelCatalogHolder.catalog, newChannel),
            false,
        ).also { if (it == null) emitState(PreviewState.Error("no_session")) }
    }

    /** Libera tudo sem emitir estado. */
    fun release() {
        // Unlike stop, this emits no state, so onState is not called during teardown.
        restartJob?.cancel()
        recoverJob?.cancel()
        releasePlayer()
        channel = null
    }

    /** Entrega o canal atual à tela cheia e para a prévia. */
    fun handoff() {
        val cur = channel ?: return
        LiveHandoffHolder.channel = cur
        // Also stashed locally, so resumeHandoff still has a channel if the holder was cleared
        // elsewhere.
        pendingChannel = cur
        restartJob?.cancel()
        channel = null
        ready = false
        releasePlayer()
        emitState(PreviewState.Stopped)
    }

    companion object
}
