/*
 * Shows a fullscreen pairing dialog that asks PairingRepository for a ticket, draws its token as a
 * QR bitmap next to the short code, counts down to expiry and polls the ticket status until it is
 * claimed. Each call to startFluxo raises a shared generation counter, and coroutines that resume
 * after a newer attempt or after dismissal compare their captured value and drop their results.
 * The countdown and poll runnables sit in one-element arrays shared with the listeners, so
 * stopTicker and stopPoll can remove them from the main-looper handler. The pair button restarts
 * the flow, and dismissing the dialog invalidates the generation and stops both runnables.
 */
package pairing

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.lifecycle.lifecycleScope
import app.layout.FullscreenDialog
import app.layout.ImmersiveActivity
import com.obmeno.tv.R
import app.ui.binding.DialogPairingBinding
import com.obmeno.tv.network.PairStartResponse
import com.obmeno.tv.network.PairingFalhas
import com.obmeno.tv.network.PairingRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Diálogo modal de emparelhamento: mostra o código curto e o QR do bilhete, com
 * contagem regressiva, e consulta periodicamente o estado até a TV ser reclamada.
 */
object PairingDialog {

    /**
     * Width and height in pixels requested from QrCodes.paraBitmap.
     */
    private const val QR_TAMANHO_PX: Int = 640

    fun show(activity: ImmersiveActivity) {
        val view = DialogPairingBinding.inflate(activity.layoutInflater)
        val dialog = FullscreenDialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view.root)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Os runnables de contagem regressiva (1s) e de consulta (2.5s) vivem em
        // variáveis locais acessíveis aos lambdas, para os listeners os poderem remover.
        val handler = Handler(Looper.getMainLooper())
        // Each holds the runnable that is currently scheduled, so removeCallbacks targets the
        // latest instance.
        val ticker = arrayOfNulls<Runnable>(1)
        val poll = arrayOfNulls<Runnable>(1)
        // Identifies the current attempt; older coroutines compare it and stop.
        val geracao = IntArray(1)
        // Cor original do texto de estado, reusada em todos os caminhos que a repõem.
        val textoColorClaro = view.statusText.currentTextColor

        fun stopTicker() { ticker[0]?.let { handler.removeCallbacks(it) } }
        fun stopPoll() { poll[0]?.let { handler.removeCallbacks(it) } }

        // Resets the views and starts a new ticket attempt, cancelling the previous attempt's
        // countdown and polling first.
        fun startFluxo() {
            stopTicker(); stopPoll()
            // Pre-increment, so this attempt owns the new value: if the counter was 1,
            // minhaGeracao is 2, and any older coroutine still holding 1 will bail out.
            val minhaGeracao = ++geracao[0]
            // Limpa o QR e os textos anteriores e mostra o carregamento enquanto o bilhete é pedido.
            view.qrImage.setImageDrawable(null)
            view.codeText.text = ""
            view.expiresText.text = ""
            view.statusText.visibility = View.VISIBLE
            view.statusText.setTextColor(textoColorClaro)
            view.statusText.setText(R.string.loading_text)
            activity.lifecycleScope.launch {
                var qr: PairStartResponse? = null
                var bitmap: Bitmap? = null
                var motivoFalha: PairingFalhas.Falha? = null
                // Até 3 tentativas de obter um bilhete cujo QR se consiga gerar.
                var tentativa = 1
                // The loop makes at most three start calls (tentativa 1, 2, 3). It retries only
                // when a valid token yields no bitmap.
                while (tentativa < 4) {
                    val start = PairingRepository().start(activity)
                    qr = start.getOrNull()
                    motivoFalha = PairingFalhas.de(start)
                    val token = qr?.token
                    // A failed, not-ok or tokenless response is not retried. qr keeps that
                    // response for the checks below.
                    if (qr == null || !qr.ok || token == null || token.isBlank()) break
                    bitmap = withContext(Dispatchers.IO) {
                        QrCodes.paraBitmap(qrCodeTexto = token, tamanhoPx = QR_TAMANHO_PX)
                    }
                    if (bitmap != null) break
                    tentativa++
                }
                // For example, pressing pair twice leaves the first coroutine with 1 while the
                // counter is 2, so its late result never touches the views.
                if (minhaGeracao != geracao[0]) return@launch
                // When the repository gives no failure reason, the fixed "P-EMP" reason is shown.
                // An ok response with a blank token passes this check and reaches the
                // QR-unavailable branch.
                if (qr == null || !qr.ok) {
                    view.statusText.text = activity.getString(
                        R.string.pair_error_text,
                        (motivoFalha ?: PairingFalhas.Falha("P-EMP", "O servidor não devolveu o bilhete"))
                            .paraCliente(),
                    )
                    return@launch
                }
                if (bitmap == null) {
                    // Sem QR, o código curto continua visível para ser digitado.
                    view.statusText.text = activity.getString(R.string.qrUnavailableText)
                } else {
                    view.statusText.visibility = View.GONE
                    view.qrImage.setImageBitmap(bitmap)
                }
                view.codeText.text = qr.code ?: ""

                // Without expiresIn the countdown starts at 180 seconds.
                val restantes = qr.expiresIn ?: 180
                // Boxed so the runnable can decrement it. Starting at 180, the ticks show 180,
                // 179, … 1, and the tick after 1 reaches 0 and shows the expiry state about 180
                // seconds after the first tick.
                val restantesRef = IntArray(1) { restantes }
                ticker[0] = object : Runnable {
                    override fun run() {
                        val seg = restantesRef[0]
                        if (seg <= 0) {
                            // Expirou: deixa de consultar e mostra a mensagem de expiração.
                            stopPoll()
                            view.qrImage.setImageDrawable(null)
                            view.codeText.text = ""
                            view.statusText.visibility = View.VISIBLE
                            view.statusText.setTextColor(textoColorClaro)
                            view.statusText.setText(R.string.expired_text)
                            view.expiresText.setText(R.string.expired_text)
                            return
                        }
                        view.expiresText.text = activity.getString(R.string.expires_in_text, seg)
                        restantesRef[0] = seg - 1
                        handler.postDelayed(this, 1_000)
                    }
                }
                // The first tick runs right away, so the remaining time appears without a
                // one-second gap.
                handler.post(ticker[0]!!)

                val token = qr.token
                // With a blank token only the countdown runs and no status is polled.
                if (!token.isNullOrBlank()) {
                    // Each poll schedules the next one only after its status reply, so requests
                    // never overlap and are spaced 2.5 s after each reply.
                    fun scheduleNext() {
                        poll[0] = Runnable {
                            activity.lifecycleScope.launch {
                                // Once the dialog is gone, the chain ends here.
                                if (!dialog.isShowing) return@launch
                                val status = PairingRepository().status(token).getOrNull()?.state
                                // The generation is checked again after the network call, because
                                // a restart or dismissal may have happened while waiting.
                                if (minhaGeracao != geracao[0]) return@launch
                                // A failed request gives a null status, which falls to else and
                                // keeps polling. "expired" stops polling but leaves the countdown
                                // running.
                                when (status) {
                                    "claimed" -> {
                                        stopTicker(); stopPoll()
                                        view.qrImage.setImageDrawable(null)
                                        view.codeText.text = ""
                                        view.expiresText.text = ""
                                        view.statusText.visibility = View.VISIBLE
                                        view.statusText.setTextColor(Color.parseColor("#4ADE80"))
                                        view.statusText.setText(R.string.paired_text)
                                        // The dismiss listener then raises the generation and
                                        // clears both runnables.
                                        handler.postDelayed({ try { dialog.dismiss() } catch (_: Throwable) {} }, 1_800)
                                    }
                                    // Expirado: deixa de consultar.
                                    "expired" -> {}
                                    else -> scheduleNext()
                                }
                            }
                        }
                        handler.postDelayed(poll[0]!!, 2_500)
                    }
                    scheduleNext()
                }
            }
        }

        view.pairButton.setOnClickListener { startFluxo() }
        view.cancelButton.setOnClickListener { dialog.dismiss() }
        // Raising the generation makes any in-flight start or status coroutine discard its result.
        dialog.setOnDismissListener { geracao[0]++; stopTicker(); stopPoll() }
        // Any exception from showing the dialog or sizing its window is swallowed, and setup
        // continues.
        try {
            dialog.show()
            dialog.window?.setLayout(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
        } catch (_: Throwable) {
            // Falha ao mostrar é ignorada.
        }
        // The cancel button gets the initial focus.
        view.cancelButton.requestFocus()
        // Pede logo o primeiro bilhete ao abrir.
        startFluxo()
    }
}
