// Stand-in for the camera (the CameraX 1.0/1.1 API that the SDK uses; not served): a device, so no picture, only blank frames.
// startRecording creates the given file; stopRecording reports it to onVideoSaved. It records nothing into it.
package androidx.camera.core;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

public class VideoCapture extends UseCase {
    public static final int ERROR_FILE_IO = 1;
    public static final int ERROR_INVALID_CAMERA = 5;

    private boolean bound;
    private File recording;
    private Executor executor;
    private OnVideoSavedCallback callback;

    public interface OnVideoSavedCallback {
        void onVideoSaved(OutputFileResults outputFileResults);

        void onError(int videoCaptureError, String message, Throwable cause);
    }

    @Override
    public void onBound() {
        bound = true;
    }

    @Override
    public void onUnbound() {
        bound = false;
    }

    public void startRecording(OutputFileOptions outputFileOptions, Executor executor, OnVideoSavedCallback callback) {
        if (!bound) {
            executor.execute(() -> callback.onError(ERROR_INVALID_CAMERA, "Not bound to a camera", null));
            return;
        }
        File file = outputFileOptions.file;
        try {
            file.getParentFile().mkdirs();
            // Only an empty file is created here. CameraX writes the recorded video into it.
            file.createNewFile();
        } catch (IOException e) {
            executor.execute(() -> callback.onError(ERROR_FILE_IO, e.getMessage(), e));
            return;
        }
        this.recording = file;
        this.executor = executor;
        this.callback = callback;
    }

    public void stopRecording() {
        if (recording == null) return;
        final OutputFileResults results = new OutputFileResults();
        final OnVideoSavedCallback savedCallback = callback;
        recording = null;
        executor.execute(() -> savedCallback.onVideoSaved(results));
    }

    /**
     * This stub's results carry nothing, unlike CameraX's, whose getSavedUri gives the saved file.
     */
    public static class OutputFileResults {
    }

    public static class OutputFileOptions {
        private final File file;

        private OutputFileOptions(File file) {
            this.file = file;
        }

        public static class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public static class Builder {
        public VideoCapture build() {
            return new VideoCapture();
        }
    }
}
