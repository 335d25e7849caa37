package com.obmeno.tv.network;

import kotlin.jvm.internal.Intrinsics;

import coil.Coil;
import coil.ImageLoader;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import android.content.Context;

/**
 * Carregador de imagens global com cliente HTTP próprio (failover do gateway e limites de requisições) e cache em disco.
 */
public final class AppImageLoader {
    /**
     * 200 MiB (200 × 1024 × 1024). The disk cache builder repeats this number as a literal, so
     * both must change together.
     */
    private static final long DISK_CACHE_BYTES = 209715200L;
    private static volatile boolean installed = false;
    public static final AppImageLoader INSTANCE = new AppImageLoader();

    private AppImageLoader() {
    }

    public final void install(Context context) {
        if (installed) {
            return;
        }
        // Double-checked: installed is volatile and set last, so a failed build leaves it false
        // and the next call retries.
        synchronized (this) {
            if (!installed) {
                // Uses the application context, so the global loader never holds an Activity.
                Context application = context.getApplicationContext();
                Dispatcher imageDispatcher = new Dispatcher();
                imageDispatcher.j(64);
                imageDispatcher.k(16);
                OkHttpClient imageHttp = GatewayFailoverInterceptorKt.withGatewayFailover(new OkHttpClient.Builder().dispatcher(imageDispatcher)).build();
                Intrinsics.checkNotNull(application);
                Coil.setImageLoader(new ImageLoader.Builder(application).e(imageHttp).diskCache(new AppImageLoader$install$1$1(application)).f(false).build());
                installed = true;
            }
        }
    }
}
