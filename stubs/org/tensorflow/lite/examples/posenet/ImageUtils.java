// Stand-in for the pose-detection example's image helper (not served): a real YUV420 to ARGB8888 conversion.
package org.tensorflow.lite.examples.posenet;

public class ImageUtils {
    /**
     * Converts a YUV420 frame, given as its three planes with their strides, to ARGB8888 pixels in out
     * (width * height entries), with the ITU-R BT.601 studio-range coefficients.
     */
    public static void convertYUV420ToARGB8888(byte[] yData, byte[] uData, byte[] vData, int width, int height,
                                               int yRowStride, int uvRowStride, int uvPixelStride, int[] out) {
        int i = 0;
        for (int row = 0; row < height; row++) {
            int yRow = yRowStride * row;
            int uvRow = uvRowStride * (row >> 1);
            for (int col = 0; col < width; col++) {
                int uvOffset = uvRow + (col >> 1) * uvPixelStride;
                out[i++] = yuvToArgb(0xff & yData[yRow + col], 0xff & uData[uvOffset], 0xff & vData[uvOffset]);
            }
        }
    }

    private static int yuvToArgb(int y, int u, int v) {
        int c = Math.max(y - 16, 0) * 298;
        int d = u - 128;
        int e = v - 128;
        int r = clamp((c + 409 * e + 128) >> 8);
        int g = clamp((c - 100 * d - 208 * e + 128) >> 8);
        int b = clamp((c + 516 * d + 128) >> 8);
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }

    private static int clamp(int value) {
        return Math.min(255, Math.max(0, value));
    }
}
