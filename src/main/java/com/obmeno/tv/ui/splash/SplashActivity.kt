package com.obmeno.tv.ui.splash

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import app.layout.ImmersiveActivity
import com.obmeno.tv.R
import app.ui.binding.VideoPlayerBinding
import coil.load
import com.obmeno.tv.network.AuthException
import com.obmeno.tv.network.AuthRepository
import com.obmeno.tv.network.AuthResponse
import com.obmeno.tv.network.CatalogWarmer
import com.obmeno.tv.network.DeviceAccount
import com.obmeno.tv.network.HomeVitrines
import com.obmeno.tv.network.LoadingScreenImages
import com.obmeno.tv.network.SessionHolder
import com.obmeno.tv.network.SessionPreferences
import com.obmeno.tv.relay.RelayManager
import com.obmeno.tv.sports.SportsWarmer
import com.obmeno.tv.ui.device.DeviceManagerActivity
import com.obmeno.tv.ui.preload.PreloadActivity
import com.obmeno.tv.ui.trial.TrialOfferActivity
import com.obmeno.tv.vod.VodSyncCoordinator
import app.cydaria.CydaRia
import app.resources.AppEventHub
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Tela de abertura. Toca o vídeo em tela cheia (vindo da res raw) e, em paralelo,
 * já resolve o fluxo de acesso — demo automática, relay, login e trava de dispositivos.
 * A intenção de destino fica pronta **durante** o vídeo e só é disparada depois que ele
 * termina (ou imediatamente, se houver sessão válida salva de um acesso anterior).
 */
class SplashActivity : ImmersiveActivity() {

    companion object {
        private const val EXTRA_SKIP_VIDEO = "skip_video"

        fun createIntent(context: Context, isReturningUser: Boolean) =
            Intent(context, SplashActivity::class.java).apply {
                putExtra(EXTRA_SKIP_VIDEO, isReturningUser)
            }
    }

    private lateinit var binding: VideoPlayerBinding
    private val handler = Handler(Looper.getMainLooper())

    private val authRepository = AuthRepository()
    /** Resolve o fluxo de acesso durante o splash; null até o onCreate disparar. */
    private var startupDeferred: Deferred<Intent?>? = null
    /** Relay em paralelo. Aguardado (com limite de tempo) na resolução. */
    private var relayJob: Job? = null
    private var finished = false

    /** Resposta do consentimento da VPN vinda do launcher. */
    private var vpnResult: CompletableDeferred<Boolean>? = null

    private val vpnLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        val ok = (result.resultCode == RESULT_OK)
        // The launcher result only completes whatever deferred is currently pending. A repeated
        // complete on the same deferred has no effect.
        vpnResult?.complete(ok)
    }

    // Timeout de segurança caso o vídeo trave (ou a preparação do player falhe).
    private val timeoutRunnable = Runnable { finishSplash() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = VideoPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Sobe o relay cedo, em paralelo; uma falha aqui é só registrada.
        relayJob = lifecycleScope.launch {
            try {
                RelayManager.ensureRelayIfNeeded(
                    this@SplashActivity,
                    authRepository,
                    ::requestVpnConsent,
                )
            } catch (t: Throwable) {
                Log.w("SplashActivity", "checagem de relay falhou (ignorada)", t)
            }
        }

        // Já resolve a intenção de destino em paralelo ao vídeo (não bloqueia a UI). Só é
        // aguardada depois que o vídeo termina — assim o tempo de rede fica escondido atrás
        // do splash.
        startupDeferred = lifecycleScope.async { resolveNextScreen() }

        // An explicit extra always wins. Without it, saved credentials decide whether the video is
        // skipped.
        val skipVideo = if (intent.hasExtra(EXTRA_SKIP_VIDEO)) {
            intent.getBooleanExtra(EXTRA_SKIP_VIDEO, false)
        } else {
            hasSavedCredentials()
        }

        if (skipVideo) {
            showLoadingImage()
            finishSplash()
        } else {
            startVideoPlayback()
        }
    }

    private fun startVideoPlayback() {
        val videoUri = Uri.parse("android.resource://$packageName/${R.raw.splash_video}")

        val videoView = binding.videoView
            videoView.setVideoURI(videoUri)
            videoView.setOnCompletionListener { finishSplash() }
            videoView.setOnErrorListener { _, _, _ ->
                finishSplash()
                true
            }
            videoView.setOnPreparedListener { mp ->
                mp.setVolume(1f, 1f)
            }
            videoView.start()

            // This is a safety net in case the player never reports completion or an error.
            handler.postDelayed(timeoutRunnable, 15_000L)
    }

    private fun showLoadingImage() {
        binding.frame.visibility = View.VISIBLE
        LoadingScreenImages.pick(this)?.let { imageUrl ->
            binding.imageSplashBackground.load(imageUrl)
        }
    }

    private fun hasSavedCredentials(): Boolean {
        val savedUser = SessionPreferences.username(this)
        val savedPassword = SessionPreferences.password(this)
        return SessionPreferences.isLoggedIn(this) &&
            SessionPreferences.method(this) == "credential" &&
            !savedUser.isNullOrBlank() && !savedPassword.isNullOrBlank()
    }

    /**
     * Retorna null para seguir ao destino normal; abre o gerenciador se a conta atingiu o
     * limite de aparelhos e a tela de bloqueio se o acesso foi bloqueado.
     */
    private suspend fun resolveLaunchIntent(user: String): Intent? {
        if (CydaRia.isBoundTo(this, user)) {
            // Já vinculado a esta conta: confirma se ainda está autorizado.
            return if (CydaRia.isAllowed(this, user)) null else blockedIntent()
        }
        // Any bind result other than LIMIT or BLOCKED lets the normal destination go ahead.
        return when (CydaRia.bindDevice(this, user)) {
            CydaRia.BindResult.LIMIT   -> Intent(this, DeviceManagerActivity::class.java)
            CydaRia.BindResult.BLOCKED -> blockedIntent()
            else                          -> null
        }
    }

    // Ao bloquear, esquece o login e o vínculo deste aparelho.
    private fun blockedIntent(): Intent {
        // Login and device binding are cleared before returning, so the next launch starts with no
        // saved session.
        SessionPreferences.clear(this)
        CydaRia.clearBoundUser(this)
        return TrialOfferActivity.newIntent(this, "blocked")
    }

    private sealed class SplashResult {
        data class Ready(val user: String, val pass: String) : SplashResult()
        data class Failed(val entry: Intent) : SplashResult()
    }

    /**
     * Sem credencial salva: pede uma conta de teste automática ao servidor (DeviceAccount)
     * e abre a sessão com ela; em qualquer falha devolve a tela de oferta correspondente.
     */
    private suspend fun checkDemoAccount(): SplashResult {
        // Any exception from the demo request is treated like SemRede, so the user lands on the
        // offline offer.
        val demoResult = runCatching { DeviceAccount.demo(this) }
            .onFailure { Log.w("SplashActivity", "demo automática falhou", it) }
            .getOrElse { DeviceAccount.DemoResult.SemRede }

        return when (demoResult) {
            is DeviceAccount.DemoResult.Ready -> {
                // Abre a sessão (com retentativas). Se não conseguir, NÃO dá por válido:
                // manda pra tela de acesso com aviso.
                if (authRepository.ensureSessionWithRetries(demoResult.user, demoResult.pass)) {
                    SplashResult.Ready(demoResult.user, demoResult.pass)
                } else {
                    SplashResult.Failed(TrialOfferActivity.newIntent(
                        this, "message", getString(R.string.trial_offer_login_failed)))
                }
            }
            DeviceAccount.DemoResult.Reused  -> SplashResult.Failed(
                TrialOfferActivity.newIntent(this, "message", getString(R.string.trial_offer_reused)))
            is DeviceAccount.DemoResult.Refused -> {
                // Mostra o motivo enviado pelo servidor (com a inicial maiúscula); sem motivo,
                // um aviso genérico.
                val motivo = demoResult.motivo?.takeIf { it.isNotBlank() }
                    ?.replaceFirstChar { it.uppercase() }
                    ?: getString(R.string.trial_offer_create_failed)
                SplashResult.Failed(TrialOfferActivity.newIntent(this, "message", motivo))
            }
            DeviceAccount.DemoResult.SemRede -> SplashResult.Failed(TrialOfferActivity.newIntent(
                this, "offline"))
        }
    }

    /** Computa a próxima tela (roda em paralelo ao vídeo). Não navega nem toca a UI. */
    private suspend fun resolveNextScreen(): Intent {
        val savedUser = SessionPreferences.username(this)
        val savedPassword = SessionPreferences.password(this)
        // This repeats the rule in hasSavedCredentials. Both must change together, or the
        // skip-video choice and the login path will disagree.
        val hasSaved = SessionPreferences.isLoggedIn(this) &&
            SessionPreferences.method(this) == "credential" &&
            !savedUser.isNullOrBlank() && !savedPassword.isNullOrBlank()

        // Espera o relay subir, por no máximo 25 s.
        withTimeoutOrNull(25_000L) { relayJob?.join() }

        val user: String
        val pass: String
        // The null checks repeat what hasSaved already implies, but they let the compiler
        // smart-cast to String.
        if (hasSaved && savedUser != null && savedPassword != null) {
            user = savedUser
            pass = savedPassword
        } else {
            when (val demo = checkDemoAccount()) {
                is SplashResult.Ready  -> { user = demo.user; pass = demo.pass }
                is SplashResult.Failed -> return demo.entry
            }
        }

        fun interpretarFalha(e: Throwable?): String = when {
            // Code -12 is the only AuthException mapped to "expired". Every other AuthException
            // becomes "rejected", and a non-auth failure becomes "offline".
            e is AuthException && e.code == -12 -> "expired"
            e is AuthException                  -> "rejected"
            else                                -> "offline"
        }

        // Login com retentativas curtas, espaçadas de 1,5 s.
        var result: Result<AuthResponse> = kotlin.Result.failure(IllegalStateException("sem tentativa"))
        var tentativa = 1
        // tentativa starts at 1 and the loop stops before 3, so login runs at most twice. There is
        // one 1.5 s pause, after the first failed attempt only.
        while (!result.isSuccess && tentativa < 3) {
            result = authRepository.login(user, pass)
            // An AuthException is a server-side rejection, so another attempt would get the same
            // answer. Only other failures are retried.
            if (!result.isSuccess && result.exceptionOrNull() is AuthException) break // credencial ruim: não insiste
            if (!result.isSuccess && tentativa < 2) delay(1500L)
            tentativa++
        }
        // The response is read from the repository after the loop, not from result. It is only
        // used once result has been checked for success below.
        val loginResp = authRepository.lastAuthResponse

        // Falha de rede/HTTP/credencial → oferta de teste.
        if (result.isFailure) return TrialOfferActivity.newIntent(this, interpretarFalha(result.exceptionOrNull()))

        // Resposta sem URL de canais: trata como acesso expirado.
        val chValido = loginResp?.service?.chUrl
        // Both a null and a blank channel URL count as expired.
        if (chValido.isNullOrBlank()) return TrialOfferActivity.newIntent(this, "expired")

        // Gate de dispositivos: gerenciador se a conta estiver cheia, bloqueio se bloqueado.
        resolveLaunchIntent(user)?.let { return it }

        // Pré-aquecimento em background: catálogo, imagens de carregamento, VOD, esportes e vitrines.
        CatalogWarmer.warm()
        LoadingScreenImages.sync(this, SessionHolder.config?.loadingScreenImages)
        VodSyncCoordinator.requestFromSession(this)
        SportsWarmer.warm(this)
        HomeVitrines.prefetch(this)

        return Intent(this, PreloadActivity::class.java)
    }

    private fun finishSplash() {
        // Video completion, playback error, the 15 s timeout, keys and touch can all call this.
        // The flag makes only the first call navigate.
        if (finished) return
        finished = true
        handler.removeCallbacks(timeoutRunnable)

        val startupOp = startupDeferred

        // The spinner appears only when the destination is still being resolved and the
        // loading-image frame is hidden. On the skip-video path that frame is already visible, so
        // it stays in place of the spinner.
        if (startupOp != null && !startupOp.isCompleted && binding.frame.visibility != View.VISIBLE) {
            binding.progressBar.visibility = View.VISIBLE
        }

        lifecycleScope.launch {
            // A null deferred falls back to the default trial offer. The await suspends until
            // resolution is done, however long the video took.
            val target = startupOp?.await() ?: TrialOfferActivity.newIntent(this@SplashActivity)
            // Playback is stopped before starting the next screen, because this point can be
            // reached by a key press mid-video.
            binding.videoView.stopPlayback()
            startActivity(target)
            finish()
            // Called after finish so no transition animation plays between the splash and the next
            // screen.
            @Suppress("DEPRECATION")
            overridePendingTransition(0, 0)
        }
    }

    override fun onDestroy() {
        // Removing the timeout here stops it from firing finishSplash on a destroyed activity.
        handler.removeCallbacks(timeoutRunnable)
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK,
            KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_ENTER,
            KeyEvent.KEYCODE_ESCAPE,
            KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                finishSplash()
                return true
            }
            else -> return super.onKeyDown(keyCode, event)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            finishSplash()
            return true
        }
        return super.onTouchEvent(event)
    }

    /**
     * Pede o consentimento da VPN pelo launcher e espera a resposta; o timeout do splash
     * fica suspenso enquanto o diálogo está aberto.
     */
    private suspend fun requestVpnConsent(intent: Intent): Boolean {
        val deferred = CompletableDeferred<Boolean>()
        vpnResult = deferred

        // The timeout is removed while the consent dialog is open. Otherwise the splash could be
        // finished underneath the dialog.
        handler.removeCallbacks(timeoutRunnable)
        AppEventHub.holdFor(120_000L)

        // If the launch throws, the deferred is completed with false, so the await below cannot
        // hang waiting for a result that never comes.
        try { vpnLauncher.launch(intent) } catch (_: Throwable) { deferred.complete(false) }

        val granted = deferred.await()

        // Retoma o timeout se o splash ainda não terminou.
        if (!finished) handler.postDelayed(timeoutRunnable, 15_000L)

        return granted
    }
}
