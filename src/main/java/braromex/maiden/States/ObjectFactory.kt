/*
 * Process-wide singleton through which the state classes share mutable flags and the views of the
 * current screen. The lateinit view properties must be assigned before any state is constructed,
 * because state init blocks read them at once and an unassigned one throws
 * UninitializedPropertyAccessException. States read isBackground to choose between launching an
 * activity and re-initialising themselves, and they toggle isDelivery while a recording runs.
 * setUserInfo parses the user JSON and starts Datadog logging, tracing, crash reporting and RUM
 * for that user.
 */
package braromex.maiden.States

import android.content.Context
import android.view.View

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.camera.view.PreviewView

import com.airbnb.lottie.LottieAnimationView
import com.datadog.android.Datadog
import com.datadog.android.core.configuration.Configuration
import com.datadog.android.core.configuration.Credentials
import com.datadog.android.privacy.TrackingConsent
import com.datadog.android.rum.GlobalRum
import com.datadog.android.rum.RumMonitor
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson

import braromex.maiden.CustomViews.DeviceCalibrationDirectiveBox
import braromex.maiden.models.User

object ObjectFactory {
    var applicationContext: Context? = null

    lateinit var currentUser: User

    var isDelivery = false
    var isBackground = false
    var ballTracking = true

    val autoRecalibrateStatus get() =
        0.0
    val broadcastModeStatus get() =
        false
    var deliveryCount = 0

    //UI Controls
    lateinit var deviceCalibrationDirectiveBox: DeviceCalibrationDirectiveBox
    lateinit var calibrationStatus: AppCompatTextView
    lateinit var tvCountdownLabel: AppCompatTextView
    lateinit var recalibrateButton: MaterialButton
    lateinit var closeButton: AppCompatImageButton
    lateinit var animationView: LottieAnimationView
    lateinit var cameraPreviewView: PreviewView
    lateinit var processingLayer: View
    lateinit var ibDeliveryView: AppCompatImageButton
    lateinit var tvDeliveryCount: AppCompatTextView

    /**
     * Reads always return App.appContext, whatever was assigned.
     */
    var context : Context? = null
        get() = App.appContext
        set(value) {
            field = null
        }

        init {
            println("Singleton class invoked.")
        }

    fun getBallTrackingStatus(): Boolean {
        return ballTracking
    }

    fun showControls(controls: Array<View>){
        for (control in controls) {
            control.visibility = View.VISIBLE
        }
    }

    fun hideControls(controls: Array<View>){
        for (control in controls) {
            // GONE also removes the view from layout, unlike INVISIBLE.
            control.visibility = View.GONE
        }
    }

    fun setObjectFactoryContext(context: Context) {
        this.context = context
    }

    fun setUserInfo(userInfo: String, environment: String) {

        println("Setting user info here!")
        val gson = Gson()
        // Gson maps the JSON fields onto User; malformed JSON throws JsonSyntaxException before
        // currentUser is set.
        val user = gson.fromJson(userInfo, User::class.java)

        currentUser = user
        val configuration = Configuration.Builder(
            logsEnabled = true,
            tracesEnabled = true,
            crashReportsEnabled = true,
            rumEnabled = true
        ).build()
        val credentials = Credentials(
            clientToken = "<DATADOG_CLIENT_TOKEN>",
            envName = environment,
            variant = "Unsure Variant",
            rumApplicationId = "<DATADOG_RUM_APPLICATION_ID>"
        )
        // Requires context to be non-null, otherwise !! throws NullPointerException before any
        // Datadog setup. registerIfAbsent keeps an existing global RUM monitor if one is already
        // registered.
        Datadog.initialize(context!!, credentials, configuration, TrackingConsent.GRANTED)
        Datadog.setUserInfo(id = currentUser.nickname, name = currentUser.name)
        GlobalRum.registerIfAbsent(RumMonitor.Builder().build())
    }

}
