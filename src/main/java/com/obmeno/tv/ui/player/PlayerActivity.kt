/*
 * Plays either a live channel or a VOD title, choosing the mode from intent extras: a nonnegative
 * vodChid or vodSourceId means VOD, which plays on a plain ExoPlayer, while live plays on a player
 * from VelleRix driven by a VelleRixSession that LiveEngine opens. Live callbacks arrive through
 * liveListener and VOD callbacks through playerListener. Errors are routed into quality-variant
 * skipping, server recovery through ServerFailover, or an error overlay whose retry button calls
 * retryPlayback. A VOD address is first resolved to a playable URL with a time-to-live, its resume
 * position is applied once in playUrl, and progress is saved every 12 s and again on destroy. The
 * live OSD, the channel switcher, the history strip and the gestures all read one shared
 * ChannelCatalog, which is loaded from the session when none is cached.
 */
package com.obmeno.tv.ui.player

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import coil.load
import com.vellerix.GwError
import com.vellerix.GwErrorKind
import com.vellerix.VelleRix
import com.vellerix.VelleRixException
import com.vellerix.VelleRixListener
import com.vellerix.VelleRixSession
import com.vellerix.GwState
import com.vellerix.GwStats
import com.vellerix.VodResolved
import com.obmeno.tv.R
import com.obmeno.tv.network.AccountKind
import com.obmeno.tv.network.AuthRepository
import com.obmeno.tv.network.Channel
import com.obmeno.tv.network.ChannelCatalog
import com.obmeno.tv.network.ChannelCatalogHolder
import com.obmeno.tv.network.ChannelRepository
import com.obmeno.tv.network.FavoritesPreferences
import com.obmeno.tv.network.HistoryPreferences
import com.obmeno.tv.network.HomeStatePreferences
import com.obmeno.tv.network.LiveHandoffHolder
import com.obmeno.tv.network.ServerFailover
import com.obmeno.tv.network.SessionHolder
import com.obmeno.tv.vod.VodEpisode
import com.obmeno.tv.vod.VodRepository
import app.ui.binding.PlayerBinding
import history.HistoryAdapter
import ui.ChannelAdapter
import ui.DisplayGroup
import ui.GroupAdapter
import home.SwitcherEpgAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import live.LiveEngine
import app.session.SessionManager
import app.layout.DeviceUtils
import app.layout.ImmersiveActivity
import app.layout.ScreenLayout
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.math.abs

/**
 * Most state is kept in plain fields that listeners, key handlers and lifecycleScope coroutines
 * all change. Coroutine results are therefore checked against the current sourceUrl or the
 * lifecycle state before they act. The lifecycleScope jobs end when the activity is destroyed.
 */
class PlayerActivity : ImmersiveActivity() {

    /**
     * Inflated in onCreate before any other setup. It is internal, so other code in the module can
     * reach the views.
     */
    internal lateinit var binding: PlayerBinding
    /**
     * Holds a plain ExoPlayer for VOD or the VelleRix player for live. It is null before onCreate
     * builds it, when the source is blank, and after onDestroy releases it, so each use goes
     * through a null check.
     */
    private var player: ExoPlayer? = null

    // VOD (Media3/ExoPlayer direto): chid/source do item + posicao de retomada
    internal var vodChid: Int = -1
    /**
     * Id of the episode or source now playing. playEpisode replaces it, and it keys the progress
     * saves, the next-episode lookup, vodTitle and the VOD control wiring.
     */
    private var vodSourceId: Int = -1
    /**
     * Pending seek target. playUrl applies it once before prepare and then resets it to 0.
     */
    private var resumePositionMs = 0L
    private var vodSaveJob: Job? = null
    /**
     * Built lazily, so whether it is null is fixed by vodSourceId at first access. That access
     * happens only after onCreate has read vodSourceId from the intent.
     */
    private val vodRepository: VodRepository? by lazy {
        if (vodSourceId >= 0) VodRepository(this) else null
    }
    /**
     * Title taken from the intent; vodTitle appends the episode label to it.
     */
    private var baseTitle: String = ""
    internal var vodLogoUrl: String? = null
    internal var vodRating: String? = null
    internal var vodEpisodes: List<VodEpisode> = emptyList()
    private var vodControlsHideJob: Job? = null
    private var seekUpdateJob: Job? = null
    /**
     * cycleResizeMode walks these pairs in order. The second element of each pair is the label
     * shown on the resize button and in the toast.
     */
    private val resizeModes = listOf(
        AspectRatioFrameLayout.RESIZE_MODE_FIT to "AJUSTAR",
        AspectRatioFrameLayout.RESIZE_MODE_ZOOM to "PREENCHER",
        AspectRatioFrameLayout.RESIZE_MODE_FILL to "ESTICAR"
    )
    /**
     * Starts at 0, which is the FIT mode.
     */
    private var resizeModeIndex = 0
    /**
     * The address the user wants to play. Async resolve and reauth results compare their URL with
     * it and are dropped once it has changed.
     */
    private var sourceUrl: String? = null
    /**
     * When true, bindChannel also publishes each newly bound channel to LiveHandoffHolder.
     */
    private var fromPreview = false
    /**
     * Set to true when VOD playback is requested; onPlayerError reloads the source only while this
     * is true.
     */
    private var playing = false
    private var controlsHideJob: Job? = null
    private var bufferingJob: Job? = null
    /**
     * Counts reloadDirectSource attempts, which are capped at 5. It is reset on READY and on each
     * channel bind.
     */
    private var retryCount = 0
    /**
     * Set on the first READY. Until then, BUFFERING does not arm the stall watchdog.
     */
    private var playbackStarted = false

    /**
     * EPG fields for the live OSD, given in epoch milliseconds like System.currentTimeMillis.
     * readCurrentProgram fills them from the extras and bindChannel recomputes them from the
     * catalog.
     */
    private var currentProgramName: String? = null
    private var currentProgramStart: Long? = null
    private var currentProgramEnd: Long? = null
    private var nextProgramName: String? = null
    private var nextProgramStart: Long? = null
    private val timeFormat = SimpleDateFormat("HH:mm", Locale("pt", "BR"))

    /**
     * Stays -1 for VOD or for a launch without a channel id; showControls and toggleFavorite do
     * nothing while it is negative.
     */
    private var channelId = -1
    private var catalog: ChannelCatalog? = null
    /**
     * Holds "ALL", "FAVORITES", "HISTORY" or a catalog tag key.
     */
    private var groupKey = "ALL"
    /**
     * Once true, selecting the group that is already current does nothing.
     */
    private var groupSelected = false
    /**
     * Stays non-null while the group list shows one panel's items under a back row.
     */
    private var panelKey: String? = null // container aberto (marca/Idiomas) no switcher

    private lateinit var switcherGroupAdapter: GroupAdapter
    private lateinit var switcherChannelAdapter: ChannelAdapter
    private lateinit var switcherEpgAdapter: SwitcherEpgAdapter
    private lateinit var historyChannelAdapter: HistoryAdapter

    /**
     * openCurrentStream closes this session and replaces it each time it runs.
     */
    private var liveSession: VelleRixSession? = null
    private var liveUrl: String? = null
    /**
     * Set by every live or VOD error; retryPlayback picks its recovery path from it.
     */
    private var lastErrorKind: GwErrorKind? = null
    /**
     * True only while an error overlay with a retry button is shown. While true, Center and Enter
     * trigger a retry.
     */
    private var retryAvailable = false
    private var spinAnimator: ObjectAnimator? = null
    /**
     * Each playSource cancels the previous job, so only the latest resolve can start playback.
     */
    private var resolveJob: Job? = null
    private var startedAtMs = 0L // SystemClock.elapsedRealtime() da ultima resolucao do VOD
    /**
     * Lifetime of the last resolved URL; togglePause compares the length of a pause against it.
     */
    private var ttlMs = 0L
    /**
     * A value of 0 means no pause is recorded; togglePause clears it after a re-resolve.
     */
    private var pausedAtMs = 0L
    private var resolving = false // reautenticacao do VOD ja tentada
    /**
     * The resume position passed to the last playSource; a VOD retry starts again from it.
     */
    private var resumeHintMs = 0L
    /**
     * An elapsedRealtime deadline set by a RATE_LIMITED error. VOD retries before this time are
     * ignored.
     */
    private var retryAfterMs = 0L
    /**
     * Becomes true on the first PLAYING state. Variant skipping only happens while it is false.
     */
    private var liveStarted = false
    /**
     * Counts the quality skips since the last reset; tryNextVariant stops once it reaches
     * variants.size - 1.
     */
    private var qualityIndex = 0
    private var failoverJob: Job? = null
    /**
     * elapsedRealtime of the last recovery start. An unforced recovery needs 12 s after it.
     */
    private var lastFailoverMs = 0L
    /**
     * Counts the server switches that were applied. At 2, tryServerFailover refuses to run. It is
     * reset on PLAYING and on a manual live retry.
     */
    private var failoverAttempts = 0
    private var apiSessionKey: String? = null // base da API usada ao abrir a sessao ao vivo
    /**
     * playUrl skips preparing again when given this same URL while the player is playing. Clearing
     * the field forces a fresh prepare.
     */
    private var lastSourceUrl: String? = null
    /**
     * Set when a BACK press is handled here on key down, so that the matching key up is swallowed
     * and cannot reach the framework as a second back.
     */
    private var backPending = false

    val hasTopBar: Boolean get() = true

    /**
     * Reports PLAYER_LIVE only when both VOD ids are negative, which is the same test that isVod()
     * negates.
     */
    override fun getTrackingScreen(): String = if (vodChid < 0 && vodSourceId < 0) "PLAYER_LIVE" else "PLAYER_VOD"

    /**
     * Callbacks from the session that openCurrentStream opens.
     */
    private val liveListener = object : VelleRixListener {
        override fun onError(error: GwError) {
            // Recorded first so that a later retryPlayback can choose its path from this error.
            lastErrorKind = error.kind
            // Before the first PLAYING, a missing or bad-key stream is treated as a bad quality
            // variant and the error is hidden. Example: with variants [HD, SD], HD fails NOT_FOUND
            // and qualityIndex is 0, so the activity rebinds to SD and qualityIndex becomes 1.
            // Another failure then finds qualityIndex at size - 1 and falls through.
            if (!isVod() && (error.kind == GwErrorKind.NOT_FOUND || error.kind == GwErrorKind.BAD_KEY)
                && !liveStarted && tryNextVariant()
            ) {
                return
            }
            // For an unreachable server, a forced recovery is tried. If it starts, the error is
            // shown only when the server stays unchanged. If it cannot start (one is already
            // running, or 2 switches were used), the overlay is shown at once.
            if (!isVod() && error.kind == GwErrorKind.UNREACHABLE) {
                if (tryServerFailover(true, ReloadAction(this@PlayerActivity), { showLiveError(error) })) return
            }
            showLiveError(error)
        }

        override fun onOpeningCover(visible: Boolean) {
            binding.openingCover.visibility = if (visible) View.VISIBLE else View.GONE
        }

        override fun onState(state: GwState, attempt: Int) {
            if (state == GwState.CLOSED) return
            // From the first reconnect attempt, a spinning warning overlay is shown. For live, an
            // unforced recovery is also tried, limited to one every 12 s, and the second attempt
            // onwards may skip to the next quality.
            if (state == GwState.RECONNECTING && attempt >= 1) {
                showOverlayMessage(
                    R.drawable.bg_warning, R.drawable.ic_reconnecting, getString(R.string.reconnecting),
                    getString(R.string.reconnecting_attempt, attempt), spinning = true
                )
                if (!isVod()) {
                    tryServerFailover(false, ReloadAction(this@PlayerActivity))
                    onReconnectAttempt(attempt)
                }
            } else if (state == GwState.OPENING || state == GwState.RECONNECTING) {
                hideError()
                binding.loading.visibility = View.VISIBLE
            } else if (state == GwState.PLAYING) {
                hideError()
                failoverAttempts = 0
                liveStarted = true
                qualityIndex = 0
            }
        }

        override fun onStats(stats: GwStats) {
            setStats(stats.kbps, stats.bufferPct)
        }

        // The loading spinner is hidden here, when video becomes visible, rather than on the
        // PLAYING state.
        override fun onVideoVisible() {
            binding.loading.visibility = View.GONE
        }
    }

    /**
     * Attached to whichever player was built. The error, first-frame and playback-state handlers
     * act only for VOD, because live events come through liveListener.
     */
    private val playerListener = object : Player.Listener {
        override fun onPlayerError(error: PlaybackException) {
            if (!isVod()) return
            Log.d(TAG, "onPlayerError: ${error.errorCodeName} (playing=$playing)")
            // Reloads only while playback is wanted. reloadDirectSource resumes at the current
            // position and allows at most 5 tries.
            if (playing) reloadDirectSource("player_error_${error.errorCodeName}")
        }

        override fun onRenderedFirstFrame() {
            if (isVod()) binding.loading.visibility = View.GONE
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            if (!isVod()) return
            Log.d(TAG, "onPlaybackStateChanged: ${stateName(playbackState)}")
            // The 12s watchdog is armed only for stalls after the first READY. Initial loading is
            // not timed here.
            if (playbackState == Player.STATE_BUFFERING) {
                if (!playbackStarted) return
                // The previous watchdog is cancelled first, so only one runs per stall.
                bufferingJob?.cancel()
                bufferingJob = lifecycleScope.launch { StuckBufferingCheck() }
            } else if (playbackState == Player.STATE_READY) {
                // READY resets retryCount, so the 5-reload cap applies to each run of failures
                // rather than to the whole title.
                playbackStarted = true
                retryCount = 0
                bufferingJob?.cancel()
            }
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            if (vodSourceId >= 0) {
                // Keeps the play button icon in step with the actual play state, including pauses
                // the player makes itself.
                binding.playButton.setImageResource(if (isPlaying) R.drawable.ic_pause else R.drawable.ic_play)
            }
        }
    }

    /**
     * Handles keys in priority order. Escape goes straight to the framework, and a shown retry
     * button claims Center and Enter. Keys with a vodChid go to handleKeyEvent, and the rest drive
     * the live OSD, switcher and history strip.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_ESCAPE) return super.dispatchKeyEvent(event)

        // Both key down and key up are consumed, so the release cannot also click a focused view.
        // The retry itself fires on key down only.
        if (retryAvailable && (event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER || event.keyCode == KeyEvent.KEYCODE_ENTER)) {
            if (event.action == KeyEvent.ACTION_DOWN) retryPlayback()
            return true
        }

        if (vodChid >= 0) return handleKeyEvent(event)

        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            // consome o UP do BACK cujo DOWN ja foi tratado aqui
            if (event.action == KeyEvent.ACTION_UP && backPending) {
                backPending = false
                return true
            }
            // A BACK press with no panel open first hides a visible OSD, and otherwise closes the
            // activity. In both cases backPending makes the matching key up be swallowed.
            if (event.action == KeyEvent.ACTION_DOWN
                && binding.openList.visibility != View.VISIBLE
                && binding.historyList.visibility != View.VISIBLE
            ) {
                if (binding.controlsBar.visibility == View.VISIBLE) {
                    hideControls()
                    backPending = true
                    return true
                }
                backPending = true
                finish()
                return true
            }
        }

        // For the remaining key-down events, only BACK is handled here while the switcher is open.
        // Every other key reaches the switcher lists through the framework.
        if (event.action == KeyEvent.ACTION_DOWN) {
            val switcherVisible = binding.openList.visibility == View.VISIBLE
            val historyVisible = binding.historyList.visibility == View.VISIBLE

            if (switcherVisible && event.keyCode == KeyEvent.KEYCODE_BACK) {
                closeChannelList(false)
                return true
            }
            if (!switcherVisible) {
                if (historyVisible && event.keyCode == KeyEvent.KEYCODE_BACK) {
                    hidePanels()
                    return true
                }
                // Pressing Up from inside the history strip closes it, because the strip sits
                // below the OSD.
                if (historyVisible && event.keyCode == KeyEvent.KEYCODE_DPAD_UP && binding.historyList.hasFocus()) {
                    hidePanels()
                    return true
                }
                val controlsVisible = binding.controlsBar.visibility == View.VISIBLE
                // With the OSD hidden, Left, Center or Enter open the channel switcher directly
                // instead of only waking the OSD.
                if (!controlsVisible && (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                        || event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                        || event.keyCode == KeyEvent.KEYCODE_ENTER)
                ) {
                    openChannelList()
                    return true
                }
                // Any other key shows the OSD and restarts its 6 s hide timer.
                showControls()
                // Left opens the switcher when the list button has focus or when focus is outside
                // osdActions. Otherwise Left falls through to normal focus movement.
                if (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT && !historyVisible) {
                    if (binding.channelListButton.hasFocus()) {
                        openChannelList()
                        return true
                    }
                    if (!binding.osdActions.hasFocus()) {
                        openChannelList()
                        return true
                    }
                }
                // Down on an OSD that was already shown opens the history strip, but only if the
                // history has channels.
                if (controlsVisible && event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN && !historyVisible) {
                    showHistory()
                    return true
                }
                // a 1ª tecla com os controles escondidos so os acorda
                if (!controlsVisible) return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * All extras are read before the player is built, because isVod(), setupControls and
     * readCurrentProgram depend on them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When DeviceUtils.hasCamera returns true, the orientation is locked to sensor landscape.
        if (DeviceUtils.hasCamera(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
        binding = PlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        ScreenLayout.INSTANCE.applyTabletWidth(this, binding.root)

        // The badge is shown only when AccountKind.isDemo returns true for this context.
        binding.vodBadge.visibility = if (AccountKind.isDemo(this)) View.VISIBLE else View.GONE

        val name = intent.getStringExtra(EXTRA_CHANNEL_NAME) ?: ""
        sourceUrl = intent.getStringExtra(EXTRA_SOURCE_URL)
        channelId = intent.getIntExtra(EXTRA_CHID, -1)
        vodChid = intent.getIntExtra(EXTRA_VOD_CHID, -1)
        vodSourceId = intent.getIntExtra(EXTRA_VOD_SOURCE_ID, -1)
        resumePositionMs = intent.getLongExtra(EXTRA_RESUME_POSITION_MS, 0L)
        fromPreview = intent.getBooleanExtra(EXTRA_FROM_PREVIEW, false)
        baseTitle = name
        binding.channelTitle.text = name
        SessionManager.refresh(name)
        // Live hides the top title; its channel name appears in the OSD instead.
        if (vodChid < 0 && vodSourceId < 0) binding.channelTitle.visibility = View.GONE
        setupSwitchers()
        setupControls()
        // May be null here. In that case, opening the switcher loads the catalog from the session.
        catalog = ChannelCatalogHolder.catalog
        if (channelId >= 0) updateVariantButtons(channelId)
        // For a live channel with an id, this also fills the OSD and shows it through
        // updateOverlay.
        readCurrentProgram(name)
        setupGestures()
        setupBackHandler()

        val source = sourceUrl
        // A blank source shows the error without building a player, so player stays null for the
        // rest of the activity.
        if (source.isNullOrBlank()) {
            showError(getString(R.string.bad_key))
            return
        }

        // VOD uses a plain ExoPlayer; live uses the player from VelleRix, driven by a session.
        val player = (if (isVod()) ExoPlayer.Builder(this).build() else VelleRix.newPlayer(this)).also {
            this.player = it
            binding.playerView.player = it
            it.addListener(playerListener)
        }
        // Keeps the last frame on screen when the player is reset, instead of clearing the view.
        binding.playerView.setKeepContentOnPlayerReset(true)
        binding.loading.visibility = View.VISIBLE
        if (isVod()) {
            // Set before playSource, so that a player error during the first load already triggers
            // a reload.
            playing = true
            playSource(source)
        } else {
            liveUrl = source
            openLive()
        }
    }

    override fun onDestroy() {
        // Progress is saved first, while the player still exists. The jobs, the live session and
        // the player are torn down after that.
        saveProgressOnExit()
        super.onDestroy()
        bufferingJob?.cancel()
        controlsHideJob?.cancel()
        vodControlsHideJob?.cancel()
        seekUpdateJob?.cancel()
        resolveJob?.cancel()
        vodSaveJob?.cancel()
        liveSession?.close()
        liveSession = null
        stopSpinner()
        player?.release()
        player = null
    }

    // Detalhes do VOD (episodios, logo, classificacao) carregados do repositorio.
    private fun loadVodDetails() {
        // Returns early when vodRepository is null, which is the case when vodSourceId is
        // negative.
        val repository = vodRepository ?: return
        lifecycleScope.launch { LoadVodSeasonsCoroutine(repository) }
    }

    /** Resumo do VOD no OSD: quantos episódios; vazio para um título de um só. */
    internal fun seasonsSummary(): String = if (vodEpisodes.size <= 1) "" else "${vodEpisodes.size} episódios"

    /** Aplica ao OSD os detalhes carregados: a classificação e o botão de próximo episódio. */
    internal fun showVodContent() {
        binding.ratingBadge.text = vodRating
        updateNextButton()
    }

    private fun showLiveError(error: GwError) {
        // Maps each error kind to a title; UNREACHABLE and INTEGRITY share one. The detail reads
        // "HTTP <code>" when a status exists and otherwise gives the reason, cut to 48 characters.
        val title = when (error.kind) {
            GwErrorKind.AUTH -> R.string.auth_error
            GwErrorKind.RATE_LIMITED -> R.string.rate_error
            GwErrorKind.NOT_FOUND -> R.string.not_found
            GwErrorKind.BAD_KEY -> R.string.bad_key
            GwErrorKind.ACCOUNT_LIMIT -> R.string.account_limit
            GwErrorKind.UNREACHABLE,
            GwErrorKind.INTEGRITY -> R.string.unreachable
        }
        val detail = error.http?.let { "HTTP $it" } ?: error.reason
        showOverlayMessage(R.drawable.bg_error, R.drawable.ic_error, getString(title),
            getString(R.string.error_detail, detail.take(48)), retryAvailable = true)
    }

    // Reconexoes repetidas antes do 1º play: tenta a proxima qualidade do canal.
    private fun onReconnectAttempt(attempt: Int) {
        // Acts from the second reconnect before the first play, and not while a recovery job runs,
        // so the two recoveries do not both rebind at once.
        if (!liveStarted && attempt >= 2) {
            if (failoverJob?.isActive == true) return
            tryNextVariant()
        }
    }

    private fun showControls() {
        // Does nothing without a live channel id. Each call restarts a 6 s auto-hide, so every key
        // press keeps the OSD up longer.
        if (channelId < 0) return
        binding.controlsBar.visibility = View.VISIBLE
        binding.backButton.visibility = View.VISIBLE
        updateFavoriteButton()
        // Focus moves to the list button unless it is already in the action row or the history
        // strip.
        if (!binding.osdActions.hasFocus() && !binding.historyList.hasFocus()) binding.channelListButton.requestFocus()
        controlsHideJob?.cancel()
        controlsHideJob = lifecycleScope.launch {
            delay(6000)
            hideControls()
        }
    }

    private fun findNextEpisode(): VodEpisode? {
        // Returns the episode after the current one in vodEpisodes order. Example: with 3 episodes
        // and the current one at index 1, it returns index 2. At index 2, the index is not in 0
        // until 2, so it returns null. A missing current episode gives -1, which also returns
        // null.
        val i = vodEpisodes.indexOfFirst { it.sourceId == vodSourceId }
        return if (i in 0 until vodEpisodes.lastIndex) vodEpisodes[i + 1] else null
    }

    private fun showOverlayMessage(
        background: Int,
        icon: Int,
        title: String,
        detail: String?,
        retryAvailable: Boolean = false,
        spinning: Boolean = false
    ) {
        // One overlay serves both errors and the reconnecting warning. Each call resets the
        // spinner, hides loading and sets retryAvailable, so a message without retry turns the
        // Enter-to-retry path off.
        stopSpinner()
        binding.loading.visibility = View.GONE
        this.retryAvailable = retryAvailable
        binding.retryButton.visibility = if (retryAvailable) View.VISIBLE else View.GONE
        binding.errorOverlay.background = ContextCompat.getDrawable(this, background)
        binding.errorIcon.setImageResource(icon)
        binding.errorTitle.text = title
        binding.errorMessage.text = detail
        binding.errorMessage.visibility = if (detail.isNullOrBlank()) View.GONE else View.VISIBLE
        binding.errorOverlay.visibility = View.VISIBLE
        if (spinning) startSpinner()
        if (retryAvailable) binding.retryButton.requestFocus()
    }

    private fun switchChannelFromHistory(channel: Channel) {
        hidePanels()
        // Access is recorded and the channel rebound only when the channel differs; picking the
        // current one just closes the strip.
        if (channel.chid != channelId) {
            HistoryPreferences.recordAccess(this, channel.chid)
            bindChannel(channel)
        }
    }

    // Toque duplo. VOD: terco esquerdo volta 10s, direito avanca 10s, centro pausa/retoma.
    // Ao vivo: troca o modo de redimensionamento.
    private fun handleSeek(x: Float, width: Float) {
        if (vodChid >= 0) {
            // A zero width, as when the view is not laid out yet, falls back to toggling pause.
            // Example: with width 1920, taps left of 640 rewind and taps right of 1280 skip ahead.
            when {
                width <= 0f -> togglePause()
                x < width / 3f -> seekBy(-10_000L)
                x > width * 2f / 3f -> seekBy(10_000L)
                else -> togglePause()
            }
            showPlayerControls()
            return
        }
        // A live double tap moves to the next resize mode and shows its label in a toast.
        cycleResizeMode()
        Toast.makeText(this, getString(R.string.resize_toast, resizeModes[resizeModeIndex].second), Toast.LENGTH_SHORT).show()
    }

    private fun updateChannelHeader(channel: Channel) {
        // The name falls back from name.init to id to "Canal <chid>". The switcher header and the
        // EPG list always describe the channel passed in, not necessarily the one playing.
        val name = channel.name?.init ?: channel.id ?: "Canal ${channel.chid}"
        binding.channelHeader.text = getString(R.string.channel_prefix) + " " + name

        val epg = catalog?.epgByChannel?.get(channel.chid) ?: emptyList()
        switcherEpgAdapter.submit(epg)
        binding.epgEmpty.visibility = if (epg.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun handleFling(dx: Float, dy: Float, vx: Float, vy: Float, density: Float): Boolean {
        // The swipe distance is 90 dp in pixels. A move counts as horizontal only when |dx| is
        // more than 1.5 × |dy|, and vertical the other way round, so a diagonal fling matches
        // neither. Example: at density 2, a fling needs 180 px, and dx 300 with dy 100 counts as
        // horizontal.
        val swipe = density * 90f
        val horizontal = abs(dx) > abs(dy) * 1.5f
        val vertical = abs(dy) > abs(dx) * 1.5f
        if (vodChid >= 0) {
            // For VOD, a horizontal swipe in either direction seeks by 10 s, with no velocity
            // check.
            if (horizontal && abs(dx) > swipe) {
                seekBy(if (dx > 0f) 10_000L else -10_000L)
                showPlayerControls()
                return true
            }
            return false
        }
        if (isLiveChannel() && binding.openList.visibility != View.VISIBLE) {
            // An upward fling (dy < 0) goes to the next channel and a downward one to the
            // previous. A rightward fling opens the switcher. Both need a velocity above 400 px/s.
            if (vertical && abs(dy) > swipe && abs(vy) > 400f) {
                switchChannelByOffset(if (dy < 0f) 1 else -1)
                return true
            }
            if (horizontal && dx > swipe && vx > 400f) {
                openChannelList()
                return true
            }
        }
        return false
    }

    private fun showVodError(title: String, error: GwError) {
        // The detail shows the HTTP status when there is one, and otherwise the error kind's name.
        val code = error.http?.let { "HTTP $it" } ?: error.kind.name
        showOverlayMessage(R.drawable.bg_error, R.drawable.ic_error, title,
            getString(R.string.error_detail, code.take(48)), retryAvailable = true)
    }

    private fun toggleControls() {
        // For VOD, a tap toggles the VOD bar. For live, taps are ignored while the switcher is
        // open; otherwise a tap hides the OSD with the history strip or shows the OSD.
        if (vodChid >= 0) {
            if (binding.vodControls.visibility == View.VISIBLE) hidePlayerControls() else showPlayerControls()
            return
        }
        if (binding.openList.visibility == View.VISIBLE) return
        if (binding.controlsBar.visibility == View.VISIBLE) {
            controlsHideJob?.cancel()
            binding.controlsBar.visibility = View.GONE
            binding.backButton.visibility = View.GONE
            binding.historyTitle.visibility = View.GONE
            binding.historyList.visibility = View.GONE
            binding.playerView.requestFocus()
        } else {
            showControls()
        }
    }

    private fun showPlayerControls() {
        // The logo replaces the text title when a logo URL exists. The rating badge appears only
        // when a rating is set.
        if (!vodLogoUrl.isNullOrBlank()) {
            binding.channelTitle.visibility = View.GONE
            binding.vodLogo.visibility = View.VISIBLE
        } else {
            binding.channelTitle.visibility = View.VISIBLE
            binding.vodLogo.visibility = View.GONE
        }
        binding.ratingBadge.visibility = if (!vodRating.isNullOrBlank()) View.VISIBLE else View.GONE
        binding.playButton.setImageResource(if (player?.isPlaying == true) R.drawable.ic_pause else R.drawable.ic_play)
        binding.vodControls.visibility = View.VISIBLE
        binding.backButton.visibility = View.VISIBLE
        // Fills the seek bar at once and then refreshes it every 500 ms until hidePlayerControls
        // stops the updates.
        updateSeekBar()
        startSeekUpdates()
        if (!binding.vodControls.hasFocus()) binding.playButton.requestFocus()
        // Every call restarts the 6 s auto-hide.
        vodControlsHideJob?.cancel()
        vodControlsHideJob = lifecycleScope.launch {
            delay(6000)
            hidePlayerControls()
        }
    }

    private fun switchChannelFromList(channel: Channel) {
        binding.openList.visibility = View.GONE
        // Picking the channel that is already playing only closes the list and shows the OSD.
        if (channel.chid != channelId) {
            HistoryPreferences.recordAccess(this, channel.chid)
            bindChannel(channel)
        } else {
            showControls()
        }
    }

    // Abre a sessao ao vivo; com reauth, renova a sessao da conta antes de abrir.
    private fun openLive(reauth: Boolean = false) {
        val url = liveUrl
        // A blank live URL closes the session, stops the player and shows the bad-key error.
        if (url.isNullOrBlank()) {
            liveSession?.close()
            liveSession = null
            player?.stop()
            showError(getString(R.string.bad_key))
            return
        }
        if (!reauth) {
            openCurrentStream()
            return
        }
        hideError()
        binding.loading.visibility = View.VISIBLE
        // Reauthentication calls ensureSession with the stored credentials. A result without a
        // service shows the no-session error; otherwise the stream is reopened.
        lifecycleScope.launch {
            val result = AuthRepository().ensureSession(SessionHolder.username, SessionHolder.password, true)
            val service = result.getOrNull()?.service
            if (service == null) {
                showError(getString(R.string.no_session))
            } else {
                openCurrentStream()
            }
        }
    }

    private fun handleVodResolveError(url: String, resume: Long, error: GwError) {
        Log.w(TAG, "vod: erro ao resolver (${error.kind}, http=${error.http}, ${error.reason})")
        lastErrorKind = error.kind
        // Maps a resolve failure to a message. AUTH gets one silent reauthentication, RATE_LIMITED
        // sets a retry deadline and UNREACHABLE tries a server switch. The other kinds go straight
        // to the overlay.
        val message = when (error.kind) {
            GwErrorKind.AUTH -> {
                // The resolving flag allows one reauthentication per resolve cycle. A second AUTH
                // shows the auth error. The flag is cleared on a successful resolve, on retry and
                // in playEpisode.
                if (!resolving) {
                    resolving = true
                    lifecycleScope.launch {
                        val result = AuthRepository().ensureSession(SessionHolder.username, SessionHolder.password, true)
                        if (result.getOrNull()?.service == null) {
                            showError(getString(R.string.no_session))
                        } else if (url == sourceUrl) {
                            playSource(url, resume)
                        }
                    }
                    return
                }
                getString(R.string.auth_error)
            }
            GwErrorKind.RATE_LIMITED -> {
                // Reads the seconds from "retry_after=N" in the reason, clamped to 1..600, with 30
                // as the default. Example: retry_after=900 gives 600 s, and no match gives 30 s.
                val seconds = Regex("retry_after=([0-9]+)").find(error.reason)?.groupValues?.get(1)
                    ?.toLongOrNull()?.coerceIn(1L, 600L) ?: 30L
                retryAfterMs = SystemClock.elapsedRealtime() + 1000L * seconds
                getString(R.string.rate_limited_retry, seconds.toInt())
            }
            GwErrorKind.NOT_FOUND,
            GwErrorKind.BAD_KEY -> getString(R.string.vod_not_found)
            GwErrorKind.ACCOUNT_LIMIT -> getString(R.string.account_limit)
            GwErrorKind.UNREACHABLE -> {
                // On a server switch, the same URL is resolved again at the same resume position.
                // If the server stays unchanged, the unreachable error is shown instead.
                if (tryServerFailover(true,
                        { if (url == sourceUrl) playSource(url, resume) },
                        { showVodError(getString(R.string.unreachable), error) })
                ) {
                    return
                }
                getString(R.string.unreachable)
            }
            GwErrorKind.INTEGRITY -> getString(R.string.unreachable)
        }
        showVodError(message, error)
    }

    private fun openChannelList() {
        // Hides the OSD and fills the switcher from the cached catalog. Without a cached catalog,
        // it starts a load that fills the switcher itself if the list is still open when the load
        // ends.
        controlsHideJob?.cancel()
        binding.controlsBar.visibility = View.GONE
        binding.openList.visibility = View.VISIBLE
        val catalog = catalog
        if (catalog != null) applyCatalog(catalog) else loadCatalogFromSession()
    }

    // Salva o progresso do VOD a cada 12s enquanto ha duracao conhecida.
    private fun startProgressSaver() {
        val repository = vodRepository ?: return
        // Only one saver runs per activity, and the first save happens 12 s after start. Ticks
        // with an unknown duration (zero or less) are skipped.
        if (vodSaveJob?.isActive == true) return
        vodSaveJob = lifecycleScope.launch {
            delay(12_000)
            while (true) {
                val p = player
                if (p != null) {
                    val duration = p.duration
                    if (duration > 0) {
                        repository.saveProgress(vodChid, vodSourceId, p.currentPosition, duration)
                    }
                }
                delay(12_000)
            }
        }
    }

    private fun showPanel(key: String, focusBack: Boolean = true) {
        val catalog = catalog ?: return
        val panel = catalog.panel(key) ?: return
        // Replaces the group list with one panel's items under a back row keyed BACK_KEY. With
        // focusBack set, a scroll is posted so it runs after the list lays out.
        panelKey = key
        val items = listOf(DisplayGroup(BACK_KEY, "\u2039  ${panel.title}", 0, true, false)) +
            panel.items.map { DisplayGroup(it.key, it.label, it.count, false, false) }
        switcherGroupAdapter.setGroups(items, groupKey)
        if (focusBack) {
            binding.recyclerSwitcherGroups.post {
                switcherGroupAdapter.scrollToSelected(binding.recyclerSwitcherGroups, 1)
            }
        }
    }

    private fun startSeekUpdates() {
        // Refreshes every 500 ms. A second call while the job is active does nothing.
        if (seekUpdateJob?.isActive == true) return
        seekUpdateJob = lifecycleScope.launch {
            while (true) {
                updateSeekBar()
                delay(500)
            }
        }
    }

    private fun startSpinner() {
        // Spins the error icon once every 1.2 s at a steady speed, with no end until stopSpinner.
        val animator = ObjectAnimator.ofFloat(binding.errorIcon, View.ROTATION, 0f, 360f)
        animator.duration = 1200L
        animator.repeatCount = ObjectAnimator.INFINITE
        animator.interpolator = LinearInterpolator()
        animator.start()
        spinAnimator = animator
    }

    /**
     * Used only to log state names.
     */
    private fun stateName(state: Int): String = when (state) {
        Player.STATE_IDLE -> "IDLE"
        Player.STATE_BUFFERING -> "BUFFERING"
        Player.STATE_READY -> "READY"
        Player.STATE_ENDED -> "ENDED"
        else -> "desconhecido($state)"
    }

    private fun openCurrentStream() {
        // Closes any previous session, then records the current API base so that tryServerFailover
        // can tell when the open session is stale.
        val url = liveUrl ?: return
        val p = player ?: return
        val catalog = catalog ?: ChannelCatalogHolder.catalog
        liveSession?.close()
        apiSessionKey = LiveEngine.getApiBase()
        liveSession = LiveEngine.openChannel(
            application,
            url,
            p,
            liveListener,
            this,
            !LiveEngine.hasAdultTag(catalog, LiveEngine.findChannel(catalog, channelId)),
            true
        )
        // A null session from openChannel shows the no-session error.
        if (liveSession == null) showError(getString(R.string.no_session))
    }

    private fun stopSeekUpdates() {
        seekUpdateJob?.cancel()
    }

    private fun playUrl(url: String) {
        // Returns early when this same URL is already playing, so repeat calls do not restart
        // playback.
        if (url == lastSourceUrl && player?.isPlaying == true) return
        lastSourceUrl = url
        hideError()
        val p = player
        if (p != null) {
            // URLs ending in .m3u8 get the HLS MIME type set explicitly; other URLs are built from
            // the URI alone.
            val media = if (url.endsWith(".m3u8")) {
                MediaItem.Builder().setUri(url).setMimeType("application/x-mpegURL").build()
            } else {
                MediaItem.fromUri(url)
            }
            p.setMediaItem(media)
            // The pending resume position is applied once and cleared. Later reloads get their
            // position through playSource.
            val resume = resumePositionMs
            if (resume > 0) {
                p.seekTo(resume)
                resumePositionMs = 0L
            }
            p.prepare()
            p.playWhenReady = true
        }
        startProgressSaver()
    }

    private fun stopSpinner() {
        // The rotation is reset so the icon is not left tilted when it is reused as a static error
        // icon.
        spinAnimator?.cancel()
        spinAnimator = null
        binding.errorIcon.rotation = 0f
    }

    private fun playNextEpisode() {
        val next = findNextEpisode() ?: return
        playEpisode(next)
    }

    private fun bindChannel(channel: Channel, resetQuality: Boolean = true) {
        // Switches the live channel in place. It resets the per-stream counters, picks the current
        // and next programs from the catalog EPG, updates the OSD and the variant chips, then
        // reopens the stream. tryNextVariant passes resetQuality = false so the skip counter and
        // liveStarted survive the rebind.
        bufferingJob?.cancel()
        retryCount = 0
        playbackStarted = false
        playing = false
        lastSourceUrl = null
        if (resetQuality) {
            liveStarted = false
            qualityIndex = 0
        }
        channelId = channel.chid
        if (fromPreview) LiveHandoffHolder.channel = channel
        liveUrl = LiveEngine.getFirstSourceAddress(channel)
        val name = channel.name?.init ?: channel.id ?: "Canal ${channel.chid}"
        val logoUrl = channel.logoUrl
        val now = System.currentTimeMillis()

        // The current program is the first by start time with start ≤ now < end, and the next is
        // the first that starts after now. Example: with 10:00–11:00 and 11:00–12:00 at 10:30, the
        // first is current and the second is next.
        val programs = (catalog?.epgByChannel?.get(channel.chid) ?: emptyList()).sortedBy { it.time }
        val current = programs.firstOrNull { program ->
            val time = program.time
            val endTime = program.endTime
            time != null && endTime != null && now < endTime && time <= now
        }
        val next = programs.firstOrNull { program ->
            val time = program.time
            time != null && time > now
        }
        currentProgramName = current?.name
        currentProgramStart = current?.time
        currentProgramEnd = current?.endTime
        nextProgramName = next?.name
        nextProgramStart = next?.time

        binding.channelTitle.text = name
        SessionManager.refresh(name)
        updateOverlay(name, logoUrl)
        updateVariantButtons(channel.chid)
        hideError()
        binding.loading.visibility = View.VISIBLE
        openLive()
    }

    private fun playSource(url: String, resume: Long = 0L) {
        // Cancelling the previous resolve first means a stale result cannot start playback over
        // this one.
        resolveJob?.cancel()
        resumeHintMs = resume
        // A non-VOD address plays directly and clears startedAtMs, so pause expiry never applies
        // to it.
        if (!LiveEngine.isVodAddress(url)) {
            startedAtMs = 0L
            if (resume > 0) resumePositionMs = resume
            playUrl(url)
            return
        }
        hideError()
        binding.loading.visibility = View.VISIBLE
        resolveJob = lifecycleScope.launch {
            val token = SessionHolder.authResponse?.service?.token
            // Without a service token, resolving cannot start and the no-session error is shown.
            if (token.isNullOrBlank()) {
                showError(getString(R.string.no_session))
                return@launch
            }
            try {
                // The continuation is handed to LiveEngine.resolveVod. A failure arrives here as a
                // VelleRixException.
                val resolved = suspendCoroutineUninterceptedOrReturn<VodResolved> { LiveEngine.resolveVod(application, url, token, it) }
                if (url != sourceUrl) return@launch // usuario ja trocou de fonte
                // Records when the URL was resolved and its lifetime. Example: ttlSeconds 300
                // gives ttlMs 300000.
                startedAtMs = SystemClock.elapsedRealtime()
                ttlMs = resolved.ttlSeconds * 1000L
                resolving = false
                // Cleared so that playUrl prepares again even when the resolved URL matches the
                // previous one.
                lastSourceUrl = null
                if (resume > 0) resumePositionMs = resume
                Log.i(TAG, "vod resolvido (ttl ${resolved.ttlSeconds}s)")
                playUrl(resolved.url)
            } catch (e: VelleRixException) {
                if (url == sourceUrl) handleVodResolveError(url, resume, e.error)
            }
        }
    }

    private fun playEpisode(episode: VodEpisode) {
        // The old episode's progress is saved before vodSourceId changes, because saveVodProgress
        // captures the ids when it is called.
        saveVodProgress()
        vodSourceId = episode.sourceId
        resumePositionMs = 0L
        sourceUrl = episode.address
        lastSourceUrl = null
        binding.channelTitle.text = vodTitle()
        SessionManager.refresh(vodTitle())
        updateNextButton()
        binding.loading.visibility = View.VISIBLE
        hideError()
        resolving = false
        playSource(episode.address)
    }

    private fun tryServerFailover(force: Boolean, onSwitched: () -> Unit, onUnchanged: () -> Unit = {}): Boolean {
        // Allows one recovery job at a time and at most 2 applied switches until a reset. An
        // unforced call also needs 12 s since the last start. It returns true when a job starts,
        // and the callbacks run later from that job.
        if (failoverJob?.isActive == true || failoverAttempts >= 2) return false
        val now = SystemClock.elapsedRealtime()
        if (!force && now - lastFailoverMs < 12000L) return false
        lastFailoverMs = now
        failoverJob = lifecycleScope.launch {
            val outcome = ServerFailover.recover(applicationContext, AuthRepository())
            // sessao ao vivo aberta com uma base de API diferente da atual
            val staleSession = !isVod() && apiSessionKey != null && LiveEngine.getApiBase() != apiSessionKey
            val suffix = if (staleSession) " (sessão com a API antiga)" else ""
            Log.i(TAG, "servidor: $outcome$suffix")
            // If the activity is below STARTED, neither callback runs, though lastFailoverMs has
            // already been set.
            if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                return@launch
            }
            if (outcome == ServerFailover.Outcome.SWITCHED || staleSession) {
                failoverAttempts += 1
                onSwitched()
            } else {
                onUnchanged()
            }
        }
        return true
    }

    private fun toggleFavorite() {
        // Does nothing for an unknown channel id or an adult-tagged channel, which also have their
        // favorite button hidden.
        if (channelId >= 0 && !isAdultChannel()) {
            FavoritesPreferences.toggle(this, channelId)
            updateFavoriteButton()
            val msg = if (FavoritesPreferences.isFavorite(this, channelId)) R.string.fav_added else R.string.fav_removed
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        }
    }

    // Pausa/retoma o VOD; se a pausa passou do ttl da resolucao, resolve a fonte de novo.
    private fun togglePause() {
        val p = player ?: return
        if (p.playWhenReady) {
            pausedAtMs = SystemClock.elapsedRealtime()
            p.playWhenReady = false
            Log.i(TAG, "vod: pausado")
            return
        }
        val url = sourceUrl
        // Example: with a ttl of 300 s, a 400 s pause has expired, so resuming resolves the URL
        // again at the current position. A 100 s pause just resumes. Direct addresses have
        // startedAtMs 0 and never expire.
        val pausedFor = if (pausedAtMs != 0L) SystemClock.elapsedRealtime() - pausedAtMs else 0L
        val expired = startedAtMs != 0L && pausedAtMs != 0L && pausedFor > ttlMs
        Log.i(TAG, "vod: retomando após ${pausedFor / 1000}s de pausa (ttl ${ttlMs / 1000}s, vencido=$expired)")
        if (expired && url != null && LiveEngine.isVodAddress(url)) {
            Log.i(TAG, "vod: pausa maior que o ttl \u2014 resolvendo de novo")
            pausedAtMs = 0L
            playSource(url, p.currentPosition)
            return
        }
        p.playWhenReady = true
    }

    private fun updateFavoriteButton() {
        val adult = isAdultChannel()
        // Adult-tagged channels get no favorite button. Otherwise, the selected state reflects the
        // stored favorite.
        binding.favoriteButton.visibility = if (adult) View.GONE else View.VISIBLE
        binding.favoriteButton.isSelected = !adult && FavoritesPreferences.isFavorite(this, channelId)
    }

    private fun updateNextButton() {
        // Shows the next button only when findNextEpisode finds an episode after the current one.
        binding.nextButton.visibility = if (findNextEpisode() != null) View.VISIBLE else View.GONE
    }

    // Recarrega a fonte do VOD na posicao atual, ate 5 tentativas.
    internal fun reloadDirectSource(reason: String) {
        bufferingJob?.cancel()
        val url = sourceUrl ?: return
        val position = player?.currentPosition ?: 0L
        // The cap is checked before the counter increases, so five reloads run and the sixth
        // request shows the failure along with its reason.
        if (retryCount >= 5) {
            showError(getString(R.string.vod_failed) + " ($reason)")
            return
        }
        retryCount += 1
        Log.d(TAG, "recarregando fonte direta: tentativa $retryCount/5 ($reason)")
        // Resets playbackStarted so that buffering during the reload does not arm the stall
        // watchdog.
        playbackStarted = false
        playing = true
        lastSourceUrl = null
        hideError()
        binding.loading.visibility = View.VISIBLE
        playSource(url, position)
    }

    private fun updateSeekBar() {
        val p = player ?: return
        val duration = p.duration
        // Nothing happens while the duration is unknown.
        if (duration <= 0) return
        binding.positionText.text = formatTime(p.currentPosition)
        binding.durationText.text = formatTime(duration)
        // The text labels always update, but the bar is not moved while it has focus, so D-pad
        // scrubbing is not pulled back every 500 ms.
        if (binding.seekBar.hasFocus()) return
        binding.seekBar.max = duration.toInt()
        binding.seekBar.progress = p.currentPosition.toInt().coerceIn(0, duration.toInt())
    }

    private fun setStats(kbps: Int, bufferPct: Int) {
        // Example: 2500 kbps shows as "2,5 Mb/s" with the pt-BR decimal comma, and 800 shows as
        // "800 kb/s". The buffer percentage is clamped to 0..100.
        val rate = if (kbps >= 1000) "%.1f Mb/s".format(Locale("pt", "BR"), kbps / 1000.0) else "$kbps kb/s"
        binding.bitrateText.text = "↓ $rate · ${bufferPct.coerceIn(0, 100)}%"
        binding.bitrateText.visibility = View.VISIBLE
    }

    // Troca para o canal anterior/seguinte do ultimo grupo da home, dando a volta nas bordas.
    private fun switchChannelByOffset(offset: Int) {
        val catalog = catalog ?: ChannelCatalogHolder.catalog ?: return
        val lastGroup = HomeStatePreferences.getLastGroupKey(this)
        // Uses the last home group and falls back to all visible channels when that group is
        // empty.
        var channels = channelsForGroup(catalog, lastGroup ?: "ALL")
        if (channels.isEmpty()) {
            channels = catalog.visibleChannels
        }
        if (channels.isEmpty()) return
        val index = channels.indexOfFirst { it.chid == channelId }
        // If the current channel is not in the list, switching starts at its first channel.
        // Example: with 5 channels at index 4 and offset +1, the target is (4+1+5)%5 = 0. At index
        // 0 with offset -1, the target is (0-1+5)%5 = 4.
        val target = if (index < 0) {
            channels.first()
        } else {
            channels[(index + offset + channels.size) % channels.size]
        }
        // In a one-channel list the target is the current channel, so nothing happens.
        if (target.chid == channelId) return
        HistoryPreferences.recordAccess(this, target.chid)
        bindChannel(target)
    }

    private fun refreshSwitcherList(groupKey: String) {
        val catalog = catalog ?: return
        val channels = channelsForGroup(catalog, groupKey)
        // Fixed keys get their own strings, and tag keys get their title from the catalog.
        binding.channelTitleText.text = when (groupKey) {
            "ALL" -> getString(R.string.group_all)
            "FAVORITES" -> getString(R.string.group_favorites)
            "HISTORY" -> getString(R.string.group_history)
            else -> catalog.groupTitle(groupKey)
        }
        switcherChannelAdapter.submitChannels(channels)
        // Marks the playing channel, or the first one when the playing channel is absent, and
        // shows its EPG. An empty group clears the EPG pane.
        val playing = channels.firstOrNull { it.chid == channelId } ?: channels.firstOrNull()
        if (playing != null) {
            switcherChannelAdapter.setPlayingChannelId(playing.chid)
            updateChannelHeader(playing)
        } else {
            clearEpg()
        }
    }

    private fun applyCatalog(catalog: ChannelCatalog) {
        // Opens on the group of the current channel's first tag, or ALL. If that key lives inside
        // a panel, the panel is shown instead of the top-level list.
        val current = catalog.channels.firstOrNull { it.chid == channelId }
        // abre no grupo da 1ª tag do canal atual
        groupKey = current?.tags?.firstOrNull()?.id?.toString() ?: "ALL"
        // Marks the group as selected, so that focusing the same group again does not rebuild the
        // channel list.
        groupSelected = true
        val panel = catalog.panelKeyOfItem(groupKey)
        panelKey = null
        if (panel != null) {
            showPanel(panel, false)
        } else {
            switcherGroupAdapter.setGroups(buildGroupItems(catalog), groupKey)
        }
        refreshSwitcherList(groupKey)
        // Posted so the scroll runs after the new list has laid out.
        binding.recyclerSwitcherChannels.post {
            switcherChannelAdapter.scrollToSelected(binding.recyclerSwitcherChannels)
        }
    }

    /**
     * Reopens the current live URL without reauthenticating.
     */
    internal fun reopenLive() {
        hideError()
        binding.loading.visibility = View.VISIBLE
        openCurrentStream()
    }

    private fun retryPlayback() {
        if (!retryAvailable) return
        Log.i(TAG, "tentar de novo (canal $channelId)")
        if (isVod()) {
            // Before the rate-limit deadline, a retry does nothing and the overlay stays up.
            if (SystemClock.elapsedRealtime() < retryAfterMs) return
            val url = sourceUrl ?: return
            hideError()
            // A manual retry re-enables the one silent reauthentication and resolves again from
            // resumeHintMs.
            resolving = false
            playSource(url, resumeHintMs)
            return
        }
        // A manual live retry restores the full recovery budget of 2 switches.
        failoverAttempts = 0
        // For UNREACHABLE, a forced recovery is tried. If the server stays unchanged, an open
        // session is retried; otherwise the stream is reopened with reauthentication.
        if (lastErrorKind == GwErrorKind.UNREACHABLE && tryServerFailover(true, RetryAction(this), {
                hideError()
                val session = liveSession
                if (session != null && session.isOpen()) {
                    binding.loading.visibility = View.VISIBLE
                    session.retry()
                } else {
                    openLive(true)
                }
            })
        ) {
            return
        }
        hideError()
        val live = liveSession
        if (live != null && live.isOpen()) {
            val kind = lastErrorKind
            // AUTH and INTEGRITY errors skip session.retry and take the full reopen with
            // reauthentication instead.
            if (kind != GwErrorKind.AUTH && kind != GwErrorKind.INTEGRITY) {
                binding.loading.visibility = View.VISIBLE
                live.retry()
                return
            }
        }
        openLive(true)
    }

    private fun buildGroupItems(catalog: ChannelCatalog): List<DisplayGroup> {
        // The three fixed groups come first with a count of -1, followed by the visible tag
        // groups. Panel keys are flagged with the catalog's isPanelKey result.
        val base = listOf(
            DisplayGroup("ALL", getString(R.string.group_all), -1, false, false),
            DisplayGroup("FAVORITES", getString(R.string.group_favorites), -1, false, false),
            DisplayGroup("HISTORY", getString(R.string.group_history), -1, false, false),
        )
        val tags = catalog.visibleTagGroups.map { DisplayGroup(it.key, it.title, 0, catalog.isPanelKey(it.key), catalog.isPanelKey(it.key)) }
        return base + tags
    }

    // Pula para a proxima qualidade do mesmo canal logico que tenha fonte.
    private fun tryNextVariant(): Boolean {
        if (isVod()) return false
        val variants = catalog?.variantsByChid?.get(channelId) ?: return false
        // Stops when the channel has fewer than 2 variants or the skip budget is used up.
        if (variants.size < 2 || qualityIndex >= variants.size - 1) return false
        // Walks round the variants from the current chid and wraps, starting at 0 when the chid is
        // not found. Example: with 3 variants and current index 2, it tries 0, then 1, and rebinds
        // to the first one with a source.
        val current = variants.indexOfFirst { it.channel.chid == channelId }.coerceAtLeast(0)
        for (offset in 1 until variants.size) {
            val candidate = variants[(current + offset) % variants.size].channel
            val source = LiveEngine.getFirstSourceAddress(candidate)
            if (!source.isNullOrBlank()) {
                qualityIndex++
                Log.i(TAG, "pulo de qualidade -> chid ${candidate.chid} [$qualityIndex/${variants.size - 1}]")
                bindChannel(candidate, resetQuality = false)
                return true
            }
        }
        return false
    }

    private fun saveVodProgress() {
        // Does nothing without a repository, a player or a known duration. The ids and position
        // are captured now, so a later change of vodSourceId cannot alter this save.
        val repo = vodRepository ?: return
        val p = player ?: return
        val duration = p.duration
        if (duration <= 0) return
        val chid = vodChid; val srcId = vodSourceId; val pos = p.currentPosition
        lifecycleScope.launch { repo.saveProgress(chid, srcId, pos, duration) }
    }

    private fun saveProgressOnExit() {
        // Blocks until the save finishes instead of launching on lifecycleScope, whose jobs end
        // with the destroy in progress.
        val repo = vodRepository ?: return
        val p = player ?: return
        val duration = p.duration
        if (duration <= 0) return
        val pos = p.currentPosition
        try {
            runBlocking { repo.saveProgress(vodChid, vodSourceId, pos, duration) }
        } catch (e: Exception) {
        }
    }

    // OSD do ao vivo: logo + nome + programa atual/proximo.
    private fun updateOverlay(name: String, logoUrl: String?) {
        // A blank logo URL leaves the previous image in place.
        binding.channelName.text = name

        if (!logoUrl.isNullOrBlank()) {
            binding.imageOsdLogo.load(logoUrl)
        }

        val now = currentProgramName
        if (!now.isNullOrBlank()) {
            binding.currentProgram.visibility = View.VISIBLE
            binding.currentProgram.text = now
        } else binding.currentProgram.visibility = View.GONE

        val start = currentProgramStart
        val end = currentProgramEnd
        if (start != null && end != null) {
            binding.programTime.visibility = View.VISIBLE
            binding.programTime.text = "${timeFormat.format(start)} - ${timeFormat.format(end)}"
            // Progress is the elapsed share of the program. Example: for 10:00–11:00 viewed at
            // 10:15, it is 25. Values before the start or after the end are clamped to 0..100.
            val progress = ((System.currentTimeMillis() - start).toFloat() / (end - start).toFloat() * 100f).toInt()
            binding.programProgress.progress = progress.coerceIn(0, 100)
            binding.programProgress.visibility = View.VISIBLE
        } else {
            binding.programTime.visibility = View.GONE
            binding.programProgress.visibility = View.GONE
        }

        val next = nextProgramName
        if (!next.isNullOrBlank()) {
            binding.nextProgram.visibility = View.VISIBLE
            binding.nextProgram.text = nextProgramStart?.let { getString(R.string.next_at, next, timeFormat.format(it)) } ?: getString(R.string.next_label, next)
        } else binding.nextProgram.visibility = View.GONE
        // Every OSD refresh also shows the controls and restarts the hide timer.
        showControls()
    }

    private fun updateVariantButtons(chid: Int) {
        // The chips are rebuilt on every call. Focus is remembered first, because removeAllViews
        // drops the focused chip.
        val wasVariantFocused = binding.variantBar.hasFocus()
        val variants = catalog?.variantsByChid?.get(chid) ?: emptyList()
        binding.variantBar.removeAllViews()

        // The bar is hidden when there is zero or one variant.
        if (variants.size <= 1) { binding.variantBar.visibility = View.GONE; return }
        binding.variantBar.visibility = View.VISIBLE
        var playingChip: View? = null
        for (variant in variants) {
            val chip = layoutInflater.inflate(R.layout.item_card_variant, binding.variantBar, false)
            (chip as? TextView)?.text = variant.quality
            val selected = variant.channel.chid == chid
            chip.isSelected = selected
            if (selected) playingChip = chip
            chip.setOnClickListener {
                // Clicking a different variant binds it with a quality reset, like a normal
                // channel change.
                if (variant.channel.chid != channelId) bindChannel(variant.channel)
            }
            binding.variantBar.addView(chip)
        }
        if (wasVariantFocused && playingChip != null) playingChip.requestFocus()
    }

    private fun seekBy(deltaMs: Long) {
        val p = player ?: return
        val dur = p.duration
        // Does nothing when the duration is unknown. The target is clamped to [0, duration]; for
        // example, a position of 5 s minus 10 s lands at 0.
        if (dur <= 0) return
        p.seekTo((p.currentPosition + deltaMs).coerceIn(0, dur))
    }

    private fun selectGroup(key: String) {
        // Ignores re-selecting the current group, the back row, and panel keys. Panels open
        // through the adapter's other callback.
        if (groupSelected && key == groupKey) return
        if (key == BACK_KEY) return
        val catalog = catalog
        if (catalog != null && catalog.isPanelKey(key)) return
        groupSelected = true
        groupKey = key
        switcherGroupAdapter.setSelectedKey(key)
        refreshSwitcherList(key)
    }

    private fun channelsForGroup(catalog: ChannelCatalog, key: String): List<Channel> = when (key) {
        "FAVORITES" -> {
            val favorites = FavoritesPreferences.getAll(this)
            catalog.visibleChannels.filter { it.chid in favorites }
        }
        "HISTORY" -> {
            val logicalChannels = catalog.visibleChannels.associateBy { it.chid }
            HistoryPreferences.getAll(this).mapNotNull { logicalChannels[it.toInt()] }
        }
        else -> catalog.channelsInGroup(key)
    }

    private fun setupBackHandler() {
        // Handles back presses that dispatchKeyEvent lets through, in order: switcher, history,
        // then the live OSD. After that, it disables itself and dispatches again so the default
        // back handling runs.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (binding.openList.visibility == View.VISIBLE) {
                    closeChannelList(false)
                    return
                }
                if (binding.historyList.visibility == View.VISIBLE) {
                    hidePanels()
                    return
                }
                if (vodChid < 0 && binding.controlsBar.visibility == View.VISIBLE) {
                    hideControls()
                    return
                }
                isEnabled = false
                onBackPressedDispatcher.onBackPressed()
            }
        })
    }

    private fun clearEpg() {
        // Blanks the header and shows the empty-EPG message.
        binding.channelHeader.text = ""
        switcherEpgAdapter.submit(emptyList())
        binding.epgEmpty.visibility = View.VISIBLE
    }

    private fun readCurrentProgram(name: String) {
        currentProgramName = intent.getStringExtra(EXTRA_CURRENT_NAME)
        // The launchers store -1 for a missing time, which is read back here as null.
        val start = intent.getLongExtra(EXTRA_CURRENT_START, -1)
        currentProgramStart = if (start >= 0) start else null
        val end = intent.getLongExtra(EXTRA_CURRENT_END, -1)
        currentProgramEnd = if (end >= 0) end else null
        nextProgramName = intent.getStringExtra(EXTRA_NEXT_NAME)
        val nextStart = intent.getLongExtra(EXTRA_NEXT_START, -1)
        nextProgramStart = if (nextStart >= 0) nextStart else null
        val logo = intent.getStringExtra(EXTRA_LOGO_URL)
        // The OSD is filled only for a live launch that carries a channel id.
        if (channelId < 0) return
        updateOverlay(name, logo)
    }

    private fun closeChannelList(showOsd: Boolean) {
        binding.openList.visibility = View.GONE
        panelKey = null
        binding.playerView.requestFocus()
        // Focus always returns to the player view. With showOsd, the OSD is also shown again.
        if (showOsd) showControls()
    }

    private fun setupSwitchers() {
        // The group callbacks either select a group, open a panel, or leave a panel through the
        // back row or reselectGroup.
        switcherGroupAdapter = GroupAdapter(
            { selectGroup((it as DisplayGroup).key) },
            {},
            { switcherChannelAdapter.scrollToSelected(binding.recyclerSwitcherChannels) },
            true, { if (panelKey != null) reselectGroup() },
            { if ((it as DisplayGroup).key == BACK_KEY) reselectGroup() else showPanel(it.key) }
        )
        binding.recyclerSwitcherGroups.layoutManager = LinearLayoutManager(this)
        binding.recyclerSwitcherGroups.adapter = switcherGroupAdapter

        switcherChannelAdapter = ChannelAdapter(
            { updateChannelHeader(it as Channel) },
            { switchChannelFromList(it as Channel) },
            {},
            { switcherGroupAdapter.scrollToSelected(binding.recyclerSwitcherGroups, 0) }
        )
        binding.recyclerSwitcherChannels.layoutManager = LinearLayoutManager(this)
        binding.recyclerSwitcherChannels.adapter = switcherChannelAdapter

        switcherEpgAdapter = SwitcherEpgAdapter()
        binding.epgList.layoutManager = LinearLayoutManager(this)
        binding.epgList.adapter = switcherEpgAdapter

        // The history strip scrolls horizontally. Its second callback closes the strip and opens
        // the channel switcher.
        historyChannelAdapter = HistoryAdapter({ switchChannelFromHistory(it) }, { hidePanels(); openChannelList() })
        binding.historyList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.historyList.adapter = historyChannelAdapter
    }

    private fun reselectGroup() {
        // Leaves the open panel and restores the top-level group list, with the panel's own key
        // selected.
        val catalog = catalog ?: return
        val key = panelKey ?: return
        panelKey = null
        switcherGroupAdapter.setGroups(buildGroupItems(catalog), key)
        binding.recyclerSwitcherGroups.post {
            switcherGroupAdapter.scrollToSelected(binding.recyclerSwitcherGroups, 0)
        }
    }

    private fun setupGestures() {
        val density = resources.displayMetrics.density
        val detector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent): Boolean {
                handleSeek(e.x, binding.playerView.width.toFloat())
                return true
            }

            // Returning true from onDown lets the detector go on to report taps, double taps and
            // flings for the gesture.
            override fun onDown(e: MotionEvent): Boolean = true

            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                // Without a start event there is no distance to measure, so the fling is ignored.
                if (e1 == null) return false
                return handleFling(e2.x - e1.x, e2.y - e1.y, velocityX, velocityY, density)
            }

            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                toggleControls()
                return true
            }
        })
        binding.playerView.setOnTouchListener { v, event -> onTouchGesture(detector, v, event) }

        binding.backButton.setOnClickListener { finish() }
        binding.channelListButton.setOnClickListener { openChannelList() }
        binding.favoriteButton.setOnClickListener { toggleFavorite() }
        binding.retryButton.setOnClickListener { retryPlayback() }
    }

    private fun onTouchGesture(detector: GestureDetector, v: View, event: MotionEvent): Boolean {
        detector.onTouchEvent(event)
        // Every touch is consumed. performClick on ACTION_UP keeps click accessibility events
        // firing for the view.
        if (event.action == MotionEvent.ACTION_UP) v.performClick()
        return true
    }

    internal fun vodTitle(): String {
        // Returns baseTitle when the episode is unknown or the title has a single episode.
        // Otherwise it appends epName, then label, then "Episódio N"; for example "Série -
        // Episódio 3".
        val current = vodEpisodes.firstOrNull { it.sourceId == vodSourceId } ?: return baseTitle
        if (vodEpisodes.size <= 1) return baseTitle
        val epName = current.epName
        val label = if (!epName.isNullOrBlank()) {
            epName
        } else if (current.label.isBlank()) {
            "Episódio ${current.episodeNumber}"
        } else {
            current.label
        }
        return "$baseTitle - $label"
    }

    private fun cycleResizeMode() {
        // The index wraps 0 → 1 → 2 → 0, that is FIT, ZOOM, FILL and back.
        resizeModeIndex = (resizeModeIndex + 1) % resizeModes.size
        val (mode, label) = resizeModes[resizeModeIndex]
        binding.playerView.resizeMode = mode
        binding.resizeButton.text = label
    }

    // Classificacao indicativa: "L" = "Livre"; numero = "N anos"; o resto fica como veio.
    internal fun formatRating(r: String): String {
        val raw = r.trim()
        // The input is trimmed first, and the "L" match ignores case. Example: " 16 " becomes "16
        // anos".
        return if (raw.equals("L", true)) "Livre" else if (raw.toIntOrNull() != null) "$raw anos" else raw
    }

    private fun formatTime(ms: Long): String {
        // Example: 3,725,000 ms gives "1:02:05", and 65,000 ms gives "1:05", with no hour field
        // below one hour.
        val s = ms / 1000; val h = s / 3600; val m = (s % 3600) / 60; val sec = s % 60
        return if (h > 0) String.format(Locale("pt", "BR"), "%d:%02d:%02d", h, m, sec)
        else String.format(Locale("pt", "BR"), "%d:%02d", m, sec)
    }

    private fun setupControls() {
        // Wires up only when vodSourceId is set. The live OSD uses its own buttons, wired in
        // setupGestures.
        if (vodSourceId < 0) return
        binding.channelTitle.visibility = View.GONE
        // Each D-pad step on the seek bar moves by 10 s.
        binding.seekBar.keyProgressIncrement = 10_000
        binding.playButton.setOnClickListener { togglePause() }
        binding.rewindButton.setOnClickListener { seekBy(-10_000L) }
        binding.forwardButton.setOnClickListener { seekBy(10_000L) }
        binding.nextButton.setOnClickListener { playNextEpisode() }
        binding.resizeButton.text = resizeModes[resizeModeIndex].second
        binding.resizeButton.setOnClickListener { cycleResizeMode() }
        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user changes seek, and every progress step while dragging issues its own
                // seek.
                if (fromUser) {
                    player?.seekTo(progress.toLong())
                    binding.positionText.text = formatTime(progress.toLong())
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        loadVodDetails()
    }

    // Teclas do VOD: BACK esconde a barra (ou sai); a 1ª tecla com a barra escondida so a mostra.
    private fun handleKeyEvent(event: KeyEvent): Boolean {
        // Captured before showPlayerControls can change it, so the first key decides between
        // waking the bar and acting.
        val visible = binding.vodControls.visibility == View.VISIBLE
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (visible) {
                if (event.action == KeyEvent.ACTION_DOWN) hidePlayerControls()
                return true
            }
            return super.dispatchKeyEvent(event)
        }
        // Only key down wakes the bar. When it was hidden, the key is consumed; when it was shown,
        // the key goes on to the focused view.
        if (event.action != KeyEvent.ACTION_DOWN) return super.dispatchKeyEvent(event)
        showPlayerControls()
        return if (visible) super.dispatchKeyEvent(event) else true
    }

    private fun hidePanels() {
        binding.historyTitle.visibility = View.GONE
        binding.historyList.visibility = View.GONE
        // Focus goes to the list button when the OSD is shown, and otherwise to the player view.
        val target = if (binding.controlsBar.visibility == View.VISIBLE) binding.channelListButton else binding.playerView
        target.requestFocus()
    }

    private fun hideControls() {
        // Stops the auto-hide timer so it cannot run again on an already hidden OSD.
        controlsHideJob?.cancel()
        binding.controlsBar.visibility = View.GONE
        binding.backButton.visibility = View.GONE
        binding.historyTitle.visibility = View.GONE
        binding.historyList.visibility = View.GONE
        binding.playerView.requestFocus()
    }

    private fun hideError() {
        // Clearing retryAvailable turns off the Center/Enter retry path in dispatchKeyEvent.
        retryAvailable = false
        stopSpinner()
        binding.retryButton.visibility = View.GONE
        binding.errorOverlay.visibility = View.GONE
    }

    private fun hidePlayerControls() {
        // Also stops the 500 ms seek refresh and returns focus to the player view.
        vodControlsHideJob?.cancel()
        binding.vodControls.visibility = View.GONE
        binding.backButton.visibility = View.GONE
        binding.channelTitle.visibility = View.GONE
        binding.vodLogo.visibility = View.GONE
        binding.ratingBadge.visibility = View.GONE
        stopSeekUpdates()
        binding.playerView.requestFocus()
    }

    private fun isAdultChannel(): Boolean {
        // Falls back to the shared holder's catalog when none is set on the activity.
        val catalog = catalog ?: ChannelCatalogHolder.catalog
        return LiveEngine.hasAdultTag(catalog, LiveEngine.findChannel(catalog, channelId))
    }

    private fun showError(message: String) {
        // Plain error overlay with no detail line and no retry.
        showOverlayMessage(R.drawable.bg_error, R.drawable.ic_error, message, null)
    }

    /**
     * True only for a live launch with a known channel id. Channel flings and swipes depend on it.
     */
    private fun isLiveChannel(): Boolean = vodChid < 0 && vodSourceId < 0 && channelId >= 0

    private fun showHistory() {
        // Ids not present in the visible channels are dropped. An empty result leaves the strip
        // hidden.
        val logicalChannels = catalog?.visibleChannels?.associateBy { it.chid } ?: emptyMap()
        val history = HistoryPreferences.getAll(this).mapNotNull { logicalChannels[it.toInt()] }
        if (history.isEmpty()) return
        historyChannelAdapter.submit(history)
        binding.historyTitle.visibility = View.VISIBLE
        binding.historyList.visibility = View.VISIBLE
        // abre com o foco no canal atual, senao no primeiro
        val current = history.indexOfFirst { it.chid == channelId }.takeIf { it >= 0 } ?: 0
        binding.historyList.post { scrollToChannel(current) }
    }

    private fun isVod(): Boolean = vodChid >= 0 || vodSourceId >= 0

    private fun scrollToChannel(position: Int) {
        val lm = binding.historyList.layoutManager as? LinearLayoutManager ?: return
        val v = lm.findViewByPosition(position)
        // If the item is not laid out yet, the strip scrolls to it and tries the focus again after
        // the next layout pass.
        if (v != null) { v.requestFocus(); return }
        binding.historyList.scrollToPosition(position)
        binding.historyList.post {
            lm.findViewByPosition(position)?.requestFocus()
        }
    }

    private fun loadCatalogFromSession() {
        val auth = SessionHolder.authResponse ?: return
        val service = auth.service ?: return
        val chUrl = service.chUrl
        val token = service.token
        // Needs both a channel URL and a token. Without them it returns quietly and the switcher
        // stays empty.
        if (chUrl.isNullOrBlank() || token.isNullOrBlank()) return
        binding.catalogLoading.visibility = View.VISIBLE
        lifecycleScope.launch {
            // Loads on the IO dispatcher and comes back to the activity's scope to touch views.
            val result = withContext(Dispatchers.IO) {
                ChannelRepository().loadCatalog(chUrl, SessionHolder.epgUrl().orEmpty(), token)
            }
            binding.catalogLoading.visibility = View.GONE
            // On failure, the spinner is hidden and the catalog stays unset, so the next list
            // opening tries again.
            val loaded = result.getOrNull() ?: return@launch
            catalog = loaded
            // Also stored in the shared holder, where other screens and isAdultChannel read it.
            ChannelCatalogHolder.catalog = loaded
            if (channelId >= 0) updateVariantButtons(channelId)
            // The switcher is filled only if it is still open when the load ends.
            if (binding.openList.visibility == View.VISIBLE) applyCatalog(loaded)
        }
    }

    /**
     * The launchers build the intents that onCreate reads. A launch without EXTRA_CHID leaves
     * channelId at -1, which disables the live OSD, flings and favorites.
     */
    companion object {

        private const val TAG = "PlayerActivity"

        const val EXTRA_CHANNEL_NAME = "extra_channel_name"
        const val EXTRA_SOURCE_URL = "extra_source_url"
        const val EXTRA_FROM_PREVIEW = "extra_from_preview"
        private const val EXTRA_CHID = "extra_chid"
        private const val EXTRA_LOGO_URL = "extra_logo_url"
        private const val EXTRA_CURRENT_NAME = "extra_current_name"
        private const val EXTRA_CURRENT_START = "extra_current_start"
        private const val EXTRA_CURRENT_END = "extra_current_end"
        private const val EXTRA_NEXT_NAME = "extra_next_name"
        private const val EXTRA_NEXT_START = "extra_next_start"

        const val EXTRA_VOD_CHID = "extra_vod_chid"
        const val EXTRA_VOD_SOURCE_ID = "extra_vod_source_id"
        private const val EXTRA_RESUME_POSITION_MS = "extra_resume_position_ms"

        /**
         * Key of the synthetic back row at the top of a panel's group list. selectGroup ignores
         * this key.
         */
        private const val BACK_KEY = "__switcher_back__"

        /**
         * Live launch without a channel id: there is no OSD, EPG or variant bar, only playback.
         */
        fun launch(context: Context, channelName: String, sourceUrl: String) {
            context.startActivity(Intent(context, PlayerActivity::class.java)
                .putExtra(EXTRA_CHANNEL_NAME, channelName)
                .putExtra(EXTRA_SOURCE_URL, sourceUrl))
        }

        /**
         * VOD launch. A resumePositionMs of 0 starts from the beginning, because only positive
         * values trigger a seek.
         */
        fun launchVod(context: Context, channelName: String, sourceUrl: String, chid: Int, sourceId: Int, resumePositionMs: Long = 0) {
            context.startActivity(Intent(context, PlayerActivity::class.java)
                .putExtra(EXTRA_CHANNEL_NAME, channelName).putExtra(EXTRA_SOURCE_URL, sourceUrl)
                .putExtra(EXTRA_VOD_CHID, chid).putExtra(EXTRA_VOD_SOURCE_ID, sourceId)
                .putExtra(EXTRA_RESUME_POSITION_MS, resumePositionMs))
        }

        /**
         * Live launch with OSD data. Null times are written as -1, which readCurrentProgram turns
         * back into null.
         */
        fun launchChannel(context: Context, channelName: String, sourceUrl: String, chid: Int, logoUrl: String?,
                          currentName: String?, currentStart: Long?, currentEnd: Long?,
                          nextName: String?, nextStart: Long?, fromPreview: Boolean = false) {
            context.startActivity(Intent(context, PlayerActivity::class.java)
                .putExtra(EXTRA_CHANNEL_NAME, channelName).putExtra(EXTRA_SOURCE_URL, sourceUrl)
                .putExtra(EXTRA_FROM_PREVIEW, fromPreview)
                .putExtra(EXTRA_CHID, chid).putExtra(EXTRA_LOGO_URL, logoUrl)
                .putExtra(EXTRA_CURRENT_NAME, currentName)
                .putExtra(EXTRA_CURRENT_START, currentStart ?: -1L).putExtra(EXTRA_CURRENT_END, currentEnd ?: -1L)
                .putExtra(EXTRA_NEXT_NAME, nextName).putExtra(EXTRA_NEXT_START, nextStart ?: -1L))
        }
    }
}
