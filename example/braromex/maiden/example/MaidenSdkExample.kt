/*
 * Drives MaidenSdkModule the way the app's JavaScript would, printing what JavaScript and the user
 * would see. It builds a host activity and a React context whose event emitter prints each event,
 * takes the single module from MaidenSdkPackage, sets the user and opens the delivery screen. It
 * then builds DeliveryViewActivity from the intent that the host was asked to start. After each
 * step it prints four of the screen's views. The screen can only be built after showDelivery,
 * because its intent is the host's next started activity.
 */
package braromex.maiden.example

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import braromex.maiden.Activities.DeliveryViewActivity
import braromex.maiden.R
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.reactlibrary.MaidenSdkModule
import com.reactlibrary.MaidenSdkPackage
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * User JSON in the shape that setUserInfo and showDelivery take here; its _id matches the first
 * member and the first delivery's batsman.
 */
const val EXAMPLE_USER = """{"_id":"u1","name":"Ann Smith","nickname":"ann"}"""
const val EXAMPLE_MEMBERS = """[{"user":{"_id":"u1","name":"Ann Smith"}},{"user":{"_id":"u2","name":"Bo Lee"}}]"""
/**
 * A key and value, not a whole object, so it can be spliced into each delivery below; the raw
 * string starts with a quote for that reason.
 */
private const val TRACK = """"ballTrack":{"deviationArray":[0.0,0.5,0.9],"maxFrameIdx":40,"minFrameIdx":0,
  "parameterXArray":[0.0,0.001,0.0],"parameterYArray":[-0.01,0.3,1.5],"parameterZArray":[0.0,-0.45,9.0],
  "pitchX":0.1,"pitchY":-5.0,"speed":120.0,"spin":-2.5,"swing":0.13}"""
private const val CALIBRATION = """"cameraCalibration":{"fovy":36.0,"position":[0.0,1.6,12.5],"rotation":[-0.12,0.0,0.0]}"""
/**
 * Two deliveries: d1 has a video, a batsman that resolves to a member name, and two comments; d2
 * is already a favourite and has no video, batsman or comments.
 */
const val EXAMPLE_DELIVERIES = """[
 {"_id":"d1","videoUrl":"file:///d1.mp4","isFavorite":false,"batsman":"u1",$TRACK,$CALIBRATION,
  "comments":[{"_id":"c1","username":"Bo Lee","text":"Nice line","createdAt":"2026-12-01T10:00:00.000Z"},
              {"_id":"c2","username":"Ann Smith","text":"Too short","createdAt":"2026-12-02T10:00:00.000Z"}]},
 {"_id":"d2","isFavorite":true,$TRACK,$CALIBRATION,"comments":[]}]"""

/**
 * Plays the app's JavaScript against MaidenSdk in its React Native stand-in, under Robolectric:
 * run it with `mvn -B test -Dtest=MaidenSdkExample`.
 */
@RunWith(RobolectricTestRunner::class)
class MaidenSdkExample {
    @Test
    fun run() {
        // The host app: its activity in front, and its JavaScript listening to MaidenSdk's events.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The context wraps the host activity, which the module can reach through it.
        val reactContext = ReactApplicationContext(host)
        // Resuming the host makes the context report it as its current activity.
        reactContext.onHostResume(host)
        // Every event the module sends to JavaScript is printed rather than delivered.
        reactContext.setJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java,
            object : DeviceEventManagerModule.RCTDeviceEventEmitter {
                override fun emit(eventName: String, data: Any?) = println("JS received $eventName $data")
            })
        // single() throws unless the package creates exactly one module.
        val maidenSdk = MaidenSdkPackage().createNativeModules(reactContext).single() as MaidenSdkModule
        // The constant keys are printed sorted, so the output does not depend on map order.
        println("JS got the module ${maidenSdk.name}, events ${maidenSdk.constants.keys.sorted()}")

        maidenSdk.setUserInfo(EXAMPLE_USER, "example")
        // Opens the screen at delivery index 0 with a delivery limit of 10.
        maidenSdk.showDelivery(EXAMPLE_DELIVERIES, 0, 10, EXAMPLE_MEMBERS, EXAMPLE_USER, "example", true)
        // setup() runs onCreate, which shows delivery 0 and asks JavaScript to download its video
        // with 9 deliveries left (10 - 0 - 1).
        val screen = Robolectric.buildActivity(DeliveryViewActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // Prints the index, favourite, batsman and comment count texts, joined by " | ".
        fun show() = println("Screen shows: " + listOf(R.id.tv_delivery_index, R.id.bt_favorite, R.id.bt_batsman, R.id.tv_comments_count)
            .joinToString(" | ") { screen.findViewById<TextView>(it).text })
        show()

        println("User taps the favourite mark")
        // The click runs toggleFavorite: d1 becomes a favourite on screen and favoriteButtonTapped
        // reports d1 as true.
        screen.findViewById<TextView>(R.id.bt_favorite).performClick()
        show()

        println("JS answers favoriteFailed for d1")
        // Answering that d1 failed to become a favourite makes the screen set isFavorite to the
        // opposite of true, undoing the tap.
        maidenSdk.favoriteFailed(Arguments.createMap().apply { putString("deliveryId", "d1"); putBoolean("isFavorite", true) })
        // Runs the work posted to the main looper, so the failure is applied before the screen is
        // printed.
        shadowOf(Looper.getMainLooper()).idle()
        show()
    }
}
