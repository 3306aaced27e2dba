/*
 * Shows the calibration as successful and counts down CAMERA_CALIBRATION_DURATION seconds on a
 * label. When the timer ends it posts OnCameraCalibrationComplete, which doAction turns into
 * opening the delivery recording screen. If the app is in the background at that point,
 * OnInitialize is posted instead, and that restarts the countdown. Recalibrating, instability or
 * closing cancel the timer first and move to another state.
 */
package braromex.maiden.States

import android.content.Intent
import android.os.CountDownTimer
import android.os.Parcelable

import braromex.maiden.Activities.CameraCalibrationActivity
import braromex.maiden.Activities.DeliveryRecordingActivity
import braromex.maiden.R
import braromex.maiden.models.CameraCalibration

class CameraRecalibrationState(cameraCalibration: CameraCalibration) : BaseState {
    /**
     * Seconds still shown on the label. It is reset to the full duration each time the timer
     * starts.
     */
    var countDown = CameraCalibrationActivity.CAMERA_CALIBRATION_DURATION
    var countDownTimer: CountDownTimer? = null
    private var camCalibration: CameraCalibration = cameraCalibration

    init {
        initialize()
    }

    private fun initialize() {
        ObjectFactory.showControls(arrayOf(ObjectFactory.cameraPreviewView, ObjectFactory.tvCountdownLabel, ObjectFactory.closeButton, ObjectFactory.calibrationStatus, ObjectFactory.recalibrateButton))
        ObjectFactory.hideControls(arrayOf(ObjectFactory.deviceCalibrationDirectiveBox, ObjectFactory.animationView))
        ObjectFactory.calibrationStatus.text = ObjectFactory.context?.getString(R.string.successfully_calibrated)

        startCountdownTimer()
    }

    private fun startCountdownTimer() {
        countDown = CameraCalibrationActivity.CAMERA_CALIBRATION_DURATION
        ObjectFactory.tvCountdownLabel.text = countDown.toString()

        // Runs for countDown seconds with one tick per second. Each tick shows the current value
        // and then lowers it by one.
        countDownTimer = object : CountDownTimer((countDown * 1000).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                ObjectFactory.tvCountdownLabel.text = countDown.toString()
                countDown--
            }

            override fun onFinish() {
                StateContext.postEvent(Event.OnCameraCalibrationComplete, null)
            }
        }.start()
    }

    override fun doAction(event: Event, args: Parcelable?): BaseState {
        return when (event) {
            Event.OnCameraCalibrationComplete -> return goToDeliveryRecordingScreen()
            Event.OnRecalibrate -> {
                cleanUp()
                return CameraCalibrationState()
            }
            Event.OnCameraUnStable -> {
                cleanUp()
                return DeviceCalibrationState()
            }
            Event.SwitchToSessionListing -> {
                cleanUp()
                onCloseCalibration()
                return IdleState()
            }
            Event.OnInitialize -> {
                // Cancelling before initialize keeps only one timer running after the restart.
                cleanUp()
                initialize()
                return this
            }
            Event.OnCleanUp -> {
                cleanUp()
                return this
            }
            else -> this
        }
    }

    private fun cleanUp() {
        countDownTimer?.cancel()
    }

    private fun onCloseCalibration() {
        (ObjectFactory.context as CameraCalibrationActivity).finish()
    }

    private fun goToDeliveryRecordingScreen(): BaseState {
        // In the background no activity is started. This state stays, and the reposted
        // OnInitialize runs the countdown again.
        if (!ObjectFactory.isBackground) {
            cleanUp()

            // The new screen is started from the calibration activity, which is then finished so
            // it leaves the back stack.
            val intent = Intent((ObjectFactory.context as CameraCalibrationActivity), DeliveryRecordingActivity::class.java)
            ObjectFactory.context?.startActivity(intent)
            (ObjectFactory.context as CameraCalibrationActivity).finish()

            return IdleState()
        } else {
            StateContext.postEvent(Event.OnInitialize, null)
        }

        return this
    }
}
