/*
 * Models the recording phase of a delivery as one state in the event-driven state machine.
 * Constructing it flags a delivery in ObjectFactory, shows the processing layer and starts its
 * flash, and cleanUp undoes all three. doAction maps each Event to the next BaseState and returns
 * this when the state stays put. Exits clear the delivery UI first. Leaving for the listings or
 * the calibration screen finishes the current activity and yields IdleState, while a completed
 * recording moves on to ProcessDeliveryState with the calibration.
 */
package braromex.maiden.States

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.View

import braromex.maiden.Activities.CameraCalibrationActivity
import braromex.maiden.Activities.DeliveryRecordingActivity
import braromex.maiden.Activities.startFlash
import braromex.maiden.Activities.stopFlash
import braromex.maiden.models.CameraCalibration
import braromex.maiden.models.DeliveryVideoDetails

class DeliveryState(cameraCalibration: CameraCalibration) : BaseState {

    /**
     * Assigned from the constructor parameter before the init block runs, so it is non-null at
     * construction; the null checks below only matter if it is later set to null.
     */
    var camCalibration: CameraCalibration? = cameraCalibration

    init {
        initialize()
    }

    private fun initialize() {
        ObjectFactory.isDelivery = true
        ObjectFactory.processingLayer.visibility = View.VISIBLE
        ObjectFactory.processingLayer.startFlash()
    }

    override fun doAction(event: Event, args: Parcelable?): BaseState {
        when (event) {
            Event.OnCameraUnStable -> {
                return switchToCalibrationScreen()
            }

            Event.SwitchToCalibrationState -> {
                cleanUp()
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

            Event.OnDeliveryCompletion -> {
                cleanUp()
                // args must be the DeliveryVideoDetails of the finished recording, since the hard
                // cast throws on anything else, including null. Without a calibration the state
                // stays as is.
                val deliveryProcessState = camCalibration?.let {
                    ProcessDeliveryState(
                        it, args as DeliveryVideoDetails)
                }
                return deliveryProcessState ?: this
            }

            // The recording failed: the delivery ends without a video.
            Event.OnDeliveryProcessFailed -> {
                cleanUp()
                return camCalibration?.let { PreDeliveryState(it) } ?: this
            }

            Event.OnInitialize -> {
                cleanUp()
                initialize()
                return this
            }

            Event.OnCleanUp -> {
                cleanUp()
                return this
            }

            else -> {
                return this
            }
        }
    }

    private fun cleanUp() {
        ObjectFactory.isDelivery = false
        ObjectFactory.processingLayer.visibility = View.GONE
        ObjectFactory.processingLayer.stopFlash()
    }

    private fun switchToCalibrationScreen(): BaseState {
        // In the background no activity is started; OnInitialize is posted instead, which makes
        // this state run cleanUp then initialize and so restarts the delivery UI.
        if (!ObjectFactory.isBackground) {
            cleanUp()
            val i = Intent(ObjectFactory.context, CameraCalibrationActivity::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            ObjectFactory.context?.startActivity(i)
            (ObjectFactory.context as DeliveryRecordingActivity).finish()
            return IdleState()
        } else {
            StateContext.postEvent(Event.OnInitialize, null)
        }
        return this
    }

    private fun switchToDeliveryListing() {
        (ObjectFactory.context as Activity).finish()
    }

    private fun switchToSessionListing() {
        (ObjectFactory.context as Activity).finish()
    }
}
