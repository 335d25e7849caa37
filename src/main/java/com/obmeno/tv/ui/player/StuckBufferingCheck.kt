package com.obmeno.tv.ui.player

import kotlinx.coroutines.delay

private suspend fun PlayerActivity.StuckBufferingCheck() {
            // Cancelling the coroutine during this 12-second wait skips the retry.
            delay(12_000)
            retrySource("stuck_buffering")
        }
