package com.obmeno.tv.ui.player

/**
 * Same effect as ReloadAction: each call runs reopenLive on the activity.
 */
internal class RetryAction(
    private val activity: PlayerActivity,
) : () -> Unit {
    override fun invoke() {
        activity.reopenLive()
    }
}
