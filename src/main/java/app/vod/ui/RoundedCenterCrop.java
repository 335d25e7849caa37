/*
 * Produces a Coil transformation that builds a new bitmap of the requested pixel size. transform
 * first picks a centered source rectangle with the target's aspect ratio. It then draws a rounded
 * rectangle and paints that source window over it with SRC_IN, so only pixels inside the shape
 * remain. The cache key carries the radius, so results for different radii are cached separately.
 */
package app.vod.ui;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.coroutines.Continuation;

import coil.size.Dimension;
import coil.size.Size;
import coil.transform.Transformation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/** Center-crops the bitmap to the requested size and clips it to a rounded rectangle. */
public final class RoundedCenterCrop implements Transformation {
    private final String cacheKey;
    private final float radius;

    public RoundedCenterCrop(float radius) {
        this.radius = radius;
        this.cacheKey = RoundedCenterCrop.class.getName() + "-v2-" + radius;
    }

    @Override
    public String getCacheKey() {
        return this.cacheKey;
    }

    @Override
    public Object transform(Bitmap bitmap, Size size, Continuation<? super Bitmap> continuation) {
        Dimension widthDimension = size.getWidth();
        // An undefined width or height falls back to the source's own dimension, so with both
        // undefined the output keeps the source size.
        int targetWidth = widthDimension instanceof Dimension.Pixels ? ((Dimension.Pixels) widthDimension).px : bitmap.getWidth();
        Dimension heightDimension = size.getHeight();
        int targetHeight = heightDimension instanceof Dimension.Pixels ? ((Dimension.Pixels) heightDimension).px : bitmap.getHeight();
        float sourceAspect = (float) bitmap.getWidth() / bitmap.getHeight();
        float widthF = targetWidth;
        float heightF = targetHeight;
        float targetAspect = widthF / heightF;
        Rect rect;
        // Example: a 1920x1080 source into 400x300 has aspects 1.78 and 1.33, so the crop width is
        // 1440, left is 240, and the source rect spans 240..1680 across the full height.
        if (sourceAspect > targetAspect) {
            // coerceIn keeps the crop between one pixel and the full source size.
            int cropWidth = RangesKt.coerceIn((int) (bitmap.getHeight() * targetAspect), 1, bitmap.getWidth());
            int left = (bitmap.getWidth() - cropWidth) / 2;
            rect = new Rect(left, 0, cropWidth + left, bitmap.getHeight());
        } else {
            int cropHeight = RangesKt.coerceIn((int) (bitmap.getWidth() / targetAspect), 1, bitmap.getHeight());
            int top = (bitmap.getHeight() - cropHeight) / 2;
            rect = new Rect(0, top, bitmap.getWidth(), cropHeight + top);
        }
        Bitmap output = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Intrinsics.checkNotNullExpressionValue(output, "createBitmap(...)");
        Canvas canvas = new Canvas(output);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, which smooths the rounded edge.
        Paint paint = new Paint(1);
        RectF rectF = new RectF(0.0f, 0.0f, widthF, heightF);
        float cornerRadius = this.radius;
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rectF, paint);
        // The result is returned directly, so this suspend function completes without suspending.
        return output;
    }
}
