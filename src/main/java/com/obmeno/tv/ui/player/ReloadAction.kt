package com.obmeno.tv.ui.player

/**
 * Each call runs reopenLive on the activity it holds.
 */
internal class ReloadAction(
    private val activity: PlayerActivity,
) : () -> Unit {
    override fun invoke() {
        activity.reopenLive()
    }
}
