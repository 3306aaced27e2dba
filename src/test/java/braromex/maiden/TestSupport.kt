/*
 * Shared fixtures for the Robolectric tests: the example JSON constants, two ways to run the main
 * looper, JsSide and Phone. JsSide stands in for the app's JavaScript by registering the module
 * through MaidenSdkPackage and recording every emitted event. Phone feeds fake accelerometer
 * readings. Tests open screens through JsSide.openScreen, which calls showDelivery and builds the
 * activity from the intent the host recorded.
 */
package braromex.maiden

import android.app.Activity
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import braromex.maiden.Activities.DeliveryViewActivity
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.reactlibrary.MaidenSdkModule
import com.reactlibrary.MaidenSdkPackage
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder
import java.time.Duration

const val USER = braromex.maiden.example.EXAMPLE_USER
const val MEMBERS = braromex.maiden.example.EXAMPLE_MEMBERS
const val DELIVERIES = braromex.maiden.example.EXAMPLE_DELIVERIES

/** Runs the main looper 10 ms at a time, with time for the camera's thread, until the condition holds. */
fun waitUntil(condition: () -> Boolean) {
    // Runs at most 1500 rounds, about 15 s of looper time, and then fails.
    repeat(1500) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        if (condition()) return
        Thread.sleep(10)
    }
    throw AssertionError("condition not reached")
}

/**
 * Runs every main-looper task due within the given seconds and moves the fake clock. advance(0)
 * runs only what is already due.
 */
fun advance(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

/** The app's JavaScript side: MaidenSdk as the host registers it, and every event it is sent. */
class JsSide {
    val host: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val events = mutableListOf<Pair<String, Any?>>()
    // Resuming with the host makes it the context's current activity, from which the module can
    // start screens. The replaced emitter captures each emit call as a name and data pair.
    val reactContext = ReactApplicationContext(host).apply {
        onHostResume(host)
        setJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java,
            object : DeviceEventManagerModule.RCTDeviceEventEmitter {
                override fun emit(eventName: String, data: Any?) { events.add(eventName to data) }
            })
    }
    // single() fails the setup if the package gives anything other than one module.
    val sdk = MaidenSdkPackage().createNativeModules(reactContext).single() as MaidenSdkModule

    // Returns and consumes the next activity the host started, or null if there is none.
    fun started(): android.content.Intent? = shadowOf(host).nextStartedActivity

    fun openScreen(index: Int = 0, members: String = MEMBERS): DeliveryViewActivity {
        sdk.showDelivery(DELIVERIES, index, 10, members, USER, "test", true)
        // The events sent while opening are cleared, so tests see only what follows.
        return Robolectric.buildActivity(DeliveryViewActivity::class.java, started()).setup().get().also { events.clear() }
    }

    // The data of the most recent event with that name. It fails if there is none.
    fun payload(name: String) = events.last { it.first == name }.second as Map<*, *>

    fun map(vararg entries: Pair<String, Any>) = Arguments.createMap().apply {
        // Booleans are put as booleans and every other value as a string.
        for ((key, value) in entries) if (value is Boolean) putBoolean(key, value) else putString(key, value as String)
    }
}

/** The phone's two motion sensors; each reading goes to both. */
class Phone {
    private val manager = RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val sensors = listOf(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_LINEAR_ACCELERATION).map {
        ShadowSensor.newInstance(it).also { sensor -> shadowOf(manager).addSensor(sensor) }
    }

    fun read(gravity: FloatArray, motion: FloatArray = floatArrayOf(0f, 0f, 0f)) {
        // Motion is sent before gravity, then the looper idles so each reading is handled before
        // the call returns.
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors[1]).setValues(motion).build())
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors[0]).setValues(gravity).build())
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun upright() = read(floatArrayOf(0f, 9.8f, 0f))
    fun tilted() = read(floatArrayOf(3f, 9.3f, 0f))
}
