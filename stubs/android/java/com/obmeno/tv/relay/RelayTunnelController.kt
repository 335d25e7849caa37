/*
 * STAND-IN for the relay's WireGuard tunnel (a VpnService plus the WireGuard Go backend of
 * com.wireguard.android:tunnel, a device facility with a native library, not obtainable here).
 * It brings no tunnel up: up() records the enrolment it was given and answers that the tunnel is up,
 * so RelayManager's flow runs on to its check through the relay. Nothing is routed anywhere.
 */
package com.obmeno.tv.relay

import androidx.activity.ComponentActivity
import com.wireguard.crypto.KeyPair

object RelayTunnelController {
    @Volatile var lastEnroll: EnrollCfg? = null
        private set

    suspend fun up(activity: ComponentActivity, keyPair: KeyPair, enroll: EnrollCfg): Boolean {
        lastEnroll = enroll
        return true
    }
}
