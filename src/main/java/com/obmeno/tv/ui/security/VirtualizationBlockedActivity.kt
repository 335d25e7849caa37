package com.obmeno.tv.ui.security

import android.os.Bundle
import androidx.activity.ComponentActivity
import com.obmeno.tv.R

/**
 * Shown by Home instead of the app when the config asks to block virtual environments
 * (`block_virtualized == "1"`) and one is detected. It only tells the user; Back closes it.
 */
class VirtualizationBlockedActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_virtualization_blocked)
    }
}
