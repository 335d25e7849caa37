/*
 * Creates the Coil disk cache for the image loader on demand, using the captured application
 * context.
 */
package com.obmeno.tv.network;

import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import coil.disk.DiskCache;

import android.content.Context;

import java.io.File;

final class AppImageLoader$install$1$1 extends Lambda<DiskCache> implements Function0<DiskCache> {
    final Context app;

    @Override
    public final DiskCache invoke() {
        DiskCache.Builder builder = new DiskCache.Builder();
        File cacheDir = this.app.getCacheDir();
        // The cache lives in image_cache under the app's cache directory and is capped at
        // 209715200 bytes, which is 200 × 1024 × 1024, or 200 MiB.
        return builder.directory(FilesKt.resolve(cacheDir, "image_cache")).maxSizeBytes(209715200L).build();
    }

    AppImageLoader$install$1$1(Context context) {
        super(0);
        this.app = context;
    }
}
