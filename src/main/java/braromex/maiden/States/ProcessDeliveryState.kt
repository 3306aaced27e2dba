/*
 * Shows ObjectFactory's processing layer as soon as it is constructed, and reacts to four events.
 * A finished processing run hides the layer, counts one more delivery in ObjectFactory and returns
 * a new PreDeliveryState with the same calibration. Switching to the session listing hides the
 * layer, finishes the activity held in ObjectFactory.context and returns IdleState.
 * Re-initialising shows the layer again, cleaning up hides it, and every other event is ignored.
 */
package braromex.maiden.States

import android.app.Activity
import android.os.Parcelable
import android.view.View

import braromex.maiden.models.CameraCalibration
import braromex.maiden.models.DeliveryVideoDetails

/**
 * Waits while the recorded delivery is processed, then goes back to PreDeliveryState with the same
 * calibration; a completed delivery counts one more.
 */
class ProcessDeliveryState(cameraCalibration: CameraCalibration, deliveryVideoDetails: DeliveryVideoDetails) : BaseState {

    private val camCalibration: CameraCalibration = cameraCalibration
    var videoDetails: DeliveryVideoDetails = deliveryVideoDetails

    init {
        initialize()
    }

    private fun initialize() {
        ObjectFactory.processingLayer.visibility = View.VISIBLE
    }

    override fun doAction(event: Event, args: Parcelable?): BaseState {
        when (event) {
            Event.OnDeliveryProcessComplete -> {
                cleanUp()
                ObjectFactory.deliveryCount++
                return PreDeliveryState(camCalibration)
            }

            // ObjectFactory.context must be an Activity here, or the cast throws.
            Event.SwitchToSessionListing -> {
                cleanUp()
                (ObjectFactory.context as Activity).finish()
                return IdleState()
            }

            // Hides and then shows the layer again, and keeps the same state.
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
        ObjectFactory.processingLayer.visibility = View.GONE
    }
}
