/*
 * Plays a looping trailer for an id into a TextureView, reusing one ExoPlayer built on first use.
 * loadTrailer hides the current view and waits 500 ms. It then checks TrailerAvailability, and
 * only if a trailer exists does it show the view, attach it and start playback. The view fades in
 * on the first rendered frame. A playback error or stop hides the view again, and release frees
 * the player.
 */
package app.vod.ui

import android.content.Context
import android.view.TextureView
import android.view.View
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.obmeno.tv.vod.TrailerAvailability
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TrailerPlayer(private val context: Context) {

    private var player: ExoPlayer? = null
    private var textureView: TextureView? = null
    private var loadJob: Job? = null
    /**
     * Main.immediate keeps view and player calls on the main thread. SupervisorJob keeps one
     * failed load from cancelling the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private fun createPlayer(): ExoPlayer {
        player?.let { return it }
        return ExoPlayer.Builder(context).build().apply {
            repeatMode = Player.REPEAT_MODE_ONE
            volume = 1f
            addListener(object : Player.Listener {
                override fun onPlayerError(error: PlaybackException) {
                    hideView()
                }
                override fun onRenderedFirstFrame() {
                    textureView?.animate()?.alpha(1f)?.setDuration(220)?.start()
                }
            })
        }.also { player = it }
    }

    /**
     * Hides and detaches the view but keeps the player, so the next load reuses it. Alpha 0 lets
     * the next first frame fade the view in.
     */
    private fun hideView() {
        textureView?.apply {
            visibility = View.GONE
            alpha = 0f
        }
        textureView = null
        player?.apply {
            playWhenReady = false
            setVideoTextureView(null)
        }
    }

    fun loadTrailer(tmdbId: Int?, texture: TextureView) {
        loadJob?.cancel()
        hideView()
        // A null id still cancels the pending load and hides the old trailer.
        tmdbId ?: return
        loadJob = scope.launch {
            delay(500)
            if (!TrailerAvailability.has(tmdbId)) return@launch
            texture.visibility = View.VISIBLE
            texture.alpha = 0f
            textureView = texture
            createPlayer().apply {
                setVideoTextureView(texture)
                setMediaItem(MediaItem.fromUri(TrailerAvailability.trailerUrl(tmdbId)))
                prepare()
                playWhenReady = true
            }
        }
    }

    fun release() {
        scope.cancel()
        player?.release()
        player = null
        textureView = null
    }

    fun stop() {
        loadJob?.cancel()
        hideView()
        player?.stop()
    }

    companion object

}
