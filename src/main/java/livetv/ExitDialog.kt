package livetv

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.TextView
import com.obmeno.tv.R

/**
 * Asked by Home on the system Back: "Sair" closes the app (every activity of the task), "Cancelar"
 * or Back keeps it open.
 */
class ExitDialog(private val activity: Activity) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_exit)
        window?.setBackgroundDrawable(ColorDrawable(0))
        val cancel = findViewById<TextView>(R.id.buttonExitCancel)
        cancel.setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.buttonExitConfirm).setOnClickListener {
            dismiss()
            activity.finishAffinity()
        }
        // Cancelling is the safe choice, so it holds the first focus.
        cancel.requestFocus()
    }
}
