/*
 * Installs one process-wide Coil image loader backed by its own OkHttp client, with gateway
 * failover and a disk cache. install uses double-checked locking on the volatile installed flag,
 * so repeated or concurrent calls build the loader at most once.
 */
package com.obmeno.tv.network

import coil.Coil
import coil.ImageLoader

import okhttp3.Dispatcher
import okhttp3.OkHttpClient

import android.content.Context

/**
 * Carregador de imagens global com cliente HTTP próprio (failover do gateway e limites de requisições) e cache em disco.
 */
object AppImageLoader {
    private const val DISK_CACHE_BYTES = 209715200L
    @Volatile private var installed = false

    fun install(context: Context) {
        if (installed) {
            return
        }
        synchronized(this) {
            if (!installed) {
                val application = context.applicationContext
                val imageDispatcher = Dispatcher()
                imageDispatcher.maxRequests = 64
                imageDispatcher.maxRequestsPerHost = 16
                val imageHttp = OkHttpClient.Builder().dispatcher(imageDispatcher).withGatewayFailover().build()
                // With respectCacheHeaders(false), images are cached on disk regardless of the
                // server's cache headers.
                Coil.setImageLoader(ImageLoader.Builder(application).okHttpClient(imageHttp).diskCache(`AppImageLoader$install$1$1`(application)).respectCacheHeaders(false).build())
                installed = true
            }
        }
    }
}
