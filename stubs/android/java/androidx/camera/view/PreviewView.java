// Stand-in for CameraX (androidx.camera, not served on Maven Central): no camera here. See
// lifecycle/ProcessCameraProvider.java for what this stand-in does.
package androidx.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.camera.core.Preview;

/** Stand-in: a view that shows the camera's frames (here, the image the stand-in camera reads). */
public class PreviewView extends FrameLayout {
    private final ImageView image;
    private final Preview.SurfaceProvider surfaceProvider;

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceProvider = frame -> post(() -> image.setImageBitmap(frame));
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }
}
