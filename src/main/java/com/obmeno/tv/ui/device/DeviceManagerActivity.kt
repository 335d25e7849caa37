/*
 * Builds one clickable row for each device held in CydaRiaHolder. A click asks DeviceRepository to
 * unbind that device for the held username. On failure the screen shows the server's error or a
 * generic message and stays open. On success the device is dropped from the holder and the splash
 * restarts as a fresh task, while a loading flag ignores further clicks during the request.
 */
package com.obmeno.tv.ui.device

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.layout.ImmersiveActivity
import app.ui.binding.ActivityDeviceManagerBinding
import com.obmeno.tv.R
import com.obmeno.tv.network.CydaRiaHolder
import com.obmeno.tv.network.DeviceEntry
import com.obmeno.tv.network.DeviceRepository
import com.obmeno.tv.ui.splash.SplashActivity
import kotlinx.coroutines.launch

/**
 * Aberta pela splash quando a conta atingiu o limite de aparelhos: lista os aparelhos
 * vinculados (guardados em CydaRiaHolder pelo bind) e desconecta o escolhido; depois
 * volta para a splash, que vincula este aparelho de novo.
 */
class DeviceManagerActivity : ImmersiveActivity() {

    private lateinit var binding: ActivityDeviceManagerBinding
    private var loading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDeviceManagerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The list is read once here; rows are not rebuilt if the holder changes later.
        val devices = CydaRiaHolder.INSTANCE.devices
        binding.tvSubtitle.text = getString(
            R.string.device_manager_subtitle, CydaRiaHolder.INSTANCE.username ?: "", devices.size)
        devices.forEach { addRow(it) }
        // Focuses the first row for D-pad navigation; with no devices there is no child, so
        // nothing gets focus.
        binding.deviceList.getChildAt(0)?.requestFocus()
    }

    private fun addRow(device: DeviceEntry) {
        // The row is inflated without attaching, because it is added below with explicit
        // full-width layout params.
        val row = layoutInflater.inflate(R.layout.item_device_row, binding.deviceList, false) as TextView
        row.text = getString(
            R.string.device_manager_row,
            device.name?.takeIf { it.isNotBlank() } ?: getString(R.string.device_manager_unnamed),
            device.ip ?: "—",
            device.lastSeen ?: "—",
        )
        row.setOnClickListener { if (!loading) unbind(device) }
        binding.deviceList.addView(row, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
    }

    private fun setLoading(active: Boolean) {
        loading = active
        binding.progressDevices.visibility = if (active) View.VISIBLE else View.GONE
    }

    private fun unbind(device: DeviceEntry) {
        val user = CydaRiaHolder.INSTANCE.username
        val did = device.did
        // The request needs both the username and the device id, so a missing one fails locally
        // without any network call.
        if (user.isNullOrBlank() || did.isNullOrBlank()) {
            binding.tvStatus.setText(R.string.device_manager_unbind_failed)
            return
        }
        setLoading(true)
        binding.tvStatus.text = getString(R.string.device_manager_unbinding)
        lifecycleScope.launch {
            // A thrown failure becomes null and is handled like a refusal from the server.
            val response = DeviceRepository().unbind(this@DeviceManagerActivity, user, did).getOrNull()
            // Loading is cleared before either branch, so a failure leaves the rows clickable for
            // a retry.
            setLoading(false)
            if (response == null || !response.ok) {
                binding.tvStatus.text = response?.error?.takeIf { it.isNotBlank() }
                    ?: getString(R.string.device_manager_unbind_failed)
                return@launch
            }
            // Uma vaga livre: a splash refaz o acesso e vincula este aparelho.
            CydaRiaHolder.INSTANCE.devices = CydaRiaHolder.INSTANCE.devices.filter { it.did != did }
            // NEW_TASK with CLEAR_TASK discards this task, so Back can't return to this screen
            // from the splash.
            startActivity(SplashActivity.createIntent(this@DeviceManagerActivity, true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
        }
    }
}
