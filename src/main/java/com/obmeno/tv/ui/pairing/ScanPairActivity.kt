/*
 * Scans a pairing QR code with the back camera and exchanges the decoded text for login
 * credentials, then restarts at the splash screen. onCreate either starts the camera at once or
 * asks for camera permission first. CameraX then feeds frames on a single background thread to
 * processFrame. The first non-blank decode flips the shared scanInProgress flag and hands the text
 * to startClaim on the main thread. A failed claim clears the flag so scanning resumes. A
 * successful claim saves the credentials, checks that a session can be opened, and replaces the
 * task with the splash screen.
 */
package com.obmeno.tv.ui.pairing

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.resources.AppEventHub
import com.obmeno.tv.R
import app.layout.ImmersiveActivity
import com.google.common.util.concurrent.ListenableFuture
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.obmeno.tv.network.AuthRepository
import com.obmeno.tv.network.PairingFalhas
import com.obmeno.tv.network.PairingRepository
import com.obmeno.tv.network.SessionPreferences
import com.obmeno.tv.ui.splash.SplashActivity
import app.ui.binding.CameraPreviewBinding
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch

/**
 * Leitura de QR de pareamento via CameraX. Ao detectar o código, reclama o pareamento
 * automaticamente.
 */
class ScanPairActivity : ImmersiveActivity() {
    override fun useCustomBaseContext(): Boolean
        = false

    private lateinit var binding: CameraPreviewBinding
    /**
     * A single thread runs every analyzer call in turn, so the shared barcodeReader is never used
     * by two frames at once.
     */
    private val cameraExecutor = Executors.newSingleThreadExecutor()
    private val barcodeReader = MultiFormatReader()
    /**
     * Written by the analyzer thread through compareAndSet and cleared on the main thread by
     * showPairError, so only one claim runs at a time.
     */
    private val scanInProgress = AtomicBoolean(false)

    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the activity reaches STARTED.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted -> onPermissionResult(granted) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CameraPreviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.playButton.setOnClickListener { requestCameraPermission() }

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED
        ) {
            startCamera()
        } else {
            // Paired with the resume calls in onPermissionResult and onDestroy, so the pause is
            // undone even if no permission result arrives.
            AppEventHub.pause()
            permissionLauncher.launch(android.Manifest.permission.CAMERA)
        }
    }

    private fun onPermissionResult(granted: Boolean) {
        AppEventHub.resume()
        if (granted) startCamera() else showScanFailure()
    }

    private fun startCamera() {
        val providerFuture = ProcessCameraProvider.getInstance(this)
        providerFuture.addListener(
            { bindCameraUseCases(providerFuture) },
            ContextCompat.getMainExecutor(this)
        )
    }

    private fun bindCameraUseCases(providerFuture: ListenableFuture<ProcessCameraProvider>) {
        // The provider listener can fire after the activity has begun finishing, and binding to a
        // dead lifecycle must be avoided.
        if (isFinishing || isDestroyed) return
        // A failed provider future falls back to the same failure UI as a denied permission.
        val provider = runCatching { providerFuture.get() }.getOrNull() ?: run {
            showScanFailure()
            return
        }
        val preview = Preview.Builder().build().also {
            it.setSurfaceProvider(binding.previewView.surfaceProvider)
        }
        // KEEP_ONLY_LATEST drops stale frames while one is being decoded, so the decoder always
        // sees a recent image.
        val analysis = ImageAnalysis.Builder()
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()
            .also { it.setAnalyzer(cameraExecutor) { image -> processFrame(image) } }
        try {
            // desmonta qualquer vínculo anterior antes de bindar de novo
            provider.unbindAll()
            provider.bindToLifecycle(
                this,
                CameraSelector.DEFAULT_BACK_CAMERA,
                preview,
                analysis
            )
        } catch (e: Throwable) {
            Log.w("ScanPair", "não deu pra abrir a câmera", e)
            showScanFailure()
        }
    }

    private fun processFrame(image: ImageProxy) {
        // Frames that arrive while a claim is running are closed unread; an unclosed ImageProxy
        // would stop CameraX from delivering more frames.
        if (scanInProgress.get()) {
            image.close()
            return
        }
        try {
            // Only the first plane (luminance) is used, which is all ZXing needs.
            val yPlane = image.planes.firstOrNull()
            if (yPlane != null) {
                val buffer = yPlane.buffer
                val bytes = ByteArray(buffer.remaining())
                buffer.get(bytes)

                // rowStride is the data width and image.width is the crop width, so padded rows
                // are skipped. For example, with width 640 and rowStride 704, each 704-byte row
                // yields 640 usable pixels.
                val source = PlanarYUVLuminanceSource(
                    bytes,
                    yPlane.rowStride,
                    image.height,
                    0, 0,
                    image.width,
                    image.height,
                    false
                )

                // Frames with no QR code make decode throw, and this runCatching turns that into a
                // null result instead of a log entry per frame.
                val text = runCatching {
                    barcodeReader.decode(
                        BinaryBitmap(HybridBinarizer(source)),
                        mapOf(
                            DecodeHintType.TRY_HARDER to true
                        )
                    ).text
                }.getOrNull()

                // compareAndSet lets exactly one successful frame win even if several decode back
                // to back.
                if (!text.isNullOrBlank() && scanInProgress.compareAndSet(false, true)) {
                    runOnUiThread { startClaim(text.trim(), null) }
                }
            }
        } catch (e: Throwable) {
            // qualquer falha pontual no decode não deve matar o analisador — só loga
            Log.w("ScanPair", "falha ao ler o quadro", e)
        } finally {
            // Resetting after every frame clears reader state left over from the previous decode
            // attempt.
            barcodeReader.reset()
            image.close()
        }
    }

    private fun startClaim(code: String, revenda: String?) {
        binding.progressBar.visibility = View.VISIBLE
        binding.subtitleText.setText(R.string.pairing_scan_connecting)

        lifecycleScope.launch {
            val repo = PairingRepository()
            val claimResult = repo.claim(code, revenda)
            // A failure from PairingFalhas takes priority for the message. A success with a blank
            // username or password still counts as an error, falling back to the generic
            // pairing_error text.
            val failure = PairingFalhas.de(claimResult)
            val username = claimResult.getOrNull()?.username
            val password = claimResult.getOrNull()?.password

            if (failure != null || username.isNullOrBlank() || password.isNullOrBlank()) {
                showPairError(failure?.paraCliente() ?: getString(R.string.pairing_error))
                return@launch
            }

            // Credentials are stored before the session check, so they persist even when
            // ensureSessionWithRetries returns false.
            SessionPreferences.saveCredentialLogin(this@ScanPairActivity, username, password)

            val sessionReady = AuthRepository()
                .ensureSessionWithRetries(username, password)
            if (sessionReady) {
                Toast.makeText(
                    this@ScanPairActivity,
                    R.string.pairing_success,
                    Toast.LENGTH_LONG
                ).show()
                openSplash()
            } else {
                showPairError(getString(R.string.pairing_login_error))
            }
        }
    }

    private fun showPairError(message: String) {
        binding.progressBar.visibility = View.GONE
        binding.subtitleText.setText(R.string.camera_scan_subtitle)
        binding.titleText.text = message
        // COR_ERRO is an ARGB int passed directly as the text color.
        binding.titleText.setTextColor(COR_ERRO)
        // libera pra uma nova tentativa
        scanInProgress.set(false)
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    private fun showScanFailure() {
        if (isFinishing || isDestroyed) return
        binding.overlay.visibility = View.GONE
        binding.titleText.setText(R.string.camera_scan_failed)
        // This leads to the dialog whose completion reopens the splash screen, so a camera failure
        // never leaves the user on a dead preview.
        requestCameraPermission()
    }
    private fun requestCameraPermission() {
        // ao concluir, com ou sem sucesso, volta para a splash
        PairingDialog.show(this) { openSplash() }
    }

    private fun openSplash() {
        // NEW_TASK together with CLEAR_TASK removes this activity and any earlier ones from the
        // back stack, so Back cannot return to the scanner.
        startActivity(SplashActivity.createIntent(this, true)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }


    override fun onDestroy() {
        AppEventHub.resume()
        // Stops the analyzer thread. A frame already being processed may still finish and close
        // its image.
        cameraExecutor.shutdown()
        super.onDestroy()
    }
    companion object {
        private const val COR_ERRO = -0x78e8f

        fun createIntent(context: Context) = Intent(context, ScanPairActivity::class.java)
    }
}
