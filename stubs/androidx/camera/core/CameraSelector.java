// Stand-in for the camera (the CameraX 1.0/1.1 API that the SDK uses; not served): a device, so no picture, only blank frames.
package androidx.camera.core;

public class CameraSelector {
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();
}
