/*
 * Shows a loading screen that cycles background images while the channel catalog is made ready,
 * then opens HomeActivity and finishes. onCreate starts the slideshow job first, then a navigation
 * coroutine. That coroutine fills ChannelCatalogHolder from disk or the network and may start VOD
 * sync at the same time. Once the catalog step ends, it cancels the slideshow and leaves.
 */
package com.obmeno.tv.ui.preload

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.layout.ImmersiveActivity
import app.ui.binding.ActivityPreloadBinding
import coil.imageLoader
import coil.request.ImageRequest
import com.obmeno.tv.network.CatalogWarmer
import com.obmeno.tv.network.ChannelCatalogHolder
import com.obmeno.tv.network.ChannelCatalogStore
import com.obmeno.tv.network.LoadingScreenImages
import com.obmeno.tv.network.SessionHolder
import com.obmeno.tv.ui.home.HomeActivity
import com.obmeno.tv.vod.VodSyncCoordinator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class PreloadActivity : ImmersiveActivity() {

    private lateinit var binding: ActivityPreloadBinding
    /**
     * Kept so navigation can stop the image loop before leaving; it stays null when there are no
     * images, making the cancel a no-op.
     */
    private var slideshowJob: Job? = null

    private fun navigateToHome() {
        lifecycleScope.launch {
            val service = SessionHolder.authResponse?.service
            val vodUrl = service?.vodUrl
            val vodToken = service?.token
            val chUrlForPreload = service?.chUrl

            val catalogTask = async {
                runCatching {
                    // Reads the disk copy keyed by the channel URL only when nothing is in memory
                    // yet.
                    if (ChannelCatalogHolder.catalog == null && !chUrlForPreload.isNullOrBlank()) {
                        val fromDisk = withContext(Dispatchers.IO) {
                            ChannelCatalogStore.read(applicationContext, chUrlForPreload)
                        }
                        // Checks again after the IO read, so a catalog stored meanwhile by other
                        // code is not overwritten.
                        if (fromDisk != null && ChannelCatalogHolder.catalog == null) {
                            ChannelCatalogHolder.catalog = fromDisk
                        }
                    }
                    // The network load is capped at 12 seconds; runCatching absorbs a timeout or
                    // error, so navigation goes ahead even without a catalog.
                    if (ChannelCatalogHolder.catalog == null) {
                        withTimeout(12_000) {
                            CatalogWarmer.ensureLoaded()
                        }
                    }
                }
            }
            val vodDbUrl = SessionHolder.config?.vodDbUrl
            // VOD sync needs a token plus either a VOD database URL or a VOD URL, and it runs
            // while the catalog task is still pending.
            if (!vodToken.isNullOrBlank() && (!vodDbUrl.isNullOrBlank() || !vodUrl.isNullOrBlank())) {
                VodSyncCoordinator.requestFromSession(this@PreloadActivity)
            }

            catalogTask.await()

            slideshowJob?.cancel()
            startActivity(Intent(this@PreloadActivity, HomeActivity::class.java))
            finish()
        }
    }

    private fun startSlideshow() {
        val config = SessionHolder.config
        LoadingScreenImages.sync(this, config?.loadingScreenImages)
        val list = LoadingScreenImages.current(this)
        if (list.isEmpty()) return
        // The favoured first image comes from pick, else the first cached entry in the list.
        val preferred = LoadingScreenImages.pick(this) ?: LoadingScreenImages.firstCached(this, list)
        slideshowJob = lifecycleScope.launch {
            var order = orderWithPreferred(list, preferred)
            var i = 0
            while (isActive) {
                val imageView = binding.imagePreloadBackground
                val imageLoader = imageView.context.imageLoader
                val request = ImageRequest.Builder(imageView.context)
                    .data(order[i])
                    .target(imageView)
                    .crossfade(true)
                    .build()
                imageLoader.enqueue(request)
                delay(4_000L)
                i++
                if (i >= order.size) {
                    order = orderWithPreferred(list, null)
                    i = 0
                }
            }
        }
    }

    // Shuffled order of the images, with the preferred one (if any) shown first.
    private fun orderWithPreferred(all: List<String>, preferred: String?): List<String> {
        val rest = all.shuffled()
        if (preferred != null) {
            // Removing preferred from the shuffled list keeps it from showing twice; if it is
            // absent from the list, it is simply put in front.
            return listOf(preferred) + (rest - preferred)
        }
        return rest
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPreloadBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // binding is inflated first because the slideshow loop reads it.
        startSlideshow()
        navigateToHome()
    }

    companion object
}
