/*
 * Drives the camera calibration screen: creating it shows the preview and a playing animation, and
 * doAction maps each event to the state to use next. A calibration frame is reposted as a result
 * event. That result loads the delivery list from an asset and moves on to
 * CameraRecalibrationState with the first delivery's calibration. Instability goes back to
 * DeviceCalibrationState, and leaving finishes the hosting activity.
 */
package braromex.maiden.States

import android.app.Activity
import android.os.Parcelable
import android.view.View

import braromex.maiden.Helpers.Utils
import braromex.maiden.R
import braromex.maiden.models.CameraCalibration
import braromex.maiden.models.DeliveryDetails

class CameraCalibrationState : BaseState {
    init {
        initialize()
    }

    private fun initialize() {
        ObjectFactory.showControls(arrayOf(ObjectFactory.cameraPreviewView, ObjectFactory.animationView, ObjectFactory.closeButton, ObjectFactory.calibrationStatus))
        ObjectFactory.hideControls(arrayOf(ObjectFactory.tvCountdownLabel, ObjectFactory.deviceCalibrationDirectiveBox, ObjectFactory.recalibrateButton))
        ObjectFactory.animationView.playAnimation()
        ObjectFactory.calibrationStatus.text = ObjectFactory.context?.getString(R.string.start_camera_calibration_instruction)
    }

    override fun doAction(event: Event, args: Parcelable?): BaseState {
        var state: BaseState = this
        when (event) {
            // With no detector, the calibration frame stands for the detection.
            Event.CameraCalibrationVideoFrame -> {
                // Posting instead of calling calibrateCamera here makes the result come back as a
                // separate event while this state stays current.
                StateContext.postEvent(Event.OnCoreMLResultReceived, args)
                state = this
            }
            Event.OnCameraUnStable -> {
                cleanUp()
                return DeviceCalibrationState()
            }
            Event.OnCoreMLResultReceived -> state = calibrateCamera()
            Event.SwitchToSessionListing -> {
                cleanUp()
                onCloseCalibration()
                return IdleState()
            }
            Event.OnInitialize -> {
                cleanUp()

                state = this

                // cleanUp hides the animation, then initialize shows it and restarts it along with
                // the other controls.
                initialize()
            }
            Event.OnCleanUp -> {
                cleanUp()
                state = this
            }
            else -> state = this
        }

        return state
    }

    private fun calibrateCamera(): BaseState {
        cleanUp()
        val deliveryJson = ObjectFactory.context?.let { Utils.deliveryListJsonFromAsset(it, "deliveryInfo.json") }
        val deliveryDetails = DeliveryDetails.CREATOR.getDeliveryDetailsFromJSON(deliveryJson)

        // Only the entry at index 0 is used. The cast requires that entry and its calibration to
        // be present, since a null there throws.
        return CameraRecalibrationState(deliveryDetails?.get(0)?.cameraCalibration as CameraCalibration)
    }

    private fun cleanUp() {
        ObjectFactory.animationView.cancelAnimation()
        ObjectFactory.animationView.visibility = View.GONE
    }

    private fun onCloseCalibration() {
        (ObjectFactory.context as Activity).finish()
    }
}
