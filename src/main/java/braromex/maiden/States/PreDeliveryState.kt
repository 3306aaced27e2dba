/*
 * Waits, with the camera ready, for a delivery to start, and holds the calibration that recording
 * will use. Construction shows the preview and close button, shows the delivery counter only when
 * deliveries exist, and hides the processing layer. StartDelivery hands the calibration to a new
 * DeliveryState, and UpdateCalibration replaces it. Camera instability or SwitchToCalibrationState
 * sends the flow back to calibration, while the listing events finish the activity and go idle.
 */
package braromex.maiden.States

import android.app.Activity
import android.content.Intent
import android.os.Parcelable

import braromex.maiden.Activities.CameraCalibrationActivity
import braromex.maiden.Activities.DeliveryRecordingActivity
import braromex.maiden.States.ObjectFactory.cameraPreviewView
import braromex.maiden.States.ObjectFactory.closeButton
import braromex.maiden.States.ObjectFactory.context
import braromex.maiden.States.ObjectFactory.deliveryCount
import braromex.maiden.States.ObjectFactory.hideControls
import braromex.maiden.States.ObjectFactory.ibDeliveryView
import braromex.maiden.States.ObjectFactory.isBackground
import braromex.maiden.States.ObjectFactory.processingLayer
import braromex.maiden.States.ObjectFactory.showControls
import braromex.maiden.States.ObjectFactory.tvDeliveryCount
import braromex.maiden.models.CameraCalibration

open class PreDeliveryState : BaseState {

    var isPoseProcessing = false
    var isBroadcasting = false
    var camCalibration: CameraCalibration? = null

    constructor()

    /**
     * Property initialisers and the init block run before this body, so initialize() executes
     * while camCalibration is still null; it does not read it.
     */
    constructor(cameraCalibration: CameraCalibration) {
        camCalibration = cameraCalibration
    }

    init {
        initialize()
    }

    private fun initialize() {
        isPoseProcessing = false
        showControls( arrayOf(cameraPreviewView, closeButton))

        // With deliveryCount 3 the button and label show, with the label reading 3; with 0 both
        // are hidden.
        if (deliveryCount > 0) {
            showControls(arrayOf(ibDeliveryView, tvDeliveryCount))
            tvDeliveryCount.text = deliveryCount.toString()
        } else {
            hideControls(arrayOf(ibDeliveryView, tvDeliveryCount))
        }

        hideControls(arrayOf(processingLayer))
    }

    fun cleanUp() {}

    override fun doAction(event: Event, args: Parcelable?): BaseState {
        when (event) {
            Event.OnCameraUnStable -> {
                return switchToCalibrationScreen()
            }

            Event.SwitchToCalibrationState -> {
                return DeviceCalibrationState()
            }

            Event.SwitchToDeliveryListing -> {
                cleanUp()
                switchToDeliveryListing()
                return IdleState()
            }

            Event.SwitchToSessionListing -> {
                cleanUp()
                switchToSessionListing()
                return IdleState()
            }

            Event.UpdateCalibration -> {
                // Safe cast: null args or any other type clears the calibration, after which
                // StartDelivery keeps this state.
                camCalibration = args as? CameraCalibration
                return this
            }

            Event.DeliveryRecordingVideoFrame -> {
                return this
            }

            Event.StartDelivery -> {
                cleanUp()
                val deliveryProcessState = camCalibration?.let { DeliveryState(it) }
                return deliveryProcessState ?: this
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

    private fun switchToCalibrationScreen(): BaseState {
        // In the foreground the recording activity is finished before the calibration activity is
        // launched, and REORDER_TO_FRONT brings an existing calibration activity forward instead
        // of stacking a new one. In the background OnInitialize is posted, so this state re-runs
        // initialize.
        if (!isBackground) {
            cleanUp()
            (context as DeliveryRecordingActivity).finish()
            val i = Intent(context, CameraCalibrationActivity::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            context?.startActivity(i)
        } else {
            StateContext.postEvent(Event.OnInitialize, null)
            return this
        }
        return IdleState()
    }

    private fun switchToDeliveryListing() {
        (context as Activity).finish()
    }

    private fun switchToSessionListing() {
        (context as Activity).finish()
    }
}
