/*
 * Walks a recording session end to end under Robolectric. openSession starts
 * CameraCalibrationActivity, and fake readings from Phone drive device calibration. A still,
 * upright phone leads to camera calibration and a five-second countdown, and the countdown opens
 * DeliveryRecordingActivity, where taps record deliveries as video files. State is shared through
 * ObjectFactory and StateContext, so setUp resets the delivery count and moves the clock before
 * each test. Whole seconds are run with advance, and waitUntil is used where the camera works on
 * its own thread.
 */
package braromex.maiden

import android.Manifest
import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.TextView
import braromex.maiden.Activities.CameraCalibrationActivity
import braromex.maiden.Activities.DeliveryRecordingActivity
import braromex.maiden.States.Event
import braromex.maiden.States.ObjectFactory
import braromex.maiden.States.StateContext
import com.airbnb.lottie.LottieAnimationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    private lateinit var phone: Phone
    private lateinit var js: JsSide

    @Before
    fun setUp() {
        // Camera and microphone permissions are granted before any screen is built, so the screens
        // can use both without asking.
        shadowOf(RuntimeEnvironment.getApplication() as Application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // The sensors are added to the sensor manager here, before any screen looks them up.
        phone = Phone()
        ShadowEnvironment.addExternalDir("storage") // the phone's shared storage, where recordings go
        js = JsSide()
        // ObjectFactory outlives a single test, so the delivery count goes back to 0 for the badge
        // checks.
        ObjectFactory.deliveryCount = 0
        advance(1) // the clock starts at 0, which the stillness count takes for "no reading yet"
    }

    /**
     * Defaults to a plain intent, as when the screen is opened without openSession.
     */
    private fun calibrationScreen(intent: Intent = Intent(RuntimeEnvironment.getApplication(), CameraCalibrationActivity::class.java)) =
        Robolectric.buildActivity(CameraCalibrationActivity::class.java, intent).setup()

    private fun text(controller: ActivityController<*>, id: Int) = controller.get().findViewById<TextView>(id).text.toString()

    /**
     * Opens a session and returns the calibration screen once calibration has succeeded, with the
     * countdown then running.
     */
    private fun calibrated(): ActivityController<CameraCalibrationActivity> {
        js.sdk.openSession()
        val screen = calibrationScreen(js.started()!!)
        // Four one-second steps with upright readings, then a fifth reading, give four seconds of
        // stillness.
        repeat(4) { phone.upright(); advance(1) }
        phone.upright()
        waitUntil { text(screen, R.id.tv_calibration_status) == "Successfully calibrated" }
        return screen
    }

    private fun recordingScreen(): ActivityController<DeliveryRecordingActivity> {
        val screen = calibrated()
        // Five seconds run the countdown to its end, when the calibration screen starts the
        // recording screen. That started intent is used to build it.
        advance(5)
        return Robolectric.buildActivity(DeliveryRecordingActivity::class.java, shadowOf(screen.get()).nextStartedActivity).setup()
    }

    @Test
    fun calibrationScreenStartsFromAnIntentWithItsViewsAndStrings() {
        val screen = calibrationScreen()
        for (id in listOf(R.id.pv_camera_view, R.id.ib_close, R.id.animationView, R.id.tv_countdown, R.id.device_calibration_directive_box,
                R.id.tv_calibration_status, R.id.bt_calibrate, R.id.tv_calibrate_direction)) {
            assertTrue(screen.get().findViewById<View>(id) != null)
        }
        assertEquals(View.VISIBLE, screen.get().findViewById<View>(R.id.device_calibration_directive_box).visibility)
        assertEquals("Recalibrate", text(screen, R.id.bt_calibrate))
        // The Lottie animation loads its composition asynchronously, so the test waits for it
        // instead of advancing a fixed time.
        waitUntil { screen.get().findViewById<LottieAnimationView>(R.id.animationView).composition != null }
    }

    @Test
    fun tiltedPhoneIsGuidedAndStillUprightPhoneReachesCameraCalibrationAfterFourSeconds() {
        val screen = calibrationScreen()
        phone.tilted()
        // Phone.read idles the looper, so the guidance text is set by the time the reading
        // returns.
        assertEquals("Hold the phone upright in portrait: it is tilted 90° (at most 5°)", text(screen, R.id.tv_calibrate_direction))
        // Four seconds of upright readings are not yet enough. The status stays hidden until the
        // fifth reading completes the stillness.
        repeat(4) { phone.upright(); advance(1) }
        assertEquals(View.GONE, screen.get().findViewById<View>(R.id.tv_calibration_status).visibility)
        phone.upright()
        assertEquals(View.VISIBLE, screen.get().findViewById<View>(R.id.tv_calibration_status).visibility)
        assertEquals(View.GONE, screen.get().findViewById<View>(R.id.device_calibration_directive_box).visibility)
        assertEquals("Keep the phone still a little longer", text(screen, R.id.tv_calibrate_direction))
    }

    @Test
    fun movingThePhoneRestartsTheFourSecondsOfStillness() {
        val screen = calibrationScreen()
        repeat(3) { phone.upright(); advance(1) }
        // A linear acceleration of 0.3 counts as movement, and together with the tilt it restarts
        // the count, so four more seconds are needed.
        phone.read(floatArrayOf(0f, 9.8f, 0f), motion = floatArrayOf(0.3f, 0f, 0f))
        phone.tilted()
        repeat(4) { phone.upright(); advance(1) }
        assertEquals(View.GONE, screen.get().findViewById<View>(R.id.tv_calibration_status).visibility)
        phone.upright()
        assertEquals(View.VISIBLE, screen.get().findViewById<View>(R.id.tv_calibration_status).visibility)
    }

    @Test
    fun calibrationCountsDownToTheRecordingScreen() {
        val screen = calibrated()
        // The countdown text is read before each one-second step, giving 5 down to 1. After the
        // fifth step the recording screen has been started and this one is finishing.
        val counts = (1..5).map { text(screen, R.id.tv_countdown).also { advance(1) } }
        assertEquals(listOf("5", "4", "3", "2", "1"), counts)
        assertEquals(DeliveryRecordingActivity::class.java.name, shadowOf(screen.get()).nextStartedActivity.component!!.className)
        assertTrue(screen.get().isFinishing)
    }

    @Test
    fun recalibrateRestartsCameraCalibrationAndTiltingGoesBackToDeviceCalibration() {
        val screen = calibrated()
        // Two seconds into the countdown, Recalibrate restarts camera calibration and the
        // countdown shows 5 again.
        advance(2)
        screen.get().findViewById<View>(R.id.bt_calibrate).performClick()
        waitUntil { text(screen, R.id.tv_countdown) == "5" }
        // Tilting then goes back to device calibration: the guidance box returns and the countdown
        // hides.
        phone.tilted()
        assertEquals(View.VISIBLE, screen.get().findViewById<View>(R.id.device_calibration_directive_box).visibility)
        assertEquals(View.GONE, screen.get().findViewById<View>(R.id.tv_countdown).visibility)
    }

    @Test
    fun inTheBackgroundTheCountdownsEndOpensNothing() {
        val screen = calibrated()
        // Six paused seconds outlast the five-second countdown, yet the paused screen starts
        // nothing and does not finish.
        screen.pause()
        advance(6)
        assertNull(shadowOf(screen.get()).nextStartedActivity)
        assertTrue(!screen.get().isFinishing)
    }

    @Test
    fun eachTapRecordsADeliveryAndTheBadgeCountsThem() {
        val screen = recordingScreen()
        screen.get().externalMediaDirs.first().listFiles()!!.forEach { it.delete() } // kept from earlier tests
        // Counts only the .mp4 files in the first external media directory.
        fun videos() = screen.get().externalMediaDirs.first().listFiles()!!.count { it.name.endsWith(".mp4") }
        for (count in listOf("1", "2", "3")) {
            // isDelivery is read before each tap, so the tapping repeats until a tap has started a
            // delivery.
            waitUntil { ObjectFactory.isDelivery.also { screen.get().findViewById<View>(R.id.pv_camera_view).performClick() } }
            assertEquals(View.VISIBLE, screen.get().findViewById<View>(R.id.processing_layer).visibility)
            if (count == "3") { // paused while recording: the recording ends after the resume
                waitUntil { videos() == 3 }
                screen.pause()
                advance(3)
                screen.resume()
            }
            // Three seconds let the recording end, after which the badge shows the count.
            advance(3)
            waitUntil { text(screen, R.id.tv_delivery_count) == count }
        }
        assertEquals(3, videos())
        // The delivery view button ends the recording screen.
        screen.get().findViewById<View>(R.id.ib_delivery_view).performClick()
        advance(0)
        assertTrue(screen.get().isFinishing)
    }

    @Test
    fun switchingBackToDeviceCalibrationEndsTheDelivery() {
        val screen = recordingScreen()
        waitUntil { ObjectFactory.isDelivery.also { screen.get().findViewById<View>(R.id.pv_camera_view).performClick() } }
        waitUntil { screen.get().externalMediaDirs.first().listFiles()!!.isNotEmpty() } // recording
        // Posting the switch event directly while recording ends the delivery: isDelivery goes
        // false and the processing layer hides.
        StateContext.postEvent(Event.SwitchToCalibrationState)
        advance(0)
        assertFalse(ObjectFactory.isDelivery)
        assertEquals(View.GONE, screen.get().findViewById<View>(R.id.processing_layer).visibility)
    }

    @Test
    fun tiltingWhileRecordingGoesBackToTheCalibrationScreen() {
        val screen = recordingScreen()
        // A tilt on the recording screen starts the calibration screen again and finishes this
        // one.
        phone.tilted()
        assertEquals(CameraCalibrationActivity::class.java.name, shadowOf(screen.get()).nextStartedActivity.component!!.className)
        assertTrue(screen.get().isFinishing)
    }

    @Test
    fun closeBackAndDismissEachCloseASessionScreen() {
        val close = calibrationScreen()
        close.get().findViewById<View>(R.id.ib_close).performClick()
        advance(0)
        assertTrue(close.get().isFinishing)
        val dismissed = calibrationScreen()
        // dismissCurrentOpenNativeView closes a calibration screen just as it closes the delivery
        // screen.
        js.sdk.dismissCurrentOpenNativeView()
        advance(0)
        assertTrue(dismissed.get().isFinishing)
        val back = recordingScreen()
        back.get().onBackPressed()
        advance(0)
        assertTrue(back.get().isFinishing)
    }
}
