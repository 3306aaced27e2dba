// Stand-in for the camera (the CameraX 1.0/1.1 API that the SDK uses; not served): a device, so no picture, only blank frames.
package androidx.camera.core;

public class Preview extends UseCase {
    public interface SurfaceProvider {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
    }

    public static class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
