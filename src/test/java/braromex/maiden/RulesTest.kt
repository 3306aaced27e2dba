/*
 * Tests the model and helper rules that the screens rely on, without driving a screen. It covers
 * ball track formatting and trajectory, the Parcel round trip of deliveries, the index check in
 * createBundle, the camera's orbit limits, stepping and callbacks in SequenceAnimation, and the
 * conversion of camera frames to bitmaps. The deliveries are parsed from the example JSON for each
 * test instance, and track is the first delivery's ball track. Changes a test makes to track
 * therefore reach no other test.
 */
package braromex.maiden

import android.graphics.Color
import android.os.Parcel
import androidx.camera.core.ImageProxy
import braromex.maiden.Activities.DeliveryViewActivity
import braromex.maiden.CustomNodes.OrbitingCameraNode
import braromex.maiden.Helpers.Utils
import braromex.maiden.Services.SequenceAnimation
import braromex.maiden.models.DeliveryDetails
import com.viro.core.Node
import com.viro.core.Vector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.ByteBuffer
import java.util.Locale
import kotlin.math.PI

/** The rules that the jobs rest on: the ball's numbers and path, the data handed between screens, the camera. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val deliveries = DeliveryDetails.CREATOR.getDeliveryDetailsFromJSON(DELIVERIES)!!
    private val track = deliveries[0].ballTrack!!

    @Test
    fun ballNumbersAreFormattedForTheLocaleOrMarkedMissing() {
        // In the US locale, speed is given in mph, spin in degrees and swing in sf.
        // isSpinningRight is false and isSwingingRight is true for this track.
        assertEquals(listOf("75 mph", "2.5°", "2.0 sf"), listOf(track.formattedSpeed(), track.formattedSpin(), track.formattedSwing()))
        assertEquals(listOf(false, true), listOf(track.isSpinningRight(), track.isSwingingRight()))
        // Under a French locale the same speed shows in km/h, 75 mph as 120 km/h. The finally
        // block restores US so that later tests see the locale they expect.
        Locale.setDefault(Locale.FRANCE)
        try {
            assertEquals("120 km/h", track.formattedSpeed())
        } finally {
            Locale.setDefault(Locale.US)
        }
        // A swing of exactly zero shows as n/a.
        track.swing = 0.0
        assertEquals("n/a", track.formattedSwing())
        // A negative value, here −1.2, shows as Upgrade.
        track.speed = -1.2; track.spin = -1.2; track.swing = -1.2
        assertEquals("Upgrade", track.formattedSpeed())
    }

    @Test
    fun theBallBouncesOnThePitchAndRisesAfter() {
        // At the bounce time, about 34.27, the height is 0.0357. One unit earlier or later the
        // height is greater, so the bounce is the low point of the path.
        val bounce = track.getBounceTime()!!
        assertEquals(34.27f, bounce, 0.01f)
        assertEquals(0.0357f, track.getPositionAtTime(bounce)!!.y, 0.001f)
        assertTrue(track.getPositionAtTime(bounce + 1f)!!.y > 0.0357f)
        assertTrue(track.getPositionAtTime(bounce - 1f)!!.y > 0.0357f)
        // Without Y parameters there is no height curve, and so no bounce.
        track.parameterYArray = null
        assertNull(track.getBounceTime())
    }

    @Test
    fun deliveriesCrossAParcelWhole() {
        val parcel = Parcel.obtain()
        // Writing and reading use the same CREATOR. The data position must be reset to 0 before
        // reading back what was just written.
        parcel.writeTypedList(deliveries)
        parcel.setDataPosition(0)
        val copy = parcel.createTypedArrayList(DeliveryDetails.CREATOR)!!
        assertEquals(listOf("d1", "d2"), copy.map { it.id })
        assertEquals(deliveries[0].comments, copy[0].comments)
        assertEquals(listOf("file:///d1.mp4", "u1", true), listOf(copy[0].videoUrl, copy[0].batsman, copy[1].isFavorite))
        // Equal bounce times show that the track parameters survive the parcel, and fovy shows
        // that the camera calibration does too.
        assertEquals(track.getBounceTime(), copy[0].ballTrack!!.getBounceTime())
        assertEquals(36f, copy[0].cameraCalibration.fovy)
    }

    @Test
    fun theScreenIsGivenNothingWithoutADeliveryAtTheChosenIndex() {
        // Index 2 is past the two deliveries and a null list has no index 0, so both give null. A
        // null fifth argument still yields a bundle.
        assertNull(DeliveryViewActivity.createBundle(deliveries, null, 10, 2, true, USER))
        assertNull(DeliveryViewActivity.createBundle(null, null, 10, 0, true, USER))
        assertEquals(1, DeliveryViewActivity.createBundle(deliveries, null, 10, 1, null, USER)!!.getInt("SELECTED_INDEX"))
    }

    @Test
    fun theCameraOrbitsWithinItsHeightLimits() {
        val camera = OrbitingCameraNode()
        // A second amount of 2 drives the pitch to −0.9 × π/2 and −1 brings it back to 0, so the
        // pitch is held between those two. A first amount of 0.25 turns the yaw a quarter turn, to
        // −π/2.
        camera.orbit(0.25f, 2f)
        assertEquals(-0.9f * PI.toFloat() / 2, camera.rotation.x, 0.001f)
        assertEquals(-PI.toFloat() / 2, camera.rotation.y, 0.001f)
        camera.orbit(0f, -1f)
        assertEquals(0f, camera.rotation.x, 0.001f)
        camera.orbit(0.25f, 0.5f)
        // Even when animated, the reset shows both angles at zero when rotation is read straight
        // after the call.
        camera.resetToDefaultViewingPerspective(animated = true)
        assertEquals(listOf(0f, 0f), listOf(camera.rotation.x, camera.rotation.y))
    }

    @Test
    fun aNodeIsMovedThroughEveryPointThenReported() {
        val node = Node()
        var finished = 0
        val animation = SequenceAnimation()
        // The first point is applied at once and the rest follow in 100 ms steps. After one second
        // the node sits at the last point and the callback has run once.
        animation.start(node, mutableListOf(Vector(1f, 0f, 0f), Vector(2f, 0f, 0f), Vector(3f, 0f, 0f)), 100) { finished++ }
        assertEquals(1f, node.position.x)
        advance(1)
        assertEquals(3f, node.position.x)
        assertEquals(1, finished)
        // a restart mid-run reports the cut run once and leaves its moves behind; no path ends at once
        animation.start(node, mutableListOf(Vector(4f, 0f, 0f), Vector(5f, 0f, 0f)), 100) { finished += 10 }
        animation.start(node, mutableListOf(Vector(6f, 0f, 0f), Vector(7f, 0f, 0f), Vector(8f, 0f, 0f)), 100) { finished += 100 }
        advance(1)
        // 8 is the last point of the third path. 111 is the first run's 1, plus 10 reported once
        // for the cut second run, plus 100 for the third run reaching its end.
        assertEquals(listOf(8f, 111f), listOf(node.position.x, finished.toFloat()))
        // A start with no path still reports completion once the looper runs.
        animation.start(node) { finished += 1000 }
        advance(1)
        assertEquals(1111, finished)
    }

    @Test
    fun aCameraFrameBecomesItsColoursWhateverItsRowStrides() {
        // A fake plane whose buffer holds the given bytes, one byte per pixel step.
        fun plane(rowStride: Int, vararg bytes: Int) = object : ImageProxy.PlaneProxy {
            override fun getRowStride() = rowStride
            override fun getPixelStride() = 1
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(ByteArray(bytes.size) { bytes[it].toByte() })
        }
        // 4 x 2 pixels, rows padded to 6 bytes: the left half red, the right half white
        val frame = object : ImageProxy {
            override fun close() {}
            override fun getWidth() = 4
            override fun getHeight() = 2
            // The luma plane has a row stride of 6 for a width of 4, so the last two bytes of each
            // row must be skipped by stepping with the stride rather than the width.
            override fun getPlanes() = arrayOf(plane(6, 81, 81, 235, 235, 0, 0, 81, 81, 235, 235, 0, 0), plane(4, 90, 128, 0, 0), plane(4, 240, 128, 0, 0))
        }
        // Pixels from both rows are checked, so an offset error in the second row would show.
        val bitmap = Utils.imageProxyToBitmap(frame)
        assertEquals(listOf(Color.RED, Color.WHITE, Color.RED, Color.WHITE),
            listOf(bitmap.getPixel(0, 0), bitmap.getPixel(3, 0), bitmap.getPixel(1, 1), bitmap.getPixel(2, 1)))
    }
}
