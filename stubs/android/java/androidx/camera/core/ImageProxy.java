// Stand-in for CameraX (androidx.camera, not served on Maven Central): no camera here. See
// lifecycle/ProcessCameraProvider.java for what this stand-in does.
package androidx.camera.core;

import java.nio.ByteBuffer;

/** Stand-in: one camera frame in YUV_420_888; the stand-in fills only the Y (luminance) plane. */
public interface ImageProxy extends AutoCloseable {
    int getWidth();

    int getHeight();

    PlaneProxy[] getPlanes();

    @Override
    void close();

    interface PlaneProxy {
        int getRowStride();

        ByteBuffer getBuffer();
    }
}
