/*
 * Lazily builds one process-wide image cache in an image_cache folder under the app's cache
 * directory, then returns that same instance on every later call.
 */
package app.image;

import android.content.Context;

import kotlin.io.FilesKt;

public final class ImageCacheHolder {

    public static final ImageCacheHolder instance = new ImageCacheHolder();
    private static L1.a_2 imageCache;

    private ImageCacheHolder() {
    }

    /**
     * Synchronized so that concurrent first calls build only one cache.
     */
    public final synchronized L1.a_2 getImageCache(Context context) {
        L1.a_2 cache;
        cache = imageCache;
        if (cache == null) {
            cache = new L1.a_2.a_3()
                    .b(FilesKt.resolve(CacheDirectories.getCacheDirectory(context), "image_cache"))
                    .a();
            imageCache = cache;
        }
        return cache;
    }
}
