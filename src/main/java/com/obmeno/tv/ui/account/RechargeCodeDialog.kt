/*
 * Collects a recharge code, sends it through RechargeFlow.redeem in the activity's lifecycleScope
 * and reports the outcome in a status line. A loading flag gates every input: while a request
 * runs, the buttons and the keyboard action do nothing, the field is disabled and the dialog can't
 * be cancelled. On success it shows the confirmation, pauses, dismisses and calls
 * onFinished(true). Each failure branch clears loading so the user can retry, and Cancel calls
 * onFinished(false).
 */
package com.obmeno.tv.ui.account

import app.layout.DeviceUtils
import app.layout.FullscreenDialog
import app.layout.ImmersiveActivity
import app.ui.binding.RechargeCodeDialogBinding
import com.obmeno.tv.R
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.lifecycleScope
import com.obmeno.tv.network.RechargeFlow
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Diálogo de recarga: o usuário digita o código e o app o envia ao servidor
 * (RechargeFlow.redeem), que renova a conta e reabre a sessão.
 */
class RechargeCodeDialog(
    private val activity: ImmersiveActivity,
    private val onFinished: (redeemed: Boolean) -> Unit,
) : FullscreenDialog(activity) {

    private lateinit var binding: RechargeCodeDialogBinding
    /**
     * Guards against double submission. It is changed only through setLoading, so the progress
     * bar, the field and cancelability stay in step with it.
     */
    private var loading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = RechargeCodeDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val screenWidth = context.resources.displayMetrics.widthPixels
        // Same widths as the pairing dialog: 88% of the screen on touch devices, 36% elsewhere.
        val widthFactor = if (DeviceUtils.isTouchscreenDevice(context)) 0.88 else 0.36
        window?.setLayout(
            (screenWidth * widthFactor).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )

        binding.btnRedeem.setOnClickListener { if (!loading) submitCode() }
        binding.btnCancel.setOnClickListener { if (!loading) close(false) }
        // Returns true only for the Done action, consuming it even while loading; any other action
        // is left to default handling.
        binding.etCode.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE && !loading) submitCode()
            actionId == EditorInfo.IME_ACTION_DONE
        }
        // The request is posted so focus is asked for after the field is attached and laid out.
        binding.etCode.post { binding.etCode.requestFocus() }
    }

    private fun setLoading(active: Boolean) {
        loading = active
        binding.progressRecharge.visibility = if (active) View.VISIBLE else View.GONE
        binding.etCode.isEnabled = !active
        // Blocks Back and outside touches during a request; a dismissal made that way would skip
        // onFinished, which only close calls.
        setCancelable(!active)
    }

    private fun showStatus(message: String?, isError: Boolean = true) {
        binding.tvStatus.text = message ?: ""
        // Red is used for errors and green for progress and success.
        binding.tvStatus.setTextColor(Color.parseColor(if (isError) "#F87171" else "#4ADE80"))
    }

    private fun submitCode() {
        // Surrounding spaces are trimmed, so a code of only spaces counts as empty and is rejected
        // before any request is made.
        val code = binding.etCode.text.toString().trim()
        if (code.isEmpty()) {
            showStatus(context.getString(R.string.recharge_empty))
            return
        }
        setLoading(true)
        showStatus(context.getString(R.string.recharge_sending), isError = false)
        // Runs in the activity's lifecycleScope, like the pairing dialog's claim.
        activity.lifecycleScope.launch {
            when (val result = RechargeFlow.redeem(context, code)) {
                is RechargeFlow.Result.Ok -> {
                    // Ok leaves loading true, so no input is taken during the closing pause.
                    showStatus(
                        result.endTimeDisplay?.let { context.getString(R.string.recharge_done, it) }
                            ?: context.getString(R.string.recharge_done_no_date),
                        isError = false,
                    )
                    // Keeps the message on screen for 1.2 s before closing.
                    delay(1_200)
                    close(true)
                }
                is RechargeFlow.Result.Refused -> {
                    // Each failure branch clears loading before showing its message, which
                    // re-enables the field and buttons.
                    setLoading(false)
                    // The server's reason, first letter upper-cased; without one, a generic text.
                    showStatus(result.message?.takeIf { it.isNotBlank() }
                        ?.replaceFirstChar { it.uppercase() }
                        ?: context.getString(R.string.recharge_refused))
                }
                RechargeFlow.Result.AutoLoginFailed -> {
                    setLoading(false)
                    showStatus(context.getString(R.string.recharge_login_failed))
                }
                RechargeFlow.Result.Network -> {
                    setLoading(false)
                    showStatus(context.getString(R.string.recharge_network))
                }
            }
        }
    }

    /**
     * Dismisses first, then reports, so onFinished runs after the dialog is gone.
     */
    private fun close(redeemed: Boolean) {
        dismiss()
        onFinished.invoke(redeemed)
    }

    companion object {
        /**
         * Builds and shows the dialog; its result arrives only through onFinished.
         */
        fun show(activity: ImmersiveActivity, onFinished: (redeemed: Boolean) -> Unit) {
            RechargeCodeDialog(activity, onFinished).show()
        }
    }
}
