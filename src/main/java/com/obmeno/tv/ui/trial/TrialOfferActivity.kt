/*
 * Shows the screen for a device with no active session and offers three routes: a demo login,
 * redeeming a code in a dialog, or pairing by camera scan or by dialog. newIntent carries an entry
 * reason and an optional free-text message. onCreate reads the reason once into entryReason, and
 * that value then picks the status text, what button3 does and which button gets focus. The demo
 * route and both dialog routes end by starting SplashActivity and finishing this screen.
 * setLoading and showMessage share the subtitle view, so starting a load hides any earlier
 * message.
 */
package com.obmeno.tv.ui.trial

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.ui.binding.CardActionsBinding
import com.obmeno.tv.network.AuthRepository
import com.obmeno.tv.network.DeviceAccount
import com.obmeno.tv.ui.account.RechargeCodeDialog
import com.obmeno.tv.ui.pairing.PairingDialog
import com.obmeno.tv.ui.pairing.ScanPairActivity
import com.obmeno.tv.ui.splash.SplashActivity
import kotlinx.coroutines.launch
import app.layout.DeviceUtils
import app.layout.ImmersiveActivity
import app.layout.ScreenLayout
import app.resources.ColorResIds

class TrialOfferActivity : ImmersiveActivity() {
    companion object {
        const val EXTRA_REASON = "entry_reason"
        const val EXTRA_MESSAGE = "entry_message"
        const val REASON_NONE = "none"
        const val REASON_OFFLINE = "offline"
        const val REASON_EXPIRED = "expired"
        const val REASON_REJECTED = "rejected"
        const val REASON_BLOCKED = "blocked"
        const val REASON_MESSAGE = "message"

        /**
         * A null message still becomes an extra, but onCreate reads it only when the reason is
         * REASON_MESSAGE.
         */
        fun newIntent(context: Context, reason: String = REASON_NONE, message: String? = null): Intent =
            Intent(context, TrialOfferActivity::class.java)
                .putExtra(EXTRA_REASON, reason)
                .putExtra(EXTRA_MESSAGE, message)
    }

    private val repository = AuthRepository()
    private lateinit var binding: CardActionsBinding
    /**
     * An intent without the extra, or with an unknown reason string, behaves like REASON_NONE: no
     * message is shown, button3 runs the demo login and button3 takes focus.
     */
    private var entryReason = REASON_NONE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CardActionsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        entryReason = intent.getStringExtra(EXTRA_REASON) ?: REASON_NONE

        binding.hint.text = SpannableStringBuilder()
            .append(getString(ColorResIds.hintPrefix))
            .append(" ")
            .apply {
                // start is taken after the prefix and its space, so the color covers only the
                // highlight text. SPAN_INCLUSIVE_EXCLUSIVE keeps the space appended next out of
                // the colored range.
                val start = length
                append(getString(ColorResIds.hintHighlight))
                setSpan(
                    ForegroundColorSpan(Color.parseColor("#FFC947")),
                    start, length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
            .append(" ")
            .append(getString(ColorResIds.hintSuffix))
        binding.title.text = getString(ColorResIds.titleStart) + " " + getString(ColorResIds.titleEnd)
        ScreenLayout.INSTANCE.applyTrialCard(this, binding)

        // Reasons not listed here, REASON_NONE among them, leave the subtitle as it is. For
        // REASON_MESSAGE a missing extra also shows nothing.
        when (entryReason) {
            REASON_OFFLINE -> {
                showMessageRes(ColorResIds.offlineMessage)
                binding.button3.setText(ColorResIds.offlineButtonLabel)
            }
            REASON_EXPIRED -> showMessageRes(ColorResIds.expiredMessage)
            REASON_REJECTED -> showMessageRes(ColorResIds.rejectedMessage)
            REASON_BLOCKED -> showMessageRes(ColorResIds.blockedMessage)
            REASON_MESSAGE -> intent.getStringExtra(EXTRA_MESSAGE)?.let(::showMessage)
        }

        // entryReason is checked on every click, so after an offline entry button3 opens the
        // splash in offline mode instead of starting the demo login.
        binding.button3.setOnClickListener {
            if (entryReason == REASON_OFFLINE) openSplashOffline() else runDemoLogin()
        }

        binding.button2.setOnClickListener {
            openAccountSetup()
        }

        binding.button1.setOnClickListener {
            startPairing()
        }

        // Focus no botão primário
        val primaryButton = when (entryReason) {
            // These four reasons move focus to button2, the code redemption route. Offline and all
            // other reasons keep focus on button3.
            REASON_EXPIRED, REASON_REJECTED, REASON_BLOCKED, REASON_MESSAGE -> binding.button2
            else -> binding.button3
        }
        primaryButton.requestFocus()
    }

    private fun runDemoLogin() {
        // Only button3 and button2 are disabled while loading, and button1 stays usable. Each
        // branch below calls setLoading(false) on its own.
        setLoading(true)
        lifecycleScope.launch {
            when (val result = DeviceAccount.demo(this@TrialOfferActivity)) {
                is DeviceAccount.DemoResult.Ready -> {
                    // Only a Ready result tries to open a session. If that fails, the screen stays
                    // open and shows the login failure text.
                    val logged = repository.ensureSessionWithRetries(result.user, result.pass)
                    setLoading(false)
                    if (logged) {
                        openSplashOnline()
                    } else {
                        showMessageRes(ColorResIds.loginFailedMessage)
                    }
                }
                DeviceAccount.DemoResult.Reused -> {
                    setLoading(false)
                    showMessageRes(ColorResIds.demoReusedMessage)
                    // Focus moves to button2 after a Reused result.
                    binding.button2.requestFocus()
                }
                is DeviceAccount.DemoResult.Refused -> {
                    setLoading(false)
                    // A null or blank reason falls back to the generic refusal text. Otherwise its
                    // first character is uppercased, so "limit reached" becomes "Limit reached".
                    showMessage(result.motivo?.takeIf { it.isNotBlank() }
                        ?.replaceFirstChar { it.uppercase() }
                        ?: getString(ColorResIds.demoRefusedMessage))
                }
                DeviceAccount.DemoResult.SemRede -> {
                    setLoading(false)
                    showMessageRes(ColorResIds.noNetworkMessage)
                }
            }
        }
    }

    private fun openSplashOnline() {
        // finish() removes this screen from the back stack, so pressing back from the splash does
        // not return here.
        startActivity(SplashActivity.createIntent(this, false))
        finish()
    }

    private fun openSplashOffline() {
        startActivity(SplashActivity.createIntent(this, true))
        finish()
    }

    private fun startPairing() {
        // With a camera the scan screen starts and this activity stays open. Without one, the
        // pairing dialog's result chooses between the two splash modes.
        if (DeviceUtils.hasCamera(this)) {
            startActivity(ScanPairActivity.createIntent(this))
        } else {
            PairingDialog.show(this) { paired ->
                if (paired) openSplashOnline() else openSplashOffline()
            }
        }
    }

    private fun openAccountSetup() {
        RechargeCodeDialog.show(this) { redeemed ->
            if (redeemed) openSplashOnline() else openSplashOffline()
        }
    }

    private fun setLoading(loading: Boolean) {
        binding.progressBar.visibility = if (loading) View.VISIBLE else View.GONE
        binding.button3.isEnabled = !loading
        binding.button2.isEnabled = !loading
        // The subtitle is only hidden here and is not restored when loading ends, so every branch
        // that needs text calls showMessage again.
        if (loading) binding.subtitle.visibility = View.GONE
    }

    /**
     * Routes through showMessage, which makes the subtitle visible again after setLoading hid it.
     */
    private fun showMessageRes(resId: Int) = showMessage(getString(resId))

    private fun showMessage(message: String) {
        binding.subtitle.text = message
        binding.subtitle.visibility = View.VISIBLE
    }
}
