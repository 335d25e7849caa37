/*
 * Collects a six-digit PIN from an on-screen keypad, claims it through PairingRepository, saves
 * the returned username and password, then authenticates and passes the outcome to onFinished.
 * Digit, backspace and connect clicks all go through handlers that do nothing while the `loading`
 * flag is set. setLoading keeps that flag, the progress bar and the dialog's cancelability in
 * step. The digits buffer feeds both the on-screen display and the submitted code, and the display
 * is redrawn after every change.
 */
package com.obmeno.tv.ui.pairing

import app.layout.DeviceUtils
import app.layout.FullscreenDialog
import app.layout.ImmersiveActivity
import app.ui.binding.PairingDialogBinding
import com.obmeno.tv.R
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.obmeno.tv.network.AuthRepository
import com.obmeno.tv.network.PairingFalhas
import com.obmeno.tv.network.PairingRepository
import com.obmeno.tv.network.SessionPreferences
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Diálogo de pareamento: o usuário digita um PIN de 6 dígitos e o app usa as
 * credenciais recebidas para autenticar.
 */
class PairingDialog(
    private val activity: ImmersiveActivity,
    private val onFinished: (success: Boolean) -> Unit,
) : FullscreenDialog(activity) {

    private lateinit var binding: PairingDialogBinding
    /**
     * Never grows past CODE_LENGTH, because onDigitClick rejects appends once that length is
     * reached.
     */
    private val digits = StringBuilder()
    /**
     * True while a claim is in flight, so the buffer cannot change under a running request.
     */
    private var loading = false
    private val authRepository = AuthRepository()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PairingDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val screenWidth = context.resources.displayMetrics.widthPixels
        // For example, a 1920 px non-touch screen gives (1920 * 0.36).toInt() = 691 px of dialog
        // width.
        val widthFactor = if (DeviceUtils.isTouchscreenDevice(context)) 0.88 else 0.36
        window?.setLayout(
            (screenWidth * widthFactor).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )

        // Teclado numérico na própria tela.
        bindKeyListener(binding.key0, '0')
        bindKeyListener(binding.key1, '1')
        bindKeyListener(binding.key2, '2')
        bindKeyListener(binding.key3, '3')
        bindKeyListener(binding.key4, '4')
        bindKeyListener(binding.key5, '5')
        bindKeyListener(binding.key6, '6')
        bindKeyListener(binding.key7, '7')
        bindKeyListener(binding.key8, '8')
        bindKeyListener(binding.key9, '9')
        binding.keyBackspace.setOnClickListener { onBackspaceClick(it) }
        binding.btnConnect.setOnClickListener { onSubmitClick(it) }

        updateDisplay()
        // Posted so that focus is requested once the view is attached and laid out.
        binding.key5.post { focusInput() }
    }

    /** Atualiza o visor com os dígitos digitados, alinhados à esquerda. */
    private fun updateDisplay() {
        // For example, "123" pads to "123___", then chunks to "12", "3_", "__" and shows as "12
        // 3_  __".
        val padded = digits.toString().padEnd(CODE_LENGTH, '_')
        // Separa os dígitos em pares no visor.
        val spaced = padded.chunked(2).joinToString("  ")
        binding.tvDisplay.text = spaced
    }

    private fun deleteLastDigit() {
        if (digits.isNotEmpty()) {
            digits.deleteCharAt(digits.length - 1)
            // Editing clears any earlier error or status text.
            showStatus(null)
            updateDisplay()
        }
    }

    private fun focusInput() {
        binding.key5.requestFocus()
    }

    private fun setLoading(active: Boolean) {
        loading = active
        binding.progressPairing.visibility = if (active) View.VISIBLE else View.GONE
        // Blocks back-button and outside-touch dismissal while a request runs.
        setCancelable(!active)
    }

    private fun showStatus(message: String?, isError: Boolean = true, isInfo: Boolean = false) {
        binding.tvStatus.text = message ?: ""
        binding.tvStatus.setTextColor(
            Color.parseColor(
                when {
                    // isInfo takes priority over isError; with both false the text uses the
                    // success color.
                    isInfo -> "#AFAFAF"
                    isError -> "#F87171"
                    else -> "#4ADE80"
                }
            )
        )
    }

    private fun submitPin() {
        // Only a complete code is sent; a shorter one just shows the incomplete-PIN message.
        if (digits.length != CODE_LENGTH) {
            showStatus(context.getString(R.string.pairing_descricao_erro_pin_incompleto))
            return
        }
        setLoading(true)
        showStatus(context.getString(R.string.pairing_status_conectando), isError = false, isInfo = true)
        val code = digits.toString()
        // Runs in the activity's lifecycle scope, so it follows the activity's lifetime rather
        // than the dialog's.
        activity.lifecycleScope.launch {
            val repo = PairingRepository()
            val result = repo.claim(null, code)
            val failure = PairingFalhas.de(result)
            val response = result.getOrNull()

            // A classified failure, a missing response or ok == false are all handled the same
            // way: the buffer is cleared and an error is shown.
            if (failure != null || response == null || !response.ok) {
                // Falha: limpa o campo para que um novo PIN seja digitado.
                digits.setLength(0)
                updateDisplay()
                setLoading(false)
                // Prefers the client-facing text of the classified failure and falls back to the
                // generic error string.
                val message = failure?.paraCliente()
                    ?: context.getString(R.string.pairing_descricao_erro_generico)
                showStatus(message, isError = true)
                return@launch
            }

            val username = response.username
            val password = response.password
            // When the response is ok but has no credentials, loading ends with a generic error,
            // and unlike the branch above the entered digits are kept.
            if (username.isNullOrBlank() || password.isNullOrBlank()) {
                setLoading(false)
                showStatus(context.getString(R.string.pairing_descricao_erro_generico))
                return@launch
            }

            // Salva as credenciais recebidas antes de autenticar.
            SessionPreferences.saveCredentialLogin(context, username, password)

            // Autentica com as credenciais recebidas (com novas tentativas); o
            // resultado é repassado a onFinished ao fechar o diálogo.
            val authenticated = authRepository.ensureSessionWithRetries(username, password)

            // The pairing-success text is shown whatever the value of authenticated, which reaches
            // the caller only through onFinished.
            showStatus(
                context.getString(R.string.pairing_status_sucesso),
                isError = false,
            )
            // Leaves the status visible for 1.2 seconds before the dialog closes.
            delay(1_200)
            dismiss()
            // The callback runs after dismiss, so the caller receives the result once the dialog
            // is already closing.
            onFinished.invoke(authenticated)
        }
    }

    /** Digita um número no visor (onClick do próprio teclado na tela). */
    private fun bindKeyListener(keyButton: TextView, digit: Char) {
        keyButton.setOnClickListener { onDigitClick(digit, it) }
    }

    private fun onDigitClick(digit: Char, view: View) {
        if (loading) return
        // Input beyond six digits is ignored silently.
        if (digits.length >= CODE_LENGTH) return
        showStatus(null)
        digits.append(digit)
        updateDisplay()
        if (digits.length == CODE_LENGTH) {
            // Ao completar os 6 dígitos, move o foco para o botão Conectar.
            binding.btnConnect.requestFocus()
        }
    }

    private fun onBackspaceClick(view: View) {
        if (loading) return
        deleteLastDigit()
    }

    private fun onSubmitClick(view: View) {
        if (loading) return
        submitPin()
    }

    companion object Launcher {
        private const val CODE_LENGTH = 6

        /**
         * Builds and shows the dialog in one step; onFinished is called only on the success path
         * of submitPin.
         */
        fun show(activity: ImmersiveActivity, onFinished: (success: Boolean) -> Unit) {
            PairingDialog(activity, onFinished).show()
        }
    }
}
