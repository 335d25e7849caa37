// Stand-in for CameraX (androidx.camera, not served on Maven Central): no camera here. See
// lifecycle/ProcessCameraProvider.java for what this stand-in does.
package androidx.camera.core;

/** Stand-in: which lens to use; the one camera of the stand-in serves both. */
public final class CameraSelector {
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();

    private CameraSelector() {
    }
}
