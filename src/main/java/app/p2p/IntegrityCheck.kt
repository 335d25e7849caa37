package app.p2p

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.vellerix.IntegrityVerdict
import java.security.MessageDigest

/**
 * Porta de integridade da abertura de canal: com uma lista de certificados confiaveis, o SHA-256
 * do 1o assinante instalado tem de estar nela; depois, a verificacao do app (se houver) decide.
 */
internal object IntegrityCheck {
    fun verify(context: Context, trustedSha256: List<String>, check: (() -> IntegrityVerdict?)?): Boolean {
        if (trustedSha256.isNotEmpty()) {
            val installed = try { installedCertSha256(context) } catch (_: Throwable) { null }
            if (installed == null || trustedSha256.none { it.trim().equals(installed, ignoreCase = true) }) return false
        }
        // Sem verificacao do app, ou verificacao sem opiniao (null): aprovado.
        return check?.invoke() != false
    }

    @Suppress("DEPRECATION")
    private fun installedCertSha256(context: Context): String? {
        val pm = context.packageManager
        val cert = if (Build.VERSION.SDK_INT >= 28) {
            pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                .signingInfo?.apkContentsSigners?.firstOrNull()
        } else {
            pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures?.firstOrNull()
        } ?: return null
        return MessageDigest.getInstance("SHA-256").digest(cert.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
