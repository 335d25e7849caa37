package support

import android.app.Activity
import android.app.AlertDialog
import android.os.Build
import com.obmeno.tv.R
import com.obmeno.tv.network.SessionHolder

/**
 * Support dialog opened from the profile screen: tells the user to contact the reseller and
 * shows the details support asks for (account, device model, app version).
 */
class SupportDialog private constructor() {
    companion object {
        fun show(activity: Activity) {
            val user = SessionHolder.authResponse?.user?.userName?.takeIf { it.isNotBlank() }
            val details = listOfNotNull(
                user?.let { "Usuário: $it" },
                "Aparelho: ${Build.MANUFACTURER} ${Build.MODEL}",
                "Versão: 0.2.38",
            ).joinToString("\n")
            AlertDialog.Builder(activity)
                .setTitle(R.string.support_title)
                .setMessage(activity.getString(R.string.support_message) + "\n\n" + details)
                .setPositiveButton(R.string.support_close, null)
                .show()
        }
    }
}
