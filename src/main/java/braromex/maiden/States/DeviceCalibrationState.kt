/*
 * Waits for the camera to be held still long enough before calibration proceeds. On construction
 * and on OnInitialize it resets its timers, shows the directive box, close button and preview, and
 * hides the countdown, status, recalibrate button and animation. Each OnCameraStable adds the
 * whole seconds elapsed since the previous stable event, and any OnCameraUnStable zeroes the
 * total. Once the total reaches CameraCalibrationActivity.DEVICE_CALIBRATION_DURATION, the machine
 * moves to CameraCalibrationState.
 */
package braromex.maiden.States

import android.app.Activity
import android.os.Parcelable

import braromex.maiden.Activities.CameraCalibrationActivity
import braromex.maiden.States.ObjectFactory.animationView
import braromex.maiden.States.ObjectFactory.calibrationStatus
import braromex.maiden.States.ObjectFactory.cameraPreviewView
import braromex.maiden.States.ObjectFactory.closeButton
import braromex.maiden.States.ObjectFactory.context
import braromex.maiden.States.ObjectFactory.deviceCalibrationDirectiveBox
import braromex.maiden.States.ObjectFactory.hideControls
import braromex.maiden.States.ObjectFactory.recalibrateButton
import braromex.maiden.States.ObjectFactory.showControls
import braromex.maiden.States.ObjectFactory.tvCountdownLabel

class DeviceCalibrationState: BaseState {
    /**
     * Seconds of uninterrupted stability accumulated so far; lastStableTime is the epoch second of
     * the last stable event, with 0.0 meaning none yet.
     */
    var cameraStableDuration = 0.0
    var lastStableTime = 0.0

    init {
        initialize()
    }

    private fun initialize() {
        lastStableTime = 0.0
        cameraStableDuration = 0.0
        showControls(arrayOf(
            deviceCalibrationDirectiveBox, closeButton,
            cameraPreviewView))
        hideControls(arrayOf(
            tvCountdownLabel, calibrationStatus,
            recalibrateButton, animationView))
    }

    override fun doAction(event: Event, args: Parcelable?): BaseState {
        when (event) {
            Event.OnCameraStable -> {
                // The first stable event only records a timestamp. Integer division truncates to
                // whole seconds, so events at 100.9 s and 103.2 s add 103 - 100 = 3.
                if (lastStableTime != 0.0) {
                    cameraStableDuration += System.currentTimeMillis() / 1000 - lastStableTime
                }
                lastStableTime = (System.currentTimeMillis() / 1000).toDouble()
                if (cameraStableDuration >= CameraCalibrationActivity.DEVICE_CALIBRATION_DURATION) {
                    return CameraCalibrationState()
                } else {
                    return this
                }
            }

            Event.OnCameraUnStable -> {
                lastStableTime = 0.0
                cameraStableDuration = 0.0
                return this
            }

            Event.SwitchToSessionListing -> {
                cleanUp()
                onCloseCalibration()
                return IdleState()
            }

            Event.OnCleanUp -> {
                cleanUp()
                return this
            }

            Event.OnInitialize -> {
                cleanUp()
                initialize()
                return this
            }

            else -> {
                return this
            }
        }
    }

    private fun onCloseCalibration() {
        (context as Activity).finish()
    }

    private fun cleanUp() {}
}
