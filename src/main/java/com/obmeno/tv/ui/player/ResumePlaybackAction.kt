/*
 * Resumes playback at a saved position only if the activity's current video is still videoId.
 */
package com.obmeno.tv.ui.player

private class ResumePlaybackAction(
    private val videoId: String,
    private val activity: PlayerActivity,
    private val position: Long,
) : () -> Unit {
    override fun invoke() {
        if (videoId != activity.currentVideoId) return
        activity.resumePlayback(videoId, position)
    }
}
