package com.obmeno.tv.ui.player

/**
 * Each call runs reconnectLiveStatic on the activity it holds.
 */
private class ReloadAction(
    private val activity: PlayerActivity,
) : () -> Unit {
    override fun invoke() {
        activity.reconnectLiveStatic()
    }
}
