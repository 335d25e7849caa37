/*
 * Plays one live channel through an ExoPlayer by resolving the channel key into an ordered list of
 * relay URLs and trying them one at a time. Each try is guarded by a watchdog and backed by
 * failover and timed retry rounds. Player callbacks and the watchdog send every failure into
 * onRelayError, which classifies it and then picks one of four outcomes: a fast reconnect to the
 * same relay, the next untried relay, another automatic round, or a final error for the UI. When
 * P2P is configured and allowed, the first relay is opened through a P2P session that yields a
 * local URL, with its own stats loop and a backoff retry that can move back onto P2P without
 * rebuilding the player. The active flag, a generation counter and the identity of the current
 * Attempt let every coroutine and posted callback drop stale results, while opening times, frame
 * gaps during switches and per-session figures are logged along the way.
 */
package app.p2p

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.annotation.OptIn
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.video.VideoFrameMetadataListener
import app.p2p.P2pController.StartResult
import com.vellerix.GwError
import com.vellerix.GwErrorKind
import com.vellerix.VelleRixConfig
import com.vellerix.VelleRixOptions
import java.io.File
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.PortUnreachableException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Sessao de reproducao do canal pelos relays (balances): resolve o canal, percorre as bases
 * com failover e rodadas automaticas, tenta o caminho P2P quando permitido e mede abertura,
 * trocas e saude da sessao.
 */
@OptIn(UnstableApi::class)
class RelaySession(
    context: Context,
    private val scope: CoroutineScope,
    private val ui: PlaybackListener,
    private val config: VelleRixConfig,
    private val options: VelleRixOptions,
    private val resolver: PlayUrlResolver,
    private val channelKey: String,
    private val serviceToken: String,
) {
    /**
     * Keeps the application context, so the session never holds an activity; the debug flag files
     * and the integrity check also read it.
     */
    private val context: Context = context.applicationContext
    /**
     * Main-thread handler for the cover and opening-log timeouts, switch-window closing and
     * early-frame callbacks; close() removes every message still pending on it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * -1 means no channel has been resolved; every P2P path and P2P retry requires channelId >= 0.
     */
    private var channelId = -1L

    /**
     * Buffered duration at the first frame and at the first playing state of an opening; -1 until
     * measured, reset by beginOpening.
     */
    private var bufferAtFirstFrame = -1L
    private var bufferAtPlaying = -1L
    /**
     * Starts true so logOpening does nothing before beginOpening clears it; logOpening sets it
     * back to true, so each opening produces a single "abertura" line.
     */
    private var openLogged = true
    /**
     * Frames counted after the first frame of an opening was shown; atomic because it is
     * incremented from the video frame listener and reset from beginOpening.
     */
    private val framesSinceOpen = AtomicInteger()
    /**
     * Reason logged as capa=; stays at its default until revealVideo records "limite" (timeout) or
     * "movendo" (second frame).
     */
    private var coverReason = "nao"

    /**
     * Fires 2500 ms after scheduleCoverTimeout when no moving frame removed the cover first;
     * removes the cover and forces the opening log even without a tenth frame.
     */
    private val coverTimeout = Runnable {
        revealVideo("limite")
        logOpening(true)
    }
    /**
     * Forces the opening log 4000 ms after the first frame, for openings where the tenth frame
     * never arrives.
     */
    private val openLogTimeout = Runnable { logOpening(true) }

    /**
     * Frames seen after a P2P re-prepare; only the first increment after that re-prepare's first
     * rendered frame writes the "reprepare" log line.
     */
    private val reprepareFrames = AtomicInteger()

    /**
     * True when the app is built with the debuggable flag; only then do the flag files below take
     * effect.
     */
    private val debuggable = this.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    // Em builds de depuracao, arquivos na pasta do app desligam a emenda ou ligam o modo legado.
    private val spliceEnabled = !debuggable || !File(this.context.filesDir, "gw_nosplice").exists()
    /**
     * When true, seamless switches are never used, isStalled uses the older thresholds, and P2P
     * retry scheduling is skipped.
     */
    private val legacyMode = debuggable && File(this.context.filesDir, "gw_legacy").exists()

    /**
     * Label of the open switch window, written to the "troca" log line by closeSwitchWindow.
     */
    private var switchType = ""
    /**
     * Lowest buffer sampled this session; Long.MAX_VALUE means no sample yet and is reported as
     * -1.
     */
    private var minBufferMs = Long.MAX_VALUE

    /**
     * Forwards each frame's planned release time to onFrameAboutToRender for frame-gap and opening
     * measurements.
     */
    private val frameListener = VideoFrameMetadataListener { _, releaseTimeNs, _, _ ->
        onFrameAboutToRender(releaseTimeNs)
    }

    /**
     * Relay URLs in the order UrlBlocklist.INSTANCE.sortByBlocked returned them; Attempt.index points into
     * this list, and P2P is only ever opened on index 0.
     */
    private var relays: List<String> = emptyList()
    /**
     * Error timestamps for the current relay, trimmed to the last 30 s; tryRelay clears them when
     * it moves to a different index, so flapping is judged per relay.
     */
    private val errorTimes = ArrayDeque<Long>()
    /**
     * Relay indexes already tried in the current round; tryNextUntried picks the lowest index not
     * in this set.
     */
    private val triedRelays = HashSet<Int>()
    /**
     * Redacted source URL (or "resolvedor") and cause of the outage being timed; filled only when
     * failoverStart is 0, so the first error of an outage wins.
     */
    private var failoverFrom = ""
    private var failoverCause = ""

    /**
     * Built only when the config enables P2P, the options allow it and a key fingerprint is set; a
     * null here turns off every P2P path below.
     */
    private val p2p: P2pController? =
        if (config.p2pEnabled && options.p2pAllowed && config.p2pKeyFp.isNotBlank()) P2pController.getOrCreate(context, config) else null

    /**
     * Byte-rate meter for the on-screen stats, reset whenever updateOsd sees a new attempt.
     */
    private val rateMeter = RateMeter()

    /**
     * Set by attachPlayer and cleared by detachPlayer; every use is null-checked because the
     * player can be detached while jobs are still running.
     */
    private var player: ExoPlayer? = null

    /**
     * True from openChannel until close, also while in background, so onForeground knows to reopen
     * and P2P retries know the channel is still wanted.
     */
    private var channelOpen = false
    private var relayConnected = false
    /**
     * Makes the "1o quadro renderizado" line appear once per openChannel.
     */
    private var firstFrameLogged = false
    /**
     * Set by onBackground; passed to P2pRetryPolicy.deferReason and checked by onForeground.
     */
    private var inBackground = false

    /**
     * Start time of the current opening; every t_ value in the opening log is measured from it,
     * and 0 means no opening is being measured.
     */
    @Volatile private var openedAt = 0L
    /**
     * Milliseconds after openedAt, clamped to at least 1 so that 0 can keep meaning "not yet
     * measured".
     */
    private var firstFrameMs = 0L
    private var playingMs = 0L
    /**
     * Second and tenth frame times relative to openedAt; volatile because the frame listener
     * writes them and the main thread reads them.
     */
    @Volatile private var secondFrameMs = 0L
    @Volatile private var tenthFrameMs = 0L
    /**
     * True once a frame was rendered during the current opening; it gates frame counting and the
     * onVideoVisible call in revealVideo.
     */
    @Volatile private var videoShown = false
    /**
     * True while the opening cover is up; only revealVideo and dismissCover lower it.
     */
    @Volatile private var coverShowing = false
    /**
     * Bumped by beginOpening, so early-frame messages posted during a previous opening are dropped
     * in onEarlyFrame.
     */
    @Volatile private var openGeneration = 0

    /**
     * Start of the latest P2P re-prepare and the delay to its first frame; 0 means none pending.
     */
    @Volatile private var reprepareAt = 0L
    @Volatile private var reprepareFirstFrameMs = 0L

    /**
     * End time of the open 7 s switch window (0 when none is open), the largest frame gap seen
     * inside it, and the estimated display time of the latest frame.
     */
    @Volatile private var switchWindowEnd = 0L
    @Volatile private var switchMaxGap = 0L
    @Volatile private var lastFrameAt = 0L

    /**
     * Start of the stats session; 0 means nothing is being counted, which makes endSessionStats
     * run once per session.
     */
    private var sessionStart = 0L
    /**
     * Incremented for every relay error that onRelayError accepts.
     */
    private var reconnectCount = 0
    /**
     * Seamless switches (including moves back onto P2P) versus full re-prepares made during an
     * outage.
     */
    private var softRecoveries = 0
    private var hardRecoveries = 0
    /**
     * Running sum and count of buffer samples for the session's average buffer.
     */
    private var bufferSum = 0L
    private var bufferSamples = 0L
    /**
     * Time spent buffering while playback was wanted, summed between consecutive samples.
     */
    private var stalledMs = 0L
    private var lastSampleAt = 0L
    /**
     * Time of the session's first connection; buffer sampling starts 5 s after it.
     */
    private var firstConnectedAt = 0L

    /**
     * True only while a channel is open in the foreground; resetRelayState clears it, which makes
     * late player callbacks and coroutines stop.
     */
    @Volatile private var active = false
    private var relayIndex = 0
    /**
     * Whether the current attempt was declared connected; the watchdog switches from the open
     * timeout to stall checks once it is true.
     */
    private var connected = false
    /**
     * Compared by identity (===) in every coroutine and callback, so an attempt that has been
     * replaced stops acting.
     */
    private var currentAttempt: Attempt? = null
    private var watchdogJob: Job? = null
    private var retryJob: Job? = null
    private var resolveJob: Job? = null
    /**
     * Incremented on reset and on background; resolveChannel captures it and drops results that
     * arrive after it changed.
     */
    private var generation = 0

    /**
     * Set by errors that allow automatic rounds; onNoRelayLeft starts rounds only when it is armed
     * and refreshes the token only when it is not.
     */
    private var failoverArmed = false
    /**
     * Time the current outage began, 0 when there is none; prepareAttempt counts a hard recovery
     * and canSwitchSeamlessly allows appending only while it is nonzero, unless forced.
     */
    private var failoverStart = 0L
    private var failoverMutedMs = 0L
    /**
     * Attempts and automatic rounds made during the current outage; onConnected resets the rounds
     * after logging.
     */
    private var failoverTries = 0
    private var failoverRounds = 0
    /**
     * Keeps the UI from showing "connecting" again during an automatic round; cleared when a relay
     * connects.
     */
    private var inAutoRound = false
    /**
     * Last HTTP status from a relay error in this round; used to decide on a token refresh and to
     * choose the error kind in giveUp.
     */
    private var lastHttpCode: Int? = null
    /**
     * Allows a single resolver refresh after 401/403 per openChannel.
     */
    private var tokenRefreshed = false

    private var p2pOpenJob: Job? = null
    private var p2pStatsJob: Job? = null
    /**
     * Latest P2P snapshot, read by updateOsd and by the log in onP2pPathFailed; cleared when the
     * stats loop restarts or the path fails.
     */
    @Volatile private var p2pStats: P2pSnapshot? = null
    private var p2pRetryJob: Job? = null
    /**
     * Backoff step passed to P2pRetryPolicy; reset by openChannel and adjusted after a path
     * failure by how long the path had stayed connected.
     */
    private var p2pRetryAttempt = 0
    /**
     * Time of the last accepted relay error; retryP2p passes the time since it to the retry
     * policy.
     */
    private var lastRelayErrorAt = 0L

    /**
     * Attempt the rate meter is measuring, the time of the last UI stats push, and the time of the
     * last OSD log line.
     */
    private var rateAttempt: Attempt? = null
    private var lastOsdAt = 0L
    private var lastOsdLogAt = 0L

    /**
     * Turns player events into relay decisions: errors become onRelayError calls, READY and the
     * first frame mark the attempt as connected, and an automatic item transition completes a
     * seamless switch.
     */
    private val playerListener = object : Player.Listener {
        override fun onPlayerError(error: PlaybackException) {
            // A stopped or closed session only logs player errors.
            if (!active) {
                DiagnosticLogger.logWarn("erro do player fora do relay (ignorado): ${error.errorCodeName}")
                return
            }
            // While the P2P session is opening, the player was stopped on purpose and openP2p
            // prepares it when the session answers, so errors are not treated as relay failures.
            if (currentAttempt?.p2pOpening == true) return
            // Walks the cause chain, at most 8 levels deep, so nested HTTP and socket exceptions
            // are found and a cyclic chain cannot loop forever.
            val causes = generateSequence<Throwable>(error) { it.cause }.take(8).toList()
            val httpError = causes.firstOrNull { it is HttpDataSource.InvalidResponseCodeException }
                as HttpDataSource.InvalidResponseCodeException?
            val retryAfterMs = httpError?.headerFields?.entries
                ?.firstOrNull { it.key.equals("Retry-After", ignoreCase = true) }
                ?.value?.firstOrNull()?.trim()?.toLongOrNull()?.let { it * 1000L }
            // Network-level failure codes count as connection errors only when no HTTP status was
            // received.
            val connectionError = httpError == null && (
                error.errorCode == PlaybackException.ERROR_CODE_IO_UNSPECIFIED ||
                    error.errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED ||
                    error.errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT
                )
            // Failure to reach the host at all; a SocketTimeoutException counts only when its
            // message mentions connecting, so a read timeout stays separate.
            val connectFailed = causes.any {
                it is ConnectException || it is UnknownHostException || it is NoRouteToHostException ||
                    it is PortUnreachableException ||
                    (it is SocketTimeoutException && it.message?.contains("connect", ignoreCase = true) == true)
            }
            // Timeout sem falha de conexao: o relay aceitou, mas parou de entregar dados.
            val readTimeout = httpError == null &&
                error.errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT && !connectFailed
            DiagnosticLogger.logWarn(
                "erro do player (relay): ${error.errorCodeName}; causas: " +
                    // A null message prints as "null", so "IOException: null".
                    causes.drop(1).joinToString(" <- ") { "${it.javaClass.simpleName}: ${it.message}" },
            )
            // Header sent with an HTTP error response; its value changes how the error is routed
            // below.
            val p2pError = httpError?.headerFields?.entries
                ?.firstOrNull { it.key.equals("X-P2P-Err", ignoreCase = true) }
                ?.value?.firstOrNull()?.trim()
            // An "unreachable" header is reported as a connection error with p2pError set, which
            // keeps onRelayError out of the P2P fallback branch; a read timeout gets a fixed cause
            // so classifyError can map it to TIMEOUT_OPEN before connecting or STREAM after.
            when {
                p2pError == "unreachable" -> onRelayError(error.errorCodeName, null, null, true, 0L, p2pError)
                readTimeout -> onRelayError("timeout_leitura", null, null, false)
                else -> onRelayError(error.errorCodeName, httpError?.responseCode, retryAfterMs, connectionError, 0L, p2pError)
            }
        }

        // Completes a seamless switch: the player left the old item by itself and now plays the
        // source appended for the new attempt.
        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            val player = player ?: return
            val attempt = currentAttempt ?: return
            // Requires an appended attempt that has not yet been taken, two items in the playlist,
            // and an automatic transition rather than a seek or a playlist change.
            if (attempt.seamless && !attempt.seamlessTaken && player.mediaItemCount > 1 &&
                reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO
            ) {
                attempt.seamlessTaken = true
                DiagnosticLogger.logInfo(
                    "troca sem recarregar: o player passou para a nova conexao (buffer=${player.totalBufferedDuration} ms)",
                )
                // The old item is removed in a later main-thread message instead of inside the
                // callback, and the count is checked again because the playlist may have changed
                // meanwhile.
                mainHandler.post {
                    runCatching {
                        if (player.mediaItemCount > 1) player.removeMediaItem(0)
                    }
                }
            }
        }

        override fun onRenderedFirstFrame() {
            onFirstFrameRendered()
        }

        // Logs each state with the buffer, the path (local URL or direct) and the age of the last
        // byte, but only while the session is active.
        override fun onPlaybackStateChanged(playbackState: Int) {
            if (active) {
                val state = when (playbackState) {
                    Player.STATE_IDLE -> "IDLE"
                    Player.STATE_BUFFERING -> "BUFFERING"
                    Player.STATE_READY -> "READY"
                    Player.STATE_ENDED -> "ENDED"
                    else -> "?"
                }
                val buffer = player?.totalBufferedDuration ?: -1L
                val via = if (currentAttempt?.localUrl != null) "p2p" else "direto"
                val lastByte = currentAttempt?.takeIf { it.lastByteAt != 0L }
                    ?.let { " ultimo_byte_ha=${SystemClock.elapsedRealtime() - it.lastByteAt} ms" } ?: ""
                DiagnosticLogger.logDebug("player: $state buffer=$buffer ms via=$via$lastByte")
            }
            // READY counts as connected, the same as the first rendered frame.
            if (active && playbackState == Player.STATE_READY) onConnected()
            // ENDED on a live stream means the relay closed the stream; it becomes an error unless
            // P2P is still opening.
            if (active && playbackState == Player.STATE_ENDED) {
                if (currentAttempt?.p2pOpening != true) onRelayError("stream_ended", null, null, false)
            }
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            if (isPlaying) onPlaying()
        }
    }

    /**
     * Maps a P2P open failure to a suspension length and scope: "timeout" suspends this host key
     * for 30000 ms, "lib", "guard" or "disabled" suspend P2P everywhere for 86400000 ms (24 h),
     * and an unknown reason suspends this channel for 300000 ms.
     */
    private fun onP2pOpenFailed(reason: String, key: String) {
        val suspendMs = when (reason) {
            "timeout" -> 30000L
            "lib" -> 86400000L
            "guard" -> 86400000L
            "disabled" -> 86400000L
            "key_unavailable" -> 30000L
            "key_mismatch" -> 600000L
            else -> 300000L
        }
        when (reason) {
            "timeout", "key_unavailable", "key_mismatch" -> UrlBlocklist.INSTANCE.blockOrigin(key, suspendMs)
            "lib", "guard", "disabled" -> UrlBlocklist.INSTANCE.blockAllFor(suspendMs)
            else -> UrlBlocklist.INSTANCE.blockChannel(channelId, suspendMs)
        }
        // Stops the P2P session for this owner after recording the suspension.
        p2p?.release(this)
        if (reason == "key_mismatch") DiagnosticLogger.logEvent("p2p_key_mismatch", "chid=$channelId")
        DiagnosticLogger.logEvent("p2p_fallback", "chid=$channelId motivo=open_$reason")
    }

    /**
     * Replaces any pending retry and captures channelId, so retryP2p can tell when the channel
     * changed during the wait.
     */
    private fun scheduleP2pRetry(delayMs: Long) {
        val chid = channelId
        p2pRetryJob?.cancel()
        p2pRetryJob = scope.launch {
            delay(delayMs)
            // Clears the reference before running, so the isActive check in
            // scheduleP2pRetryWithBackoff does not mistake this finishing job for a pending retry.
            p2pRetryJob = null
            retryP2p(chid)
        }
    }

    private fun cancelP2pRetry() {
        p2pRetryJob?.cancel()
        p2pRetryJob = null
    }

    /**
     * Opens the P2P session in the background while direct playback continues; the result is
     * dropped if the session stopped, the channel changed or the attempt was replaced during the
     * open.
     */
    private fun startP2pRetry(attempt: Attempt, url: String) {
        val session = p2p ?: return
        val channel = channelId.toString()
        val hostKey = UrlBlocklist.INSTANCE.originOf(url)
        val streamKey = UrlBlocklist.INSTANCE.extractTokenParam(url)
        val chid = channelId
        DiagnosticLogger.logInfo("p2p: nova tentativa de malha: abrindo a sessao em 2o plano (o direto segue tocando)")
        p2pOpenJob?.cancel()
        p2pOpenJob = scope.launch {
            val startedAt = SystemClock.elapsedRealtime()
            val result = session.open(this@RelaySession, hostKey, channel, streamKey)
            val elapsed = SystemClock.elapsedRealtime() - startedAt
            // Stricter than openSession: the result is also dropped if the session went to the
            // background or the channel changed since the retry began.
            if (!active || channelId != chid || currentAttempt !== attempt || attempt.failed || inBackground) {
                // A stale success is only logged here; nothing is closed in this method.
                if (result is StartResult.Started) DiagnosticLogger.logInfo("p2p: nova tentativa: sessao aberta depois de o contexto mudar — sera encerrada/substituida")
                return@launch
            }
            when (result) {
                is StartResult.Started -> onP2pRetryOpened(attempt, result.localUrl, elapsed)
                is StartResult.Failed -> {
                    DiagnosticLogger.logWarning("p2p: nova tentativa: a sessao nao abriu (${result.code}) em ${elapsed} ms — o direto segue tocando")
                    // A failed retry records its suspension and schedules the next step of the
                    // backoff.
                    onP2pOpenFailed(result.code, hostKey)
                    scheduleP2pRetryWithBackoff("open_${result.code}")
                }
            }
        }
    }

    /**
     * Moves a direct attempt onto the freshly opened local URL without reloading; if the player
     * cannot append right now, the session is closed and the retry is pushed back.
     */
    private fun onP2pRetryOpened(attempt: Attempt, localUrl: String, openMs: Long) {
        if (!canSwitchSeamlessly(attempt, true)) {
            DiagnosticLogger.logWarn("p2p: nova tentativa: sessao aberta, mas o player nao esta em condicoes de trocar sem recarregar \u2014 encerra e tenta mais tarde")
            stopP2p()
            scheduleP2pRetryWithBackoff("sem_troca_suave")
            return
        }
        // A new Attempt on the same index with a 4000 ms open deadline; marking it p2pRetry means
        // that if it fails before connecting, onP2pPathFailed reconnects fast to the same relay
        // instead of reopening P2P.
        val next = Attempt(attempt.index, false, 4000L)
        next.viaP2p = true
        next.p2pRetry = true
        next.localUrl = localUrl
        currentAttempt = next
        // The watchdog treats the new attempt as opening again; onConnected waits until the
        // appended source delivers bytes.
        connected = false
        p2pOpenJob = null
        softRecoveries++
        val player = player
        DiagnosticLogger.logInfo(
            "p2p: nova tentativa: sessao aberta em $openMs ms; troca sem recarregar para a URL local (buffer=" +
                (player?.totalBufferedDuration ?: 0L) + " ms)",
        )
        DiagnosticLogger.logEvent("p2p_retry", "chid=$channelId tentativa=$p2pRetryAttempt abriu_ms=$openMs")
        startSwitchWindow("retoma_p2p")
        // Appending the local URL also aborts the direct data source, so the player drains its
        // buffer and then moves to the P2P item.
        appendSeamless(localUrl, next, attempt)
        startP2pStats(next)
        startWatchdog(next)
    }

    /**
     * Runs a scheduled P2P retry. It continues only while the same channel is open and active, P2P
     * is allowed, legacy mode is off, and the current direct attempt is on index 0 with the
     * session available.
     */
    private fun retryP2p(chid: Long) {
        val session = p2p ?: return
        val attempt = currentAttempt
        if (active && channelOpen && attempt != null) {
            val current = channelId
            if (chid == current && current >= 0L && options.p2pAllowed && !legacyMode) {
                // Already playing from a local URL, or playing a relay other than the first: no
                // retry.
                if (attempt.localUrl != null) return
                if (attempt.index != 0) return
                if (!session.isAvailable()) return
                val url = relays.getOrElse(0) { "" }
                val hostKey = UrlBlocklist.INSTANCE.originOf(url)
                val suspendedMs = UrlBlocklist.INSTANCE.remainingBlockMs(channelId, hostKey)
                // While P2P is still suspended, the check is repeated after the remaining time
                // clamped to 5..600 s; for example 2000 ms left waits 5000 ms, and 900000 ms left
                // waits 600000 ms.
                if (suspendedMs > 0L) {
                    val waitMs = suspendedMs.coerceIn(5000L, 600000L)
                    DiagnosticLogger.logInfo("p2p: nova tentativa adiada: P2P suspenso por mais ${suspendedMs / 1000} s")
                    scheduleP2pRetry(waitMs)
                    return
                }
                val player = player
                val now = SystemClock.elapsedRealtime()
                val sameChannel = chid == channelId
                // Healthy means connected, not failed, not opening P2P and no open job running;
                // these facts go to P2pRetryPolicy.deferReason with the buffer and timing figures.
                val healthy = connected && !attempt.failed && !attempt.p2pOpening && p2pOpenJob?.isActive != true
                val isPlaying = player != null && player.isPlaying
                val buffering = player != null && player.playbackState == Player.STATE_BUFFERING
                val hasError = player?.playerError != null
                val buffer = player?.totalBufferedDuration ?: 0L
                val connectedFor = if (attempt.establishedAt != 0L) now - attempt.establishedAt else 0L
                // With no relay error yet, the time since the last error is taken as unlimited.
                val sinceError = if (lastRelayErrorAt != 0L) now - lastRelayErrorAt else Long.MAX_VALUE
                val deferReason = P2pRetryPolicy.deferReason(
                    sameChannel, healthy, isPlaying, buffering, hasError, buffer, connectedFor, sinceError, inBackground,
                )
                // Any defer reason postpones the check by a fixed 30 s without moving the backoff
                // step.
                if (deferReason != null) {
                    DiagnosticLogger.logInfo("p2p: nova tentativa adiada ($deferReason); rev\u00ea em 30 s")
                    scheduleP2pRetry(30000L)
                    return
                }
                startP2pRetry(attempt, url)
            }
        }
    }

    /**
     * Schedules the next P2P retry from the backoff step and the remaining suspension, only while
     * the channel is open and P2P is usable; a retry already pending is kept.
     */
    private fun scheduleP2pRetryWithBackoff(reason: String) {
        if (p2p != null && options.p2pAllowed && !legacyMode && active && channelOpen && channelId >= 0L) {
            if (p2pRetryJob?.isActive == true) return
            val hostKey = UrlBlocklist.INSTANCE.originOf(relays.getOrElse(0) { "" })
            val delayMs = P2pRetryPolicy.nextDelay(p2pRetryAttempt, UrlBlocklist.INSTANCE.remainingBlockMs(channelId, hostKey))
            // A null delay from the policy ends P2P retries for this channel until openChannel
            // resets the step.
            if (delayMs == null) {
                DiagnosticLogger.logInfo("p2p: sem nova tentativa de malha neste canal (P2P suspenso por muito tempo; motivo=$reason)")
                return
            }
            p2pRetryAttempt++
            DiagnosticLogger.logInfo("p2p: nova tentativa de malha em ${delayMs / 1000} s (tentativa $p2pRetryAttempt, motivo=$reason)")
            scheduleP2pRetry(delayMs)
        }
    }

    private fun stopP2p() {
        p2p?.release(this)
    }

    /**
     * Full re-prepare: replaces the media source and drops the player's buffer. During an outage
     * this counts as a hard recovery and opens a switch window; preparedAt restarts the watchdog's
     * open timer.
     */
    private fun prepareAttempt(url: String, attempt: Attempt) {
        if (failoverStart != 0L) {
            hardRecoveries++
            startSwitchWindow("failover_duro")
        }
        attempt.preparedAt = SystemClock.elapsedRealtime()
        player?.let {
            it.setMediaSource(buildSource(url, attempt))
            it.prepare()
            it.playWhenReady = true
        }
    }

    /**
     * Seamless switch: appends the new source after the playing item instead of replacing it, then
     * aborts the previous attempt's data source so the old item ends after its buffer and
     * onMediaItemTransition finishes the switch.
     */
    private fun appendSeamless(url: String, attempt: Attempt, previous: Attempt?) {
        // Timing and the seamless flag are set even without a player, so the watchdog's checks
        // still run on this attempt.
        attempt.preparedAt = SystemClock.elapsedRealtime()
        attempt.seamless = true
        val player = player ?: return
        player.addMediaSource(buildSource(url, attempt))
        previous?.dataSource?.cancel()
    }

    /**
     * Ends the session with an error. Without a given kind, the HTTP status chooses it: 401/403
     * AUTH, 429 ACCOUNT_LIMIT, 404 NOT_FOUND, anything else or null UNREACHABLE.
     */
    private fun giveUp(cause: String, kind: GwErrorKind?, httpCode: Int?) {
        // Elapsed time and rounds are read before resetRelayState zeroes them.
        val elapsed = if (failoverStart != 0L) SystemClock.elapsedRealtime() - failoverStart else 0L
        val rounds = failoverRounds
        val errorKind = kind ?: when (httpCode) {
            401, 403 -> GwErrorKind.AUTH
            429 -> GwErrorKind.ACCOUNT_LIMIT
            404 -> GwErrorKind.NOT_FOUND
            else -> GwErrorKind.UNREACHABLE
        }
        endSessionStats("esgotou")
        DiagnosticLogger.logWarn(
            "relay esgotado (canal $channelId, motivo: $cause, http=$httpCode, apos $elapsed ms e $rounds rodadas) \u2014 erro $errorKind",
        )
        DiagnosticLogger.logEvent(
            "relay_exhausted",
            "chid=$channelId motivo=$cause http=$httpCode kind=$errorKind ms=$elapsed rod=$rounds",
        )
        // Clears active, so callbacks and jobs already in flight stop acting before the UI gets
        // the error.
        resetRelayState()
        stopP2p()
        relayConnected = false
        runCatching { player?.stop() }
        ui.onError(GwError(errorKind, httpCode, cause))
    }

    /**
     * Runs when every relay in the round has been tried: it refreshes the token once, starts
     * another automatic round, or gives up.
     */
    private fun onNoRelayLeft(cause: String, retryAfterMs: Long = 0L) {
        val code = lastHttpCode
        // A round that ended on 401/403 without failover being armed gets one forced re-resolve
        // with a fresh token; tokenRefreshed blocks a second one until the next openChannel.
        if (!failoverArmed && (code == 401 || code == 403) && !tokenRefreshed) {
            tokenRefreshed = true
            DiagnosticLogger.logInfo("relay: os balances recusaram o token (http=$code) \u2014 pedindo de novo ao resolvedor")
            resolver.clearCache()
            lastHttpCode = null
            resolveChannel(true)
            return
        }
        val sinceDrop = SystemClock.elapsedRealtime() - failoverStart
        // Round delay comes from ROUND_DELAYS_MS by round number, repeating the last value, and is
        // raised to Retry-After capped at 8000 ms; for example round index 1 gives 4000, and
        // Retry-After 10000 gives 8000.
        val waitMs = maxOf(ROUND_DELAYS_MS[minOf(failoverRounds, ROUND_DELAYS_MS.size - 1)], retryAfterMs.coerceAtMost(8000L))
        // Rodadas automaticas so enquanto a queda tiver menos de 60 s.
        if (failoverArmed && failoverStart != 0L && sinceDrop + waitMs < 60000L) {
            // Example: an outage 55000 ms old with an 8000 ms wait totals 63000, which is not
            // under 60000, so the session gives up instead of starting a round.
            val round = ++failoverRounds
            DiagnosticLogger.logInfo("relay: nenhuma base respondeu \u2014 rodada automatica $round em $waitMs ms ($sinceDrop ms desde a queda)")
            inAutoRound = true
            ui.onAutoRetry(failoverRounds)
            retryJob?.cancel()
            retryJob = scope.launch {
                delay(waitMs)
                // Only session activity is checked, not which attempt is current.
                if (!active) return@launch
                // Each round resolves the channel again, and startRound then clears the tried set.
                resolveChannel(false)
            }
            return
        }
        giveUp(cause, null, code)
    }

    /**
     * Silence since the last byte, or since the connection was established if no byte came; 0 when
     * the player is not meant to play or no time is known.
     */
    private fun silenceMs(attempt: Attempt, now: Long): Long {
        val player = player ?: return 0L
        if (!player.playWhenReady) return 0L
        val last = maxOf(attempt.lastByteAt, attempt.establishedAt)
        return if (last != 0L) now - last else 0L
    }

    /**
     * Logs how long the outage lasted and clears its fields; failoverRounds is left for
     * onConnected to reset.
     */
    private fun logFailover(now: Long, url: String) {
        val elapsed = now - failoverStart
        val target = DiagnosticLogger.redact(url)
        DiagnosticLogger.logInfo(
            "relay failover $elapsed ms (de $failoverFrom para $target, causa $failoverCause, tentativas $failoverTries" +
                ", rodadas $failoverRounds, mudo_antes=$failoverMutedMs ms)",
        )
        DiagnosticLogger.logEvent(
            "relay_failover_ms",
            "chid=$channelId ms=$elapsed de=$failoverFrom para=$target causa=$failoverCause tent=$failoverTries rod=" +
                "$failoverRounds mudo=$failoverMutedMs",
        )
        failoverStart = 0L
        failoverFrom = ""
        failoverCause = ""
        failoverMutedMs = 0L
        failoverTries = 0
    }

    /**
     * When the new P2P mode delivers its first data, the player is rebuilt on the same local URL.
     * lastByteAt is refreshed so the stall check starts counting from now, and re-prepare timing
     * begins.
     */
    private fun onP2pModeData(attempt: Attempt, mode: String, sinceSwitchMs: Long) {
        val localUrl = attempt.localUrl ?: return
        if (active && currentAttempt === attempt && !attempt.failed) {
            DiagnosticLogger.logInfo("p2p: 1o dado do modo $mode ($sinceSwitchMs ms depois da troca): re-prepare do player na URL local")
            attempt.lastByteAt = SystemClock.elapsedRealtime()
            reprepareFrames.set(0)
            reprepareFirstFrameMs = 0L
            reprepareAt = SystemClock.elapsedRealtime()
            player?.let {
                it.setMediaSource(buildSource(localUrl, attempt))
                it.prepare()
                it.playWhenReady = true
            }
        }
    }

    /**
     * Restarts the 2500 ms cover deadline from now.
     */
    private fun scheduleCoverTimeout() {
        mainHandler.removeCallbacks(coverTimeout)
        mainHandler.postDelayed(coverTimeout, 2500L)
    }

    /**
     * Cancels every job and bumps generation, so coroutines already past a suspension point find a
     * changed generation or an inactive session. The wake mode is lowered only when the session
     * was active; session stats and channelId are left alone.
     */
    private fun resetRelayState() {
        dismissCover()
        watchdogJob?.cancel()
        retryJob?.cancel()
        resolveJob?.cancel()
        generation++
        cancelP2pJobs()
        cancelP2pRetry()
        if (active) {
            runCatching { player?.setWakeMode(C.WAKE_MODE_NONE) }
        }
        active = false
        relays = emptyList()
        relayIndex = 0
        connected = false
        currentAttempt = null
        errorTimes.clear()
        triedRelays.clear()
        failoverArmed = false
        failoverStart = 0L
        failoverFrom = ""
        failoverCause = ""
        failoverMutedMs = 0L
        failoverTries = 0
        failoverRounds = 0
        inAutoRound = false
    }

    /**
     * 250 ms loop bound to one attempt. Before the attempt connects it enforces the open deadline
     * and the seamless fallback; after it connects it looks for stalls. It exits when the attempt
     * fails, is replaced or the session goes inactive.
     */
    private fun startWatchdog(attempt: Attempt) {
        watchdogJob?.cancel()
        watchdogJob = scope.launch {
            delay(250L)
            while (active && currentAttempt === attempt && !attempt.failed) {
                val now = SystemClock.elapsedRealtime()
                updateOsd(attempt, now)
                if (!connected) {
                    // No deadline applies while P2P is opening; openP2p prepares the player when
                    // the session answers.
                    if (!attempt.p2pOpening) {
                        // The open timer counts from the last prepare or append, or from the
                        // attempt's creation when nothing was prepared yet.
                        val since = if (attempt.preparedAt != 0L) attempt.preparedAt else attempt.createdAt
                        val player = player
                        // An appended source that has not taken over after 4000 ms while the
                        // player is buffering is rebuilt with a full prepare of the same URL.
                        if (attempt.seamless && !attempt.seamlessTaken && player != null &&
                            player.playbackState == Player.STATE_BUFFERING && now - since >= 4000L
                        ) {
                            val waited = now - since
                            DiagnosticLogger.logWarn(
                                "troca sem recarregar: a nova conexao nao assumiu em $waited ms com o player parado \u2014 refazendo do jeito antigo",
                            )
                            attempt.seamless = false
                            val url = attempt.localUrl ?: relays.getOrElse(attempt.index) { "" }
                            prepareAttempt(url, attempt)
                        } else if (now - since >= attempt.timeoutMs) {
                            if (if (attempt.seamless) attempt.bytes.get() <= 0L else !isPlaying()) {
                                onRelayError("timeout_conexao", null, null, false)
                                return@launch
                            }
                            onConnected()
                        }
                    }
                } else {
                    // After connecting, silence and buffer decide whether the stream has stalled.
                    val silence = silenceMs(attempt, now)
                    val player = player
                    val buffer = player?.totalBufferedDuration ?: 0L
                    if (isStalled(attempt, silence, buffer, player)) {
                        onRelayError("sem_dados", null, null, false, silence)
                        return@launch
                    }
                }
                delay(250L)
            }
        }
    }

    /**
     * Resolves the channel key into relays and starts a round; the captured generation drops
     * results that arrive after a reset, background, or newer resolve.
     */
    private fun resolveChannel(forceRefresh: Boolean) {
        resolveJob?.cancel()
        val gen = ++generation
        val startedAt = SystemClock.elapsedRealtime()
        resolveJob = scope.launch {
            val result = resolver.resolve(channelKey, serviceToken, forceRefresh)
            if (active && gen == generation) {
                if (result is ResolveOutcome.Resolved) {
                    val info = result.resolved
                    channelId = info.serverTime
                    relays = UrlBlocklist.INSTANCE.sortByBlocked(info.urls)
                    DiagnosticLogger.logInfo(
                        "resolvedor: canal=${info.serverTime} balances=${info.urls.size} ttl=${info.validityMs / 1000}s em " +
                            "${SystemClock.elapsedRealtime() - startedAt} ms",
                    )
                    startRound()
                } else if (result is ResolveOutcome.Rejected) {
                    onResolveFailed(result, SystemClock.elapsedRealtime() - startedAt)
                }
            }
        }
    }

    /**
     * Starts a new stats session from now with all counters zeroed.
     */
    private fun resetSessionStats() {
        sessionStart = SystemClock.elapsedRealtime()
        firstConnectedAt = 0L
        reconnectCount = 0
        softRecoveries = 0
        hardRecoveries = 0
        minBufferMs = Long.MAX_VALUE
        bufferSum = 0L
        bufferSamples = 0L
        stalledMs = 0L
        lastSampleAt = 0L
    }

    /**
     * Removes the cover once per opening and records why; the video is reported visible only when
     * a frame was actually rendered.
     */
    private fun revealVideo(reason: String) {
        if (!coverShowing) return
        coverShowing = false
        coverReason = reason
        mainHandler.removeCallbacks(coverTimeout)
        ui.onCover(false)
        if (videoShown) ui.onVideoVisible()
    }

    /**
     * Builds a source per attempt: 3000 ms connect timeout, 20000 ms read timeout for the P2P
     * local URL and 15000 ms for direct. The MIME type is fixed to MPEG-TS, and the transfer
     * listener feeds the attempt's byte counts and timestamps.
     */
    private fun buildSource(url: String, attempt: Attempt): MediaSource {
        val local = attempt.localUrl != null && url == attempt.localUrl
        val http = DefaultHttpDataSource.Factory()
            .setConnectTimeoutMs(3000)
            .setReadTimeoutMs(if (local) 20000 else 15000)
            .setTransferListener(attempt.transferListener)
        val item = MediaItem.Builder().setUri(url).setMimeType("video/mp2t").build()
        // Every data source the player creates is stored on the attempt, so appendSeamless and
        // onP2pPathFailed can abort the one currently reading.
        val factory = DataSource.Factory { createDataSource(http, attempt) }
        return ProgressiveMediaSource.Factory(factory)
            .setLoadErrorHandlingPolicy(NoRetryPolicy.INSTANCE)
            .createMediaSource(item)
    }

    /**
     * Samples the buffer only from 5 s after the first connection. Stalled time grows by the
     * interval between consecutive samples while playback is wanted but buffering; for example
     * watchdog ticks 250 ms apart add 250 ms each.
     */
    private fun sampleBuffer(attempt: Attempt, now: Long) {
        if (sessionStart != 0L) {
            val first = firstConnectedAt
            if (first != 0L && now - first >= 5000L) {
                val player = player ?: return
                val buffer = player.totalBufferedDuration
                if (buffer < minBufferMs) minBufferMs = buffer
                bufferSum += buffer
                bufferSamples += 1L
                if (lastSampleAt != 0L && player.playWhenReady && player.playbackState == Player.STATE_BUFFERING) {
                    stalledMs += now - lastSampleAt
                }
                lastSampleAt = now
                return
            }
        }
        // Outside the sampling period the previous sample is forgotten, so the first sample
        // afterwards adds no stalled time.
        lastSampleAt = 0L
    }

    private fun createDataSource(http: DefaultHttpDataSource.Factory, attempt: Attempt): DataSource {
        val dataSource = CancellableDataSource(http.createDataSource())
        attempt.dataSource = dataSource
        return dataSource
    }

    /**
     * Legacy mode: stalled when under 15000 ms is buffered and silence exceeds max(2500,
     * tolerance). Otherwise never stalled with 5000 ms buffered; the limit is 4000 ms when
     * buffering or empty and 10000 ms otherwise, raised by the attempt's tolerance. For example,
     * 3000 ms buffered while playing with tolerance 25000 needs silence above 25000 ms.
     */
    private fun isStalled(attempt: Attempt, silenceMs: Long, bufferMs: Long, player: ExoPlayer?): Boolean {
        if (legacyMode) {
            return bufferMs < 15000L && silenceMs > maxOf(2500L, attempt.silenceToleranceMs)
        }
        if (bufferMs >= 5000L) return false
        val limit = if (player != null && (player.playbackState == Player.STATE_BUFFERING || bufferMs <= 0L)) 4000L else 10000L
        return silenceMs > maxOf(limit, attempt.silenceToleranceMs)
    }

    /**
     * Appending is allowed only outside legacy mode, with a previous attempt that has a data
     * source, during an outage or when forced, and with a single error-free item in READY or
     * BUFFERING holding at least 1500 ms; 1200 ms buffered leads to a full re-prepare.
     */
    private fun canSwitchSeamlessly(previous: Attempt?, force: Boolean = false): Boolean {
        if (!legacyMode && previous != null && (force || failoverStart != 0L) && previous.dataSource != null) {
            val player = player ?: return false
            if (player.playerError == null && player.mediaItemCount == 1) {
                if (player.playbackState != Player.STATE_READY && player.playbackState != Player.STATE_BUFFERING) return false
                if (player.totalBufferedDuration >= 1500L) return true
            }
        }
        return false
    }

    /**
     * Starts a try on one relay index: it creates the attempt, chooses P2P, seamless append or
     * full prepare, and starts the watchdog. The index must be valid for relays, which
     * tryNextUntried and Attempt.index both ensure.
     */
    private fun tryRelay(index: Int, fastReconnect: Boolean) {
        retryJob?.cancel()
        if (index != relayIndex) errorTimes.clear()
        relayIndex = index
        triedRelays.add(index)
        connected = false
        if (failoverStart != 0L) failoverTries++
        val attempt = Attempt(index, fastReconnect, if (fastReconnect) 2000L else 4000L)
        val previous = currentAttempt
        currentAttempt = attempt
        val viaP2p = shouldOpenP2p(index, fastReconnect)
        // When relay 0 is tried directly because P2P is suspended, a backoff retry is scheduled so
        // P2P can be attempted again later.
        if (!viaP2p && !fastReconnect && index == 0) {
            if (isP2pSuspended(relays.getOrElse(0) { "" })) scheduleP2pRetryWithBackoff("suspenso")
        }
        val seamless = !viaP2p && canSwitchSeamlessly(previous)
        // A seamless switch or an automatic round keeps the UI out of its "connecting" state.
        if (!inAutoRound && !seamless) ui.onConnecting(failoverStart != 0L)
        val url = relays[index]
        DiagnosticLogger.logInfo("relay [${index + 1}/${relays.size}] ${DiagnosticLogger.redact(url)}")
        if (fastReconnect) DiagnosticLogger.logInfo("relay reconexao rapida na mesma base (teto 2000 ms)")
        // Stops the previous attempt's open and stats jobs before this attempt starts its own.
        cancelP2pJobs()
        if (viaP2p) {
            attempt.viaP2p = true
            attempt.p2pOpening = true
            // P2P always starts from a stopped player; errors raised meanwhile are ignored through
            // p2pOpening.
            runCatching { player?.stop() }
            openP2p(attempt, url)
        } else {
            // A direct attempt closes any P2P session first.
            p2p?.release(this)
            if (seamless) {
                softRecoveries++
                DiagnosticLogger.logInfo(
                    "troca sem recarregar: o player segue tocando o buffer (${player?.totalBufferedDuration ?: 0L}" +
                        " ms) enquanto a nova conexao se prepara",
                )
                startSwitchWindow("sem_reprepare")
                appendSeamless(url, attempt, previous)
            } else {
                prepareAttempt(url, attempt)
            }
        }
        startWatchdog(attempt)
    }

    /**
     * The checks run in order, so an HTTP status wins over the connected state: a 404 on a
     * connected stream is DEFINITIVE, and a read timeout is STREAM after connecting but
     * TIMEOUT_OPEN before.
     */
    private fun classifyError(cause: String, httpCode: Int?, connectionError: Boolean, wasConnected: Boolean): ErrorClass =
        when {
            httpCode == 401 || httpCode == 403 || httpCode == 404 || httpCode == 410 -> ErrorClass.DEFINITIVE
            httpCode == 409 || httpCode == 429 || httpCode == 503 -> ErrorClass.BUSY
            wasConnected -> ErrorClass.STREAM
            httpCode != null -> ErrorClass.OTHER_HTTP
            cause == "timeout_conexao" || cause == "timeout_leitura" -> ErrorClass.TIMEOUT_OPEN
            connectionError -> ErrorClass.CONNECTION
            else -> ErrorClass.OTHER
        }

    /**
     * Tries the lowest untried index; returns false when every relay in the round has been tried.
     */
    private fun tryNextUntried(): Boolean {
        val next = relays.indices.firstOrNull { it !in triedRelays }
        if (next != null) {
            tryRelay(next, false)
            return true
        }
        return false
    }

    /**
     * Polls the P2P session every 250 ms, taking the snapshot on the IO dispatcher. From each
     * snapshot it follows splices and mode switches, sets the attempt's silence tolerance,
     * re-prepares on the first data of a new mode, and checks that playback resumed.
     */
    private fun startP2pStats(attempt: Attempt) {
        val session = p2p ?: return
        p2pStatsJob?.cancel()
        p2pStats = null
        p2pStatsJob = scope.launch {
            var lastIce = ""
            var lastSwitches = 0
            var awaitingModeData = false
            var lastSplices = 0
            var lastReprepares = 0
            var spliced = false
            var switchAt = 0L
            var httpBytesAtSwitch = 0L
            var meshBytesAtSwitch = 0L
            var lastStatsLogAt = 0L
            var resumeCheckAt = 0L
            var lastWarmLogAt = 0L
            while (isActive) {
                delay(250L)
                if (!active || currentAttempt !== attempt || attempt.failed) return@launch
                // The player's buffer is reported to the session only while splicing is enabled.
                if (spliceEnabled) session.setBufferMs(this@RelaySession, player?.totalBufferedDuration ?: 0L)
                // A missing snapshot skips the rest of this tick.
                val stats = withContext(Dispatchers.IO) { session.stats(this@RelaySession) } ?: continue
                p2pStats = stats
                val now = SystemClock.elapsedRealtime()
                if (stats.isWarm && !stats.isSplicing && now - lastWarmLogAt >= 2000L) {
                    DiagnosticLogger.logInfo(
                        "p2p: malha aquecendo; emenda quando buffer >= lag + folga (buffer=${stats.spliceBufMs} ms lag=${stats.spliceLagMs} ms)",
                    )
                    lastWarmLogAt = now
                }
                // Logs the splice and opens a switch window only on the first tick where the
                // session reports it.
                if (stats.isSplicing && !spliced) {
                    DiagnosticLogger.logInfo(
                        "p2p: emenda: direto cortado de proposito (${stats.spliceNote}); o player vive do buffer ate a malha chegar ao mesmo ponto",
                    )
                    startSwitchWindow("emenda")
                }
                spliced = stats.isSplicing
                // A change in the switch counter marks a mode switch; whether a splice caused it
                // decides between extending the switch window and waiting for data to re-prepare.
                if (stats.switches != lastSwitches) {
                    lastSwitches = stats.switches
                    // Troca por emenda: as emendas subiram sem novo re-prepare.
                    val bySplice = stats.splices > lastSplices && stats.discont == lastReprepares
                    lastSplices = stats.splices
                    lastReprepares = stats.discont
                    if (bySplice) {
                        DiagnosticLogger.logInfo(
                            "p2p: troca de modo -> ${stats.mode} por EMENDA, sem reprepare (trocas=${stats.switches}; ${stats.spliceNote})",
                        )
                        attempt.lastByteAt = now
                        startSwitchWindow("emenda", true)
                    } else {
                        // Byte counters at the switch, compared later to detect the first data of
                        // the new mode.
                        httpBytesAtSwitch = stats.directBytes
                        meshBytesAtSwitch = stats.meshBytes
                        DiagnosticLogger.logInfo(
                            "p2p: troca de modo -> ${stats.mode} (trocas=${stats.switches}); espera o 1o dado do modo novo",
                        )
                        startSwitchWindow("reprepare")
                        switchAt = now
                        awaitingModeData = true
                    }
                }
                // Tolerance raises isStalled's silence limit: 8000 ms while waiting for a new
                // mode, 25000 ms while spliced and living on the buffer, 4000 ms on mesh, and none
                // otherwise.
                attempt.silenceToleranceMs = when {
                    awaitingModeData -> 8000L
                    stats.isSplicing -> 25000L
                    stats.mode == "mesh" -> 4000L
                    else -> 0L
                }
                if (awaitingModeData) {
                    val gotData = if (stats.mode == "mesh") stats.meshBytes > meshBytesAtSwitch else stats.directBytes > httpBytesAtSwitch
                    if (gotData) {
                        onP2pModeData(attempt, stats.mode, now - switchAt)
                        resumeCheckAt = now
                        awaitingModeData = false
                    } else if (now - switchAt > 12000L) {
                        DiagnosticLogger.logWarn(
                            "p2p: o modo ${stats.mode} nao entregou em 12000 ms \u2014 segue (o vigia e o cliente decidem)",
                        )
                        awaitingModeData = false
                    }
                }
                // 8 s after a mode re-prepare the player must be playing; if it is not, the
                // attempt fails as "p2p_sem_imagem".
                if (resumeCheckAt != 0L && now - resumeCheckAt >= 8000L) {
                    if (!isPlaying()) {
                        DiagnosticLogger.logWarn("p2p: o player nao voltou a tocar em 8000 ms depois da troca de modo")
                        onRelayError("p2p_sem_imagem", null, null, false)
                        return@launch
                    }
                    resumeCheckAt = 0L
                }
                // Full P2P stats line at most every 10 s; ICE changes are logged whenever they
                // change.
                if (now - lastStatsLogAt >= 10000L) {
                    DiagnosticLogger.logInfo(
                        "p2p: modo=${stats.mode} pares=${stats.neighbors} enxame=${stats.swarmTotal} alivio=${stats.reliefPct.toInt()}" +
                            "% trocas=${stats.switches} travadas=${stats.stalls} fallbacks=${stats.fallbacks} semente=" +
                            "${stats.isSeedReady} serve=${stats.isServing} natpunched=${stats.neighborsNat} http=${stats.neighborsHttp} rtc=" +
                            "${stats.rtcLinks}/ok${stats.rtcOk}/falha${stats.rtcFail}/${stats.rtcConnMs}ms nat=" +
                            "${stats.natClass.ifEmpty { "-" }} rede=${stats.netKind.ifEmpty { "-" }} fase=" +
                            "${stats.phase.ifEmpty { "-" }} relogio_dif_ms=${stats.clockSkewMs} alcance=${stats.reach} teto=" +
                            "${stats.offerKbps}kbps pausa=${stats.paused.ifEmpty { "-" }} upnp=${stats.upnp} erro=" +
                            stats.lastError.ifEmpty { "-" },
                    )
                    lastStatsLogAt = now
                }
                if (stats.iceLine.isNotEmpty() && stats.iceLine != lastIce) {
                    lastIce = stats.iceLine
                    DiagnosticLogger.logInfo("p2p-ice: ${stats.iceLine}")
                }
            }
        }
    }

    private fun isPlaying(): Boolean = player?.isPlaying == true

    /**
     * Starts a new round over all relays with failover disarmed and no remembered HTTP status; an
     * empty relay list goes straight to onNoRelayLeft.
     */
    private fun startRound() {
        triedRelays.clear()
        failoverArmed = false
        lastHttpCode = null
        if (!tryNextUntried()) onNoRelayLeft("sem_balance")
    }

    /**
     * Opens or extends a 7000 ms window; keepIfOpen keeps the type and largest gap of an open
     * window. Each call posts a close check 7100 ms later, and earlier checks see the window not
     * yet ended and do nothing: calls at 0 and 3000 ms log once, near 10100 ms.
     */
    private fun startSwitchWindow(type: String, keepIfOpen: Boolean = false) {
        val now = SystemClock.elapsedRealtime()
        if (!keepIfOpen || switchWindowEnd == 0L) {
            switchMaxGap = 0L
            switchType = type
        }
        switchWindowEnd = now + 7000L
        mainHandler.postDelayed({ closeSwitchWindow() }, 7100L)
    }

    /**
     * With the opening cover option on, the UI is told to hide the cover even when it was not
     * showing.
     */
    private fun dismissCover() {
        val wasShowing = coverShowing
        coverShowing = false
        mainHandler.removeCallbacks(coverTimeout)
        if (wasShowing || options.openingCover) ui.onCover(false)
    }

    /**
     * Closes the stats session once. Sessions under 10 s are not reported; for example 3
     * reconnects in 1800000 ms give 6.0 per hour.
     */
    private fun endSessionStats(reason: String) {
        if (sessionStart == 0L) return
        val durationMs = SystemClock.elapsedRealtime() - sessionStart
        sessionStart = 0L
        if (durationMs < 10000L) return
        val reconnects = reconnectCount
        val perHour = reconnects * 3.6E06 / durationMs
        val minBuffer = if (minBufferMs == Long.MAX_VALUE) -1L else minBufferMs
        val avgBuffer = if (bufferSamples > 0L) bufferSum / bufferSamples else -1L
        val mode = if (legacyMode) "legado" else "novo"
        val rate = "%.1f".format(perHour)
        DiagnosticLogger.logInfo(
            "sessao: motivo=$reason canal=$channelId modo=$mode duracao=${durationMs / 1000} s reconexoes=$reconnects (" +
                "$rate/h) recuperacoes_suaves=$softRecoveries recuperacoes_duras=$hardRecoveries menor_buffer=$minBuffer" +
                " ms buffer_medio=$avgBuffer ms parado=$stalledMs ms",
        )
        SessionStats.INSTANCE.recordSession(durationMs, reconnectCount, softRecoveries, hardRecoveries, minBuffer, stalledMs)
    }

    private fun closeSwitchWindow() {
        val now = SystemClock.elapsedRealtime()
        if (switchWindowEnd != 0L && now >= switchWindowEnd - 50L) {
            val sinceLastFrame = if (lastFrameAt != 0L) now - lastFrameAt else 0L
            // The gap since the last frame is included, so a window that ends on a frozen picture
            // still reports it.
            val maxGap = maxOf(switchMaxGap, sinceLastFrame)
            switchWindowEnd = 0L
            DiagnosticLogger.logInfo(
                "troca: tipo=$switchType parada_max=$maxGap ms (maior intervalo entre quadros na janela de 7 s da troca)",
            )
        }
    }

    private fun tryNextOrGiveUp(cause: String) {
        if (!tryNextUntried()) onNoRelayLeft(cause)
    }

    /**
     * Needs a first frame; unless forced it also waits for the tenth frame, and values never
     * measured are logged as -1.
     */
    private fun logOpening(force: Boolean) {
        if (!openLogged && firstFrameMs != 0L) {
            if (!force && tenthFrameMs == 0L) return
            openLogged = true
            val attempt = currentAttempt
            val connectMs = if (attempt != null && attempt.connectedAt != 0L) attempt.connectedAt - openedAt else -1L
            val playing = if (playingMs == 0L) -1L else playingMs
            val second = if (secondFrameMs != 0L) secondFrameMs else -1L
            val tenth = if (tenthFrameMs != 0L) tenthFrameMs else -1L
            // Pause is the time between the first and second frames, showing how long the first
            // picture stayed frozen.
            val pause = if (second != -1L) second - firstFrameMs else -1L
            DiagnosticLogger.logInfo(
                "abertura: t_conectou=$connectMs ms t_1quadro=$firstFrameMs ms t_tocando=$playing ms t_2quadro=" +
                    "$second ms t_10quadro=$tenth ms pausa=$pause ms buf_1quadro=$bufferAtFirstFrame ms buf_tocando=" +
                    "$bufferAtPlaying ms via=${if (attempt?.localUrl != null) "p2p" else "direto"} capa=$coverReason",
            )
        }
    }

    /**
     * Records the first playing time of an opening; if the cover is still up with no frame shown,
     * the cover deadline is armed.
     */
    private fun onPlaying() {
        if (openedAt != 0L && playingMs == 0L) {
            playingMs = maxOf(1L, SystemClock.elapsedRealtime() - openedAt)
            bufferAtPlaying = player?.totalBufferedDuration ?: -1L
            if (coverShowing && !videoShown) scheduleCoverTimeout()
        }
    }

    /**
     * Falls back from the P2P path to the direct relay. If it had connected, its data source is
     * aborted and P2P is suspended for this channel for 60000 ms; otherwise the suspension is
     * 15000 ms. The backoff step is adjusted by how long the path stayed connected, and the outage
     * is timed.
     */
    private fun onP2pPathFailed(attempt: Attempt, cause: String, mutedMs: Long) {
        val now = SystemClock.elapsedRealtime()
        val wasConnected = connected
        val stats = p2pStats
        val url = relays.getOrElse(attempt.index) { "" }
        if (wasConnected && !legacyMode) attempt.dataSource?.cancel()
        val elapsed = now - attempt.createdAt
        DiagnosticLogger.logWarn(
            "p2p: FALHA do caminho P2P ($cause) conectou=$wasConnected modo=${stats?.mode} trocas=${stats?.switches} mudo=" +
                "$mutedMs ms decorrido=$elapsed ms erro=${stats?.lastError ?: ""} \u2014 volta ao balance direto",
        )
        DiagnosticLogger.logEvent(
            "p2p_fallback",
            "chid=$channelId motivo=$cause conectou=$wasConnected modo=${stats?.mode} ms=${now - attempt.createdAt}",
        )
        p2pStatsJob?.cancel()
        p2pStats = null
        UrlBlocklist.INSTANCE.blockChannel(channelId, if (wasConnected) 60000L else 15000L)
        stopP2p()
        val connectedFor = if (wasConnected && attempt.establishedAt != 0L) now - attempt.establishedAt else 0L
        p2pRetryAttempt = P2pRetryPolicy.adjustAttempt(p2pRetryAttempt, connectedFor)
        scheduleP2pRetryWithBackoff("falha_$cause")
        if (failoverStart == 0L) {
            failoverStart = now
            failoverFrom = DiagnosticLogger.redact(url)
            failoverCause = "p2p_$cause"
            failoverMutedMs = mutedMs
            failoverTries = 0
        }
        failoverArmed = true
        lastHttpCode = null
        // The initial P2P attempt, or a P2P retry that had connected, goes through the full
        // decision; a retry that never connected falls to the else and reconnects fast to the same
        // relay.
        if (!attempt.p2pRetry || wasConnected) {
            if (!wasConnected) {
                // An early failure that is not a timeout tries the same relay again as a normal
                // attempt; a timeout marks the relay and moves on.
                if (cause != "timeout_leitura" && cause != "timeout_conexao") {
                    triedRelays.remove(attempt.index)
                    tryRelay(attempt.index, false)
                    return
                }
                UrlBlocklist.INSTANCE.recordUrlFailure(url)
                tryNextOrGiveUp(cause)
                return
            }
            triedRelays.clear()
            triedRelays.add(attempt.index)
            // A connected path silent for 10 s or more moves to another relay when there is one;
            // otherwise the same relay gets a fast reconnect.
            if (!legacyMode && cause == "sem_dados" && mutedMs >= 10000L && relays.size > 1) {
                tryNextOrGiveUp(cause)
                return
            }
        } else {
            triedRelays.clear()
            triedRelays.add(attempt.index)
        }
        tryRelay(attempt.index, true)
    }

    /**
     * Declares the current attempt connected once; an appended attempt must have received bytes
     * first. It marks the relay healthy, informs the UI, logs the end of an outage and resets the
     * round count.
     */
    private fun onConnected() {
        val attempt = currentAttempt
        if (active && !connected && attempt != null && !attempt.failed) {
            if (attempt.seamless && attempt.bytes.get() == 0L) return
            val now = SystemClock.elapsedRealtime()
            connected = true
            attempt.establishedAt = now
            if (firstConnectedAt == 0L) firstConnectedAt = now
            retryJob?.cancel()
            relayConnected = true
            val url = relays.getOrElse(attempt.index) { "" }
            UrlBlocklist.INSTANCE.forgetUrl(url)
            if (inAutoRound) inAutoRound = false
            ui.onRelayConnected()
            DiagnosticLogger.logInfo(
                "relay conectou: ${DiagnosticLogger.redact(url)} (${now - attempt.createdAt} ms, via=" +
                    "${if (attempt.localUrl != null) "p2p" else "direto"})",
            )
            if (failoverStart != 0L) logFailover(now, url)
            failoverRounds = 0
        }
    }

    /**
     * Single entry point for relay failures. Each attempt fails once, and later reports for it are
     * ignored. A P2P attempt with a local URL and no X-P2P-Err header goes to onP2pPathFailed;
     * anything else is classified and decides the next try.
     */
    private fun onRelayError(
        cause: String,
        httpCode: Int?,
        retryAfterMs: Long?,
        connectionError: Boolean,
        mutedMs: Long = 0L,
        p2pError: String? = null,
    ) {
        val attempt = currentAttempt
        if (active && attempt != null && !attempt.failed) {
            attempt.failed = true
            reconnectCount++
            lastRelayErrorAt = SystemClock.elapsedRealtime()
            watchdogJob?.cancel()
            relayConnected = false
            if (attempt.viaP2p && attempt.localUrl != null && p2pError == null) {
                onP2pPathFailed(attempt, cause, mutedMs)
                return
            }
            val now = SystemClock.elapsedRealtime()
            val wasConnected = connected
            val url = relays.getOrElse(attempt.index) { "" }
            // Only errors that carry a status replace the remembered HTTP code.
            if (httpCode != null) lastHttpCode = httpCode
            if (failoverStart == 0L) {
                failoverStart = now
                failoverFrom = DiagnosticLogger.redact(url)
                failoverCause = cause
                failoverMutedMs = mutedMs
                failoverTries = 0
            }
            // Dois erros em 30 s contam como base instavel.
            errorTimes.addLast(now)
            while (errorTimes.isNotEmpty() && now - errorTimes.first() > 30000L) {
                errorTimes.removeFirst()
            }
            // Example: errors at 0 and 20 s make the relay flapping; with errors at 0 and 35 s the
            // first is dropped and it is not.
            val flapping = errorTimes.size >= 2
            val errorClass = classifyError(cause, httpCode, connectionError, wasConnected)
            // Health marks: a connection failure marks the relay failed; a timeout before any
            // transfer started marks it failed on a fast reconnect and timed out otherwise.
            if (errorClass == ErrorClass.CONNECTION) {
                UrlBlocklist.INSTANCE.blockUrl(url)
            } else if (errorClass == ErrorClass.TIMEOUT_OPEN && attempt.fastReconnect && attempt.connectedAt == 0L) {
                UrlBlocklist.INSTANCE.blockUrl(url)
            } else if (errorClass == ErrorClass.TIMEOUT_OPEN && attempt.connectedAt == 0L) {
                UrlBlocklist.INSTANCE.recordUrlFailure(url)
            }
            DiagnosticLogger.logWarn(
                "relay erro ($cause, http=$httpCode) cand=${attempt.index + 1}/${relays.size} conectou=$wasConnected classe=" +
                    "$errorClass base=${DiagnosticLogger.redact(url)} mudo=$mutedMs ms decorrido=${now - attempt.createdAt}" +
                    " ms flapping=$flapping",
            )
            // STREAM narrows the round to this relay and reconnects fast unless it is flapping or
            // has been silent 10 s with alternatives. BUSY waits out a Retry-After capped at 2000
            // ms before moving on. DEFINITIVE and OTHER leave failover unarmed, so exhausting the
            // relays can end the session.
            when (errorClass) {
                ErrorClass.STREAM -> {
                    triedRelays.clear()
                    triedRelays.add(attempt.index)
                    failoverArmed = true
                    lastHttpCode = null
                    val moveOn = !legacyMode && cause == "sem_dados" && mutedMs >= 10000L && relays.size > 1
                    if (!flapping && !moveOn) {
                        tryRelay(attempt.index, true)
                        return
                    }
                }
                ErrorClass.BUSY -> {
                    failoverArmed = true
                    val waitMs = (retryAfterMs ?: 0L).coerceIn(0L, 2000L)
                    if (waitMs > 0L && triedRelays.size < relays.size) {
                        DiagnosticLogger.logInfo("relay ocupado (http=$httpCode): espera $waitMs ms (Retry-After) e troca de base")
                        retryJob?.cancel()
                        retryJob = scope.launch {
                            delay(waitMs)
                            // Identity check: if a newer attempt has replaced this one or the session ended during the
                            // delay, the switch is dropped.
                            if (active && currentAttempt === attempt) tryNextOrGiveUp(cause)
                        }
                        return
                    }
                }
                ErrorClass.DEFINITIVE, ErrorClass.OTHER -> {}
                ErrorClass.CONNECTION, ErrorClass.TIMEOUT_OPEN, ErrorClass.OTHER_HTTP -> failoverArmed = true
            }
            // Every case that did not return moves to the next untried relay or to onNoRelayLeft.
            tryNextOrGiveUp(cause)
        }
    }

    /**
     * AUTH gives up with its HTTP code or 403, and NOT_FOUND and BAD_KEY give up with fixed codes.
     * UNAVAILABLE and NETWORK use the app's fallback URLs when there are any; otherwise they open
     * an outage and go through onNoRelayLeft, so automatic rounds retry the resolver. Any other
     * kind does nothing.
     */
    private fun onResolveFailed(failure: ResolveOutcome.Rejected, elapsedMs: Long) {
        DiagnosticLogger.logWarn("resolvedor falhou (${failure.kind}, http=${failure.count}, code=${failure.limit}) em $elapsedMs ms")
        val kind: GwErrorKind
        val httpCode: Int
        val cause: String
        when (failure.kind) {
            ResolveOutcome.RejectKind.AUTH -> {
                val code = failure.count.takeIf { it > 0 }
                giveUp("resolve_auth(${failure.limit})", GwErrorKind.AUTH, code ?: 403)
                return
            }
            ResolveOutcome.RejectKind.NOT_FOUND -> {
                kind = GwErrorKind.NOT_FOUND
                httpCode = 404
                cause = "resolve_not_found"
            }
            ResolveOutcome.RejectKind.BAD_KEY -> {
                kind = GwErrorKind.BAD_KEY
                httpCode = 400
                cause = "resolve_bad_key"
            }
            ResolveOutcome.RejectKind.UNAVAILABLE, ResolveOutcome.RejectKind.NETWORK -> {
                if (options.fallbackUrls.isNotEmpty()) {
                    DiagnosticLogger.logWarn(
                        "resolvedor indisponivel: usando as ${options.fallbackUrls.size} URL(s) de plano B do app",
                    )
                    relays = UrlBlocklist.INSTANCE.sortByBlocked(options.fallbackUrls)
                    startRound()
                    return
                }
                val now = SystemClock.elapsedRealtime()
                if (failoverStart == 0L) {
                    failoverStart = now
                    failoverFrom = "resolvedor"
                    // The cause carries the failure kind, for example "resolve_network".
                    failoverCause = "resolve_" + failure.kind.name.lowercase(Locale.ROOT)
                    failoverMutedMs = 0L
                    failoverTries = 0
                }
                failoverArmed = true
                lastHttpCode = failure.count.takeIf { it > 0 }
                onNoRelayLeft(failoverCause, failure.delayMs)
                return
            }
            else -> return
        }
        giveUp(cause, kind, httpCode)
    }

    /**
     * The first rendered frame also counts as connected. Per opening it records the first-frame
     * time and buffer and arms the 4000 ms opening-log deadline.
     */
    private fun onFirstFrameRendered() {
        if (active) onConnected()
        if (!firstFrameLogged) DiagnosticLogger.logInfo("1o quadro renderizado")
        firstFrameLogged = true
        if (openedAt != 0L && firstFrameMs == 0L) {
            firstFrameMs = maxOf(1L, SystemClock.elapsedRealtime() - openedAt)
            bufferAtFirstFrame = player?.totalBufferedDuration ?: -1L
            mainHandler.removeCallbacks(openLogTimeout)
            mainHandler.postDelayed(openLogTimeout, 4000L)
        }
        if (reprepareAt != 0L && reprepareFirstFrameMs == 0L) {
            reprepareFirstFrameMs = maxOf(1L, SystemClock.elapsedRealtime() - reprepareAt)
        }
        if (openedAt != 0L) videoShown = true
        // With the cover up, the 2500 ms cover deadline restarts; otherwise the UI is told the
        // video is visible.
        if (coverShowing) scheduleCoverTimeout() else ui.onVideoVisible()
        logOpening(false)
    }

    /**
     * Estimates when the frame will be on screen as now plus the time left until its release,
     * clamped to 0..200 ms; a release 30 ms ahead gives now + 30, and one already past gives now.
     */
    private fun onFrameAboutToRender(releaseTimeNs: Long) {
        val frameAt = SystemClock.elapsedRealtime() + ((releaseTimeNs - System.nanoTime()) / 1000000L).coerceIn(0L, 200L)
        val previous = lastFrameAt
        lastFrameAt = frameAt
        if (switchWindowEnd != 0L && previous != 0L) {
            val gap = frameAt - previous
            if (gap > switchMaxGap) switchMaxGap = gap
        }
        val reprepare = reprepareAt
        // Only the frame right after the re-prepare's first rendered frame is logged, and then the
        // re-prepare timing is cleared.
        if (reprepare != 0L && reprepareFirstFrameMs != 0L && reprepareFrames.incrementAndGet() == 1) {
            val secondAt = SystemClock.elapsedRealtime() + ((releaseTimeNs - System.nanoTime()) / 1000000L).coerceIn(0L, 200L)
            val firstMs = reprepareFirstFrameMs
            val gap = secondAt - reprepare
            DiagnosticLogger.logInfo(
                "reprepare: t_1quadro=$firstMs ms t_2quadro=${maxOf(1L, gap)} ms (imagem parada ~${maxOf(1L, gap)} ms desde o re-prepare)",
            )
            reprepareAt = 0L
        }
        if (openedAt != 0L && videoShown) {
            val count = framesSinceOpen.incrementAndGet()
            // So o 2o e o 10o quadro depois do primeiro interessam para a abertura.
            if (count != 1 && count != 9) return
            val gen = openGeneration
            val elapsed = maxOf(
                1L,
                SystemClock.elapsedRealtime() + ((releaseTimeNs - System.nanoTime()) / 1000000L).coerceIn(0L, 200L) - openedAt,
            )
            if (count == 1) secondFrameMs = elapsed else tenthFrameMs = elapsed
            // Posted to the main thread with the current openGeneration, so a frame from an older
            // opening is ignored there.
            mainHandler.post { onEarlyFrame(gen, count) }
        }
    }

    /**
     * The second frame removes the cover ("movendo"); the tenth frame allows the opening log.
     */
    private fun onEarlyFrame(gen: Int, count: Int) {
        if (gen != openGeneration) return
        if (count == 1) revealVideo("movendo") else logOpening(false)
    }

    /**
     * Opens the P2P session for relay 0. Success prepares the player on the local URL and starts
     * the stats loop; failure records the suspension and prepares the direct URL on the same
     * attempt. Without a session it goes direct at once.
     */
    private fun openP2p(attempt: Attempt, url: String) {
        val session = p2p
        if (session == null) {
            attempt.viaP2p = false
            attempt.p2pOpening = false
            prepareAttempt(url, attempt)
            return
        }
        val channel = channelId.toString()
        val hostKey = UrlBlocklist.INSTANCE.originOf(url)
        val streamKey = UrlBlocklist.INSTANCE.extractTokenParam(url)
        p2pOpenJob = scope.launch {
            val startedAt = SystemClock.elapsedRealtime()
            val result = session.open(this@RelaySession, hostKey, channel, streamKey)
            // The result is dropped when the attempt was replaced, failed or the session stopped
            // during the open; a session that still opened is only logged.
            if (!active || currentAttempt !== attempt || attempt.failed) {
                if (result is StartResult.Started) DiagnosticLogger.logInfo("p2p: sessao aberta depois da tentativa ser abandonada — sera substituida/encerrada")
                return@launch
            }
            when (result) {
                is StartResult.Started -> {
                    attempt.localUrl = result.localUrl
                    attempt.p2pOpening = false
                    DiagnosticLogger.logInfo("p2p: sessao aberta em ${SystemClock.elapsedRealtime() - startedAt} ms; tocando pela URL local")
                    prepareAttempt(result.localUrl, attempt)
                    startP2pStats(attempt)
                }
                is StartResult.Failed -> {
                    DiagnosticLogger.logWarning("p2p: nao abriu (${result.code}) em ${SystemClock.elapsedRealtime() - startedAt} ms — toca direto no balance")
                    onP2pOpenFailed(result.code, hostKey)
                    // P2P is marked inactive on the attempt before playback falls back to
                    // the direct url.
                    attempt.viaP2p = false
                    attempt.p2pOpening = false
                    prepareAttempt(url, attempt)
                    // The retry reason carries the failure code, so code X gives "open_X".
                    scheduleP2pRetryWithBackoff("open_${result.code}")
                }
            }
        }
    }

    /**
     * Starts measuring a new opening: pending timeouts are removed, openGeneration invalidates
     * queued early frames, and all opening figures return to "not measured".
     */
    private fun beginOpening() {
        mainHandler.removeCallbacks(coverTimeout)
        mainHandler.removeCallbacks(openLogTimeout)
        openGeneration++
        openedAt = SystemClock.elapsedRealtime()
        firstFrameMs = 0L
        playingMs = 0L
        secondFrameMs = 0L
        tenthFrameMs = 0L
        bufferAtFirstFrame = -1L
        bufferAtPlaying = -1L
        framesSinceOpen.set(0)
        openLogged = false
        videoShown = false
        coverReason = "nao"
        coverShowing = options.openingCover
        if (options.openingCover) ui.onCover(true)
    }

    /**
     * Runs on each watchdog tick. Byte totals come from the P2P session counters while its stats
     * loop runs, otherwise from the attempt's transfer count. The UI is updated at most once per
     * second, with the buffer as a share of 25000 ms, for example 10000 ms gives 40%.
     */
    private fun updateOsd(attempt: Attempt, now: Long) {
        sampleBuffer(attempt, now)
        if (rateAttempt !== attempt) {
            rateAttempt = attempt
            rateMeter.reset()
            lastOsdAt = 0L
        }
        val stats = p2pStats
        val sessionStats = if (attempt.localUrl != null && p2pStatsJob?.isActive == true) stats else null
        val bytesPerSec = if (sessionStats != null) {
            rateMeter.sample(now, sessionStats.meshBytes + sessionStats.directBytes, 1)
        } else {
            rateMeter.sample(now, attempt.bytes.get(), 2)
        }
        val last = lastOsdAt
        if (last != 0L && now - last < 1000L) return
        lastOsdAt = now
        val buffer = player?.totalBufferedDuration ?: 0L
        val pct = (100L * buffer / 25000L).toInt().coerceIn(0, 100)
        ui.onStats(bytesPerSec, pct, sessionStats, attempt.localUrl != null)
        if (now - lastOsdLogAt >= 10000L) {
            lastOsdLogAt = now
            DiagnosticLogger.logInfo(
                "osd: ${bytesPerSec * 8 / 1000} kb/s buffer=$buffer ms pct=$pct% fonte=" +
                    if (sessionStats != null) "sessao-p2p" else "player",
            )
        }
    }

    private fun cancelP2pJobs() {
        p2pOpenJob?.cancel()
        p2pOpenJob = null
        p2pStatsJob?.cancel()
        p2pStatsJob = null
    }

    /**
     * True only when P2P could be used for this channel and UrlBlocklist reports the URL's host
     * suspended.
     */
    private fun isP2pSuspended(url: String): Boolean {
        val session = p2p ?: return false
        if (options.p2pAllowed && !legacyMode && channelId >= 0L && session.isAvailable() && url.isNotEmpty()) {
            return UrlBlocklist.INSTANCE.isBlockedFor(channelId, UrlBlocklist.INSTANCE.originOf(url))
        }
        return false
    }

    /**
     * P2P is opened only for relay index 0 on a normal attempt, with a resolved channel, an
     * available session, and no suspension for that host.
     */
    private fun shouldOpenP2p(index: Int, fastReconnect: Boolean): Boolean {
        val session = p2p ?: return false
        if (options.p2pAllowed && !fastReconnect && index == 0 && channelId >= 0L && session.isAvailable()) {
            val hostKey = UrlBlocklist.INSTANCE.originOf(relays.getOrElse(index) { "" })
            return !UrlBlocklist.INSTANCE.isBlockedFor(channelId, hostKey)
        }
        return false
    }

    /**
     * Attaching the same player does nothing; a different one first has the listeners removed from
     * the old player.
     */
    fun attachPlayer(exo: ExoPlayer) {
        if (player === exo) return
        detachPlayer()
        player = exo
        exo.addListener(playerListener)
        exo.setVideoFrameMetadataListener(frameListener)
    }

    /**
     * Clears relay health, all P2P suspensions and the resolver cache, then opens the channel
     * again from scratch.
     */
    fun reload() {
        UrlBlocklist.INSTANCE.clearAll()
        UrlBlocklist.INSTANCE.reset()
        resolver.clearCache()
        openChannel()
    }

    /**
     * Closes the previous stats session, resets all relay state, then runs the integrity check; if
     * the check fails, the channel stays inactive and the UI gets an INTEGRITY error. Otherwise it
     * starts an opening, keeps the network awake, stops the player and resolves.
     */
    fun openChannel() {
        endSessionStats("novo canal")
        resetSessionStats()
        channelOpen = true
        inBackground = false
        firstFrameLogged = false
        relayConnected = false
        lastHttpCode = null
        tokenRefreshed = false
        resetRelayState()
        p2pRetryAttempt = 0
        lastRelayErrorAt = 0L
        if (!IntegrityCheck.verify(context, config.trustedSigningCertSha256, config.integrityCheck)) {
            DiagnosticLogger.logWarn("integridade do app reprovada: canal nao aberto")
            ui.onError(GwError(GwErrorKind.INTEGRITY, null, "integrity"))
            return
        }
        active = true
        beginOpening()
        ui.onConnecting(false)
        ui.onStats(0L, 0, null, false)
        player?.let {
            it.setWakeMode(C.WAKE_MODE_NETWORK)
            it.stop()
        }
        resolveChannel(false)
    }

    /**
     * Ends the session completely: no channel, no pending handler messages (timeouts,
     * switch-window checks, early frames) and no player attached.
     */
    fun close(stopPlayer: Boolean) {
        endSessionStats("fechou")
        channelOpen = false
        resetRelayState()
        stopP2p()
        relayConnected = false
        inBackground = false
        channelId = -1L
        if (stopPlayer) {
            runCatching { player?.stop() }
        }
        mainHandler.removeCallbacksAndMessages(null)
        detachPlayer()
    }

    /**
     * Removing the listeners is wrapped so a failing player still ends up detached.
     */
    fun detachPlayer() {
        val current = player
        if (current != null) {
            runCatching {
                current.removeListener(playerListener)
                current.clearVideoFrameMetadataListener(frameListener)
            }
        }
        player = null
    }

    /**
     * Pauses playback and cancels every job, bumping generation so in-flight results are dropped.
     * With P2P configured, the current attempt is marked failed so its loops stop, and the P2P
     * session is closed.
     */
    fun onBackground() {
        if (!active && !channelOpen) return
        DiagnosticLogger.logInfo("2o plano: sessao pausada (a sessao P2P e encerrada; ao voltar recomeca do zero)")
        endSessionStats("2o plano")
        runCatching { player?.pause() }
        watchdogJob?.cancel()
        retryJob?.cancel()
        resolveJob?.cancel()
        generation++
        cancelP2pJobs()
        cancelP2pRetry()
        if (p2p != null) {
            currentAttempt?.failed = true
        }
        stopP2p()
        inBackground = true
    }

    /**
     * Coming back reopens the channel from the start when it is still open.
     */
    fun onForeground() {
        if (!inBackground) return
        inBackground = false
        DiagnosticLogger.logDebug("voltou do 2o plano: recomecando o canal para nao ficar preso")
        relayConnected = false
        if (channelOpen) openChannel()
    }

    companion object {
        // Espera entre rodadas automaticas, pela ordem da rodada.
        private val ROUND_DELAYS_MS = longArrayOf(2000L, 4000L, 8000L)

        /**
         * Minimum and maximum buffer are both 50000 ms; playback starts with 300 ms buffered, and
         * with 5000 ms after a rebuffer.
         */
        fun loadControl(): DefaultLoadControl =
            DefaultLoadControl.Builder()
                .setBufferDurationsMs(50000, 50000, 300, 5000)
                .build()
    }

    /** Taxa de bytes numa janela deslizante de ate 8 s (40 amostras). */
    private class RateMeter {
        /**
         * Ring buffer of sample times and byte totals; head is the oldest sample and count the
         * number held.
         */
        private val times = LongArray(40)
        private val totals = LongArray(40)
        private var head = 0
        private var count = 0
        /**
         * Which counter the samples come from; a change of source discards the old samples.
         */
        private var source = 0

        /**
         * Records a cumulative byte total and returns bytes per second between the oldest and
         * newest samples. A total lower than the last one means the counter restarted, so the
         * history is cleared. For example 1000000 to 3000000 bytes over 4000 ms gives 500000 B/s.
         */
        fun sample(now: Long, total: Long, source: Int): Long {
            if (source == this.source) {
                if (count > 0 && total < totals[(head + count - 1) % 40]) {
                    head = 0
                    count = 0
                    this.source = source
                }
            } else {
                head = 0
                count = 0
                this.source = source
            }
            // When full, the oldest sample is dropped to make room.
            if (count == 40) {
                head = (head + 1) % 40
                count--
            }
            val slot = (head + count) % 40
            times[slot] = now
            totals[slot] = total
            count++
            while (count > 1 && now - times[head] > 8000L) {
                head = (head + 1) % 40
                count--
            }
            if (count < 2) return 0L
            val last = (count + head - 1) % 40
            val span = times[last] - times[head]
            // Spans under 400 ms return 0 rather than a jumpy rate.
            return if (span >= 400L) (totals[last] - totals[head]) * 1000L / span else 0L
        }

        fun reset() {
            head = 0
            count = 0
            source = 0
        }
    }

    /**
     * One try on one relay index, with its open deadline; watchdog, stats loop and callbacks
     * compare it by identity with currentAttempt.
     */
    private class Attempt(val index: Int, val fastReconnect: Boolean, val timeoutMs: Long) {
        val createdAt = SystemClock.elapsedRealtime()
        /**
         * Set when a transfer starts; 0 means no transfer ever started, which onRelayError uses to
         * tell timeouts before opening apart.
         */
        @Volatile var connectedAt = 0L
        /**
         * Time of the latest byte from this attempt's data sources; silence is measured from it.
         */
        @Volatile var lastByteAt = 0L
        val bytes = AtomicLong()
        /**
         * Time onConnected accepted this attempt; 0 until then.
         */
        var establishedAt = 0L
        /**
         * Set once by onRelayError, or by onBackground when P2P is configured; every loop bound to
         * the attempt stops when it is true.
         */
        var failed = false
        var viaP2p = false
        /**
         * Marks an attempt created by a P2P retry; changes how onP2pPathFailed recovers.
         */
        var p2pRetry = false
        /**
         * Local URL from the P2P session; when set, playback goes through P2P.
         */
        @Volatile var localUrl: String? = null
        /**
         * True while the P2P session is opening; player errors and the open deadline are ignored
         * meanwhile.
         */
        @Volatile var p2pOpening = false
        var preparedAt = 0L
        /**
         * Extra silence allowed before a stall, set by the P2P stats loop from the current mode.
         */
        @Volatile var silenceToleranceMs = 0L
        @Volatile var gapCount = 0
        @Volatile var maxGapMs = 0L
        /**
         * Data source most recently created for this attempt; aborting it ends the current read.
         */
        @Volatile var dataSource: CancellableDataSource? = null
        /**
         * Set when the attempt was appended behind the playing item, and taken once the player
         * moved to it.
         */
        @Volatile var seamless = false
        @Volatile var seamlessTaken = false

        val transferListener: TransferListener = object : TransferListener {
            override fun onTransferInitializing(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {
            }

            override fun onTransferStart(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {
                connectedAt = SystemClock.elapsedRealtime()
            }

            // Counts a gap of 700 ms or more only after bytes were already received, so the wait
            // for the first byte is not logged as silence.
            override fun onBytesTransferred(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean, bytesTransferred: Int) {
                val now = SystemClock.elapsedRealtime()
                val previous = lastByteAt
                lastByteAt = now
                if (previous != 0L) {
                    val gap = now - previous
                    if (gap >= 700L && bytes.get() > 0L) {
                        gapCount = gapCount + 1
                        maxGapMs = maxOf(maxGapMs, gap)
                        DiagnosticLogger.logInfo(
                            "fluxo: silencio de $gap ms entre bytes (via=${if (viaP2p) "p2p" else "direto"})",
                        )
                    }
                }
                bytes.addAndGet(bytesTransferred.toLong())
            }

            override fun onTransferEnd(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {
            }
        }
    }

    /**
     * Classes of relay errors that onRelayError uses to choose between retrying, moving on,
     * waiting and arming failover.
     */
    private enum class ErrorClass {
        DEFINITIVE,
        BUSY,
        STREAM,
        CONNECTION,
        TIMEOUT_OPEN,
        OTHER_HTTP,
        OTHER,
    }
}
