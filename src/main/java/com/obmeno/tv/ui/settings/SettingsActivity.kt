/*
 * Drives a TV settings screen with four focusable rows: the adult-content overlay toggle, PIN
 * change, a forced VOD database refresh and a manual update check. Labels are refreshed in
 * onResume and again after each dialog or toggle changes a setting, so they stay in step with
 * AdultContentChecker. The VOD refresh and update check read shared session state from
 * SessionHolder. The VOD refresh runs in lifecycleScope behind a non-cancelable progress dialog.
 */
package com.obmeno.tv.ui.settings

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.WindowManager
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.security.AdultContentChecker
import app.ui.binding.DetailsScrollBinding
import app.ui.binding.ProgressDialogBinding
import app.layout.DeviceUtils
import app.layout.ImmersiveActivity
import app.pin.PinChangeDialog
import app.pin.PinEntryDialog
import com.obmeno.tv.R
import app.update.AppUpdater
import com.obmeno.tv.network.SessionHolder
import com.obmeno.tv.vod.VodRepository
import com.obmeno.tv.vod.VodSyncCoordinator
import kotlinx.coroutines.launch

/**
 * Ajustes: overlay de bloqueo, cambio de PIN, sincronizacion de VOD y busqueda de actualizaciones.
 */
class SettingsActivity : ImmersiveActivity() {

    private lateinit var binding: DetailsScrollBinding

    override fun getTrackingScreen() = "AJUSTES"

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingsActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DetailsScrollBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.label3.text = getString(R.string.settings_version, "0.2.38")

        // Only the notification label is refreshed in the callback that PinChangeDialog receives.
        binding.row2.setOnClickListener { PinChangeDialog(this) { updateNotifLabel() }.show() }
        binding.row1.setOnClickListener { toggleOverlayPermission() }
        binding.row3.setOnClickListener { syncVodDatabase() }
        binding.row4.setOnClickListener { checkForUpdate() }

        // Posting defers the focus request until row2 is attached and laid out, so D-pad
        // navigation starts on it.
        binding.row2.post {
            binding.row2.requestFocus()
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshing here picks up setting changes made while the screen was paused.
        updateNotifLabel()
        updateOverlayLabel()
    }

    private fun updateOverlayLabel() {
        val enabled = AdultContentChecker.isOverlayEnabled(this)
        binding.label1.setText(if (enabled) R.string.settings_overlay_on else R.string.settings_overlay_off)
    }

    private fun updateNotifLabel() {
        val enabled = AdultContentChecker.isNotificationEnabled(this)
        // Mapping matches the overlay label: enabled shows the notif_on string.
        binding.label2.setText(if (enabled) R.string.settings_notif_on else R.string.settings_notif_off)
    }

    /**
     * Forces a VOD database refresh: installs from vodDbUrl when the config provides one,
     * otherwise syncs from the service's vodUrl. Shows a blocking progress dialog meanwhile.
     */
    private fun syncVodDatabase() {
        val service = SessionHolder.authResponse?.service
        val vodUrl = service?.vodUrl
        val vodDbUrl = SessionHolder.config?.vodDbUrl
        val token = service?.token
        // Aborts when there is no source URL at all or no token. For example, a null vodDbUrl with
        // a blank vodUrl fails, while a set vodDbUrl with a null vodUrl passes. After this check,
        // token is smart-cast to non-null.
        if ((vodDbUrl.isNullOrBlank() && vodUrl.isNullOrBlank()) || token.isNullOrBlank()) {
            Toast.makeText(this, R.string.settings_vod_db_error, Toast.LENGTH_SHORT).show()
            return
        }
        val progressBinding = ProgressDialogBinding.inflate(layoutInflater)
        val dialog = Dialog(this).apply {
            setContentView(progressBinding.root)
            // The user cannot dismiss the dialog while the job runs; only the coroutine below
            // dismisses it.
            setCancelable(false)
            window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            // The width is half of the width computed by DeviceUtils, and the height wraps the
            // progress content.
            window?.setLayout(
                DeviceUtils.getScaledWidth(this@SettingsActivity, 0.5),
                WindowManager.LayoutParams.WRAP_CONTENT
            )
        }
        dialog.show()
        lifecycleScope.launch {
            val repo = VodRepository(this@SettingsActivity)
            // A configured database URL takes precedence; the server sync is only the fallback.
            val ok = when {
                // In this branch vodDbUrl is blank, so the check above guarantees that vodUrl is
                // non-blank, and the !! cannot throw.
                vodDbUrl.isNullOrBlank() -> {
                    // No database URL: sync from the VOD server, reporting progress in percent.
                    val result = repo.forceSync(vodUrl!!, token) { pct ->
                        runOnUiThread {
                            progressBinding.progressBar.progress = pct
                            progressBinding.percentText.text = "$pct%"
                        }
                    }
                    // The sync's Result is reduced to a success flag for the shared toast below.
                    result.isSuccess
                }
                else -> {
                    // Database URL available: install it with an indeterminate progress bar.
                    progressBinding.progressBar.isIndeterminate = true
                    progressBinding.percentText.text = ""
                    VodSyncCoordinator.forceInstall(this@SettingsActivity, vodDbUrl, token,
                        SessionHolder.config?.vodCacheVersion)
                }
            }
            // The dialog is dismissed before the toast so the result message is not hidden behind
            // it.
            dialog.dismiss()
            val msgId = if (ok) R.string.settings_vod_db_done else R.string.settings_vod_db_error
            Toast.makeText(this@SettingsActivity, msgId, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Manually check for APK updates.
     */
    private fun checkForUpdate() {
        val cfg = SessionHolder.config
        if (cfg == null) {
            Toast.makeText(this, R.string.settings_check_update_up_to_date, Toast.LENGTH_SHORT).show()
            return
        }
        // A missing or non-numeric version code becomes 0, which never passes the check below and
        // leads to the up-to-date toast.
        val latestCode = cfg.latestVersionCode?.toIntOrNull() ?: 0
        // Only hand over to the updater when a newer version code and an APK URL are present.
        if (latestCode > 50 && !cfg.apkUrl.isNullOrBlank()) {
            AppUpdater.instance.showUpdateIfNeeded(this, cfg)
        } else {
            Toast.makeText(this, R.string.settings_check_update_up_to_date, Toast.LENGTH_SHORT).show()
        }
    }

    private fun toggleOverlayPermission() {
        // Turning the overlay off needs no PIN. Turning it on happens only inside the callback
        // passed to PinEntryDialog, and the label is refreshed there.
        if (AdultContentChecker.isOverlayEnabled(this)) {
            AdultContentChecker.setOverlayEnabled(this, false)
            updateOverlayLabel()
        } else {
            PinEntryDialog(this) {
                AdultContentChecker.setOverlayEnabled(this, true)
                updateOverlayLabel()
            }.show()
        }
    }
}
