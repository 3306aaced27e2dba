/*
 * A PreDeliveryState built from a delivery's camera calibration. It also keeps the delivery,
 * passes every event to the parent's doAction and exposes the parent's cleanUp through clean.
 */
package braromex.maiden.States

import android.app.Activity
import android.content.Intent
import android.os.Parcelable

import braromex.maiden.Activities.CameraCalibrationActivity
import braromex.maiden.Activities.DeliveryRecordingActivity
import braromex.maiden.models.DeliveryDetails

class DeliveryPreviewState(delivery: DeliveryDetails) : PreDeliveryState(delivery.cameraCalibration) {
    var deliveryDetails: DeliveryDetails?

    init {
        this.deliveryDetails = delivery
    }

    override fun doAction(event: Event, args: Parcelable?): BaseState {
        return super.doAction(event, args)
    }

    fun clean(){
        super.cleanUp()
    }

    private fun switchToCalibrationScreen() {
        if (!ObjectFactory.isBackground) {
            val intent = Intent(ObjectFactory.context, CameraCalibrationActivity::class.java)
            // With CLEAR_TOP, any activities above an existing calibration screen in the task are
            // cleared. In the background the switch is skipped and OnInitialize is posted instead.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            ObjectFactory.context?.startActivity(intent)

            (ObjectFactory.context as DeliveryRecordingActivity).finish()
        } else {
            StateContext.postEvent(Event.OnInitialize, null)
        }
    }

    private fun switchToSessionListing() {
        (ObjectFactory.context as Activity).finish()
    }
}
