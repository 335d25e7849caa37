// Stand-in for CameraX (androidx.camera, not served on Maven Central): no camera here. See
// lifecycle/ProcessCameraProvider.java for what this stand-in does.
package androidx.camera.core;

/** Stand-in: what bindToLifecycle returns; the screens here call nothing on it. */
public interface Camera {
}
