/*
 * Declares a transformation of an input Bitmap, identified by cacheKey.
 */
package bitmap;

import U1.i_2;

import android.graphics.Bitmap;

import x3.d_2;

public interface BitmapTransformer {
    String cacheKey();
    Object transform(Bitmap input, i_2 targetSize, d_2 continuation);
}
