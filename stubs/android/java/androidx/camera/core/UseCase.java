// Stand-in for CameraX (androidx.camera, not served on Maven Central): no camera here. See
// lifecycle/ProcessCameraProvider.java for what this stand-in does.
package androidx.camera.core;

/** Stand-in: the base of the use cases a screen binds to the camera. */
public abstract class UseCase {
}
