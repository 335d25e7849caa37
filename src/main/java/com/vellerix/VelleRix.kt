package com.vellerix

import androidx.lifecycle.LifecycleOwner
import androidx.media3.exoplayer.ExoPlayer
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.delay
import app.p2p.DiagnosticLogger
import app.p2p.FetchResult
import app.p2p.P2pController
import app.p2p.PlayUrlResolver
import app.p2p.RelaySession

/**
 * Entrada do SDK `vellerix`: [newPlayer] monta o player com o [liveLoadControl]
 * do SDK, [open] conduz um canal ao vivo e [resolveVod] resolve um replay.
 * Uma sessão ativa por vez.
 *
 *     VelleRix.init(application, VelleRixConfig(apiBase = host))
 *
 *     // ao trocar de canal a sessão anterior é fechada
 *     val session = VelleRix.open(channelKey, serviceToken, player, listener)
 *
 * [open] deve ser chamado na thread principal.
 */
object VelleRix {
    /** Versão do SDK. */
    const val VERSION = "1.4.2"
    @Volatile private var app: Application? = null
    @Volatile private var config: VelleRixConfig? = null
    private var resolver: PlayUrlResolver? = null
    private var active: VelleRixSession? = null
    private val main = Handler(Looper.getMainLooper())

    /**
     * Init único por processo. Reinit troca a config e fecha a sessão
     * ativa via [runOnMain].
     */
    @JvmStatic
    fun init(app: Application, config: VelleRixConfig) {
        // Validated before any assignment, so a blank apiBase leaves the previous config and
        // resolver in place.
        require(config.apiBase.isNotBlank()) { "apiBase vazio" }
        VelleRix.app = app
        VelleRix.config = config
        resolver = PlayUrlResolver(config.apiBase)
        DiagnosticLogger.setListener(config.diagSink)
        runOnMain {
            active?.close()
            // P2P is reported on only when the flag is set and the fingerprint is non-blank.
            DiagnosticLogger.logInfo("vellerix $VERSION init (p2p=${config.p2pEnabled && config.p2pKeyFp.isNotBlank()} " +
                "upload=${config.uploadEnabled} rtc=${config.webRtc})")
        }
    }

    /** Player montado com o [liveLoadControl] do SDK. */
    @JvmStatic
    fun newPlayer(context: Context): ExoPlayer =
        ExoPlayer.Builder(context.applicationContext)
            .setLoadControl(liveLoadControl())
            .build()

    @JvmStatic
    fun liveLoadControl() = RelaySession.loadControl()

    /**
     * Conduz um canal ao vivo. Deve ser chamado na thread principal, depois
     * de [init]; fecha a sessão anterior antes de abrir a nova.
     */
    @JvmStatic
    @JvmOverloads
    fun open(channelKey: String, serviceToken: String, player: ExoPlayer, listener: VelleRixListener? = null, lifecycleOwner: LifecycleOwner? = null, options: VelleRixOptions = VelleRixOptions()): VelleRixSession {
        check(Looper.myLooper() == Looper.getMainLooper()) { "VelleRix.open deve ser chamado na thread principal" }
        val cfg = config ?: error("chame VelleRix.init antes de VelleRix.open")
        val context = checkNotNull(app)
        require(channelKey.isNotBlank()) { "channelKey vazio" }
        require(serviceToken.isNotBlank()) { "serviceToken vazio" }
        active?.close()
        val playResolver = checkNotNull(resolver)
        val session = VelleRixSession(
            context, cfg, options, playResolver, channelKey.trim(), serviceToken,
            player, listener, lifecycleOwner,
            { if (active === it) active = null },
        )
        active = session
        session.begin()
        return session
    }

    /**
     * Resolve a URL de VOD de uma live terminada. Exige [init] e key e
     * token não vazios. Erros retentáveis são repetidos até 2 vezes, com
     * espera entre 500 e 3000 ms; o erro final vira [VelleRixException].
     */
    @JvmStatic
    suspend fun resolveVod(key: String, serviceToken: String): VodResolved {
        val resolver = resolver ?: error("chame VelleRix.init antes de VelleRix.resolveVod")
        require(key.isNotBlank()) { "key vazia" }
        require(serviceToken.isNotBlank()) { "serviceToken vazio" }
        var attempt = 0
        while (true) {
            when (val result = resolver.resolveVod(key.trim(), serviceToken)) {
                is FetchResult.CachedUrl ->
                    return VodResolved(result.url, (result.ttlMs / 1_000).toInt())
                is FetchResult.FetchError -> if (result.isRetryable && attempt < 2) {
                    attempt++
                    delay(result.retryAfterMs.coerceIn(500L, 3_000L))
                } else {
                    throw VelleRixException(result.error)
                }
            }
        }
    }

    /**
     * Desmontagem do SDK. Encerra a sessão viva, aguarda o aviso de saída
     * do P2P com teto de [drainTimeoutMs] e limpa o estado global — o host
     * pode chamar [init] de novo depois.
     */
    @JvmStatic
    @JvmOverloads
    fun shutdown(drainTimeoutMs: Long = 700L) {
        // Off the main thread this close is only posted, so it can run after app, config and
        // resolver are cleared below, and the P2P drain does not wait for it.
        runOnMain { active?.close(); active = null }
        val drainStart = System.nanoTime()
        P2pController.stop(drainTimeoutMs)
        DiagnosticLogger.logInfo("shutdown: aviso de saida do P2P concluido em ${(System.nanoTime() - drainStart) / 1_000_000} ms (teto $drainTimeoutMs ms)")
        app = null
        config = null
        resolver = null
    }

    /**
     * Runs inline on the main thread, otherwise posts to the main looper and returns before the
     * block runs.
     */
    private fun runOnMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else main.post(block)
    }
}
