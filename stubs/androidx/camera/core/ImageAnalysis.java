// Stand-in for the camera (the CameraX 1.0/1.1 API that the SDK uses; not served): a device, so no picture, only blank frames.
// Once bound with an analyzer it hands it a blank YUV_420_888 frame of the target resolution about 30 times
// a second, the next only after the previous one is closed, until it is unbound.
package androidx.camera.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Size;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;
    private static final long FRAME_INTERVAL_MS = 33;

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    private final Size resolution;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Executor executor;
    private Analyzer analyzer;
    private boolean bound;
    private volatile boolean frameOpen;
    private Frame frame;

    private ImageAnalysis(Size resolution) {
        this.resolution = resolution;
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    @Override
    public void onBound() {
        bound = true;
        handler.postDelayed(this::nextFrame, FRAME_INTERVAL_MS);
    }

    @Override
    public void onUnbound() {
        bound = false;
        handler.removeCallbacksAndMessages(null);
    }

    private void nextFrame() {
        if (!bound) return;
        if (analyzer != null && !frameOpen) {
            frameOpen = true;
            if (frame == null) frame = new Frame(resolution.getWidth(), resolution.getHeight());
            try {
                executor.execute(() -> analyzer.analyze(frame));
            } catch (RejectedExecutionException stopped) {
                onUnbound();
                return;
            }
        }
        handler.postDelayed(this::nextFrame, FRAME_INTERVAL_MS);
    }

    /**
     * This stub hands the analyzer the same Frame object on every call, with planes that always
     * stay blank. CameraX gives a new ImageProxy for each camera frame.
     */
    private class Frame implements ImageProxy {
        private final int width;
        private final int height;
        private final PlaneProxy[] planes;

        Frame(int width, int height) {
            this.width = width;
            this.height = height;
            planes = new PlaneProxy[] {plane(width, width * height, (byte) 0),
                    plane(width / 2, width * height / 4, (byte) 128), plane(width / 2, width * height / 4, (byte) 128)};
        }

        private PlaneProxy plane(int rowStride, int size, byte value) {
            byte[] bytes = new byte[size];
            java.util.Arrays.fill(bytes, value);
            final ByteBuffer buffer = ByteBuffer.wrap(bytes);
            return new PlaneProxy() {
                public int getRowStride() { return rowStride; }

                public int getPixelStride() { return 1; }

                public ByteBuffer getBuffer() { return buffer; }
            };
        }

        @Override
        public void close() {
            frameOpen = false;
        }

        public int getWidth() { return width; }

        public int getHeight() { return height; }

        public PlaneProxy[] getPlanes() { return planes; }
    }

    public static class Builder {
        private Size resolution = new Size(640, 480);

        public Builder setTargetResolution(Size resolution) {
            this.resolution = resolution;
            return this;
        }

        /**
         * The strategy argument is ignored in this stub, unlike CameraX, which stores it. The stub
         * never queues frames anyway: the next frame is offered only after the previous one is
         * closed.
         */
        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis(resolution);
        }
    }
}
