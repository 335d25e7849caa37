/*
 * Waits 12 seconds, then reloads the direct source; cancelling earlier skips the reload.
 */
package com.obmeno.tv.ui.player

import kotlinx.coroutines.delay

internal suspend fun PlayerActivity.StuckBufferingCheck() {
            delay(12_000)
            reloadDirectSource("stuck_buffering")
        }
