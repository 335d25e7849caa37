package com.obmeno.tv.ui.player

/**
 * Same effect as ReloadAction: each call runs reconnectLiveStatic on the activity.
 */
private class RetryAction(
    private val activity: PlayerActivity,
) : () -> Unit {
    override fun invoke() {
        activity.reconnectLiveStatic()
    }
}
