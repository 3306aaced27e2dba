// Stand-in for the camera (the CameraX 1.0/1.1 API that the SDK uses; not served): a device, so no picture, only blank frames.
package androidx.camera.core;

/** What ProcessCameraProvider binds; it tells each use case when it is bound and unbound. */
public abstract class UseCase {
    public void onBound() {
    }

    public void onUnbound() {
    }
}
