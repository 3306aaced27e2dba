/*
 * Two helpers: one turns a camera frame into a bitmap, and the other reads an asset file as text.
 */
package braromex.maiden.Helpers

import android.content.Context
import android.graphics.Bitmap
import androidx.camera.core.ImageProxy
import org.tensorflow.lite.examples.posenet.ImageUtils
import java.io.IOException

object Utils {

    /**
     * Converts a YUV_420_888 frame to an ARGB_8888 bitmap of the same size.
     */
    fun imageProxyToBitmap(image: ImageProxy): Bitmap {
        val planes = image.planes
        // Rewinding each plane's buffer reads it from the start, even if it was read before.
        val yuv = planes.map { plane ->
            val buffer = plane.buffer
            buffer.rewind()
            ByteArray(buffer.remaining()).also { buffer.get(it) }
        }
        // One ARGB int for each pixel.
        val argb = IntArray(image.width * image.height)
        // The V plane is read with the U plane's row and pixel strides.
        ImageUtils.convertYUV420ToARGB8888(yuv[0], yuv[1], yuv[2], image.width, image.height,
            planes[0].rowStride, planes[1].rowStride, planes[1].pixelStride, argb)
        return Bitmap.createBitmap(argb, image.width, image.height, Bitmap.Config.ARGB_8888)
    }

    /**
     * The asset's text, or null when it cannot be read.
     */
    fun deliveryListJsonFromAsset(context: Context, fileName: String): String? {
        return try {
            context.assets.open(fileName).bufferedReader().use { it.readText() }
        } catch (e: IOException) {
            null
        }
    }
}
