/*
 * Watches the accelerometer and the linear-acceleration sensor and turns their readings into
 * camera stability events. Each reading is stored in its field. Once both kinds have arrived, the
 * latest accelerometer reading is turned into three tilt angles by getRotatedAngle, handed to the
 * listener and checked against the tilt limits. The magnitude of the linear acceleration then
 * decides whether the device is still. register must run before any reading arrives, and
 * unregister stops both sensors at once.
 */
package braromex.maiden.Services

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

import braromex.maiden.States.Event
import braromex.maiden.States.StateContext

import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt

class MotionSensor(context: Context) {
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * Latest arrays from each sensor. They stay null until that sensor reports, which keeps the
     * check below idle.
     */
    var mLinearAcceleration: FloatArray? = null
    var mAcceleration: FloatArray? = null
    var sensorLinearAccelerometer: Sensor?
    var sensorAccelerometer: Sensor?
    private var listener: Listener? = null

    companion object {
        /**
         * Largest linear-acceleration magnitude still counted as still. The tilt limits below are
         * compared with the degrees from getRotatedAngle.
         */
        const val MAX_ACCELERATION_DEVICE = 0.15
        const val MAX_TILT_ALLOWED_ALONG_X_AXIS = 100.0
        const val MAX_TILT_ALLOWED_ALONG_Z_AXIS = 5.0
    }

    init {
        sensorLinearAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION)
        sensorAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    }

    private val sensorEventListener = object : SensorEventListener {
        override fun onSensorChanged(sensorEvent: SensorEvent) {
            if (sensorEvent.sensor.type == Sensor.TYPE_LINEAR_ACCELERATION) {
                mLinearAcceleration = sensorEvent.values
            }

            if (sensorEvent.sensor.type == Sensor.TYPE_ACCELEROMETER) {
                mAcceleration = sensorEvent.values
            }

            // Copied to locals because the fields are mutable vars, which Kotlin will not
            // smart-cast to non-null.
            val accelerationValues = mAcceleration
            val linearAccelerationValues = mLinearAcceleration
            if (linearAccelerationValues != null && accelerationValues != null) {
                val rotatedAngle = getRotatedAngle(accelerationValues[0], accelerationValues[1], accelerationValues[2])
                listener?.onRotation(rotatedAngle)

                // Tilt passes when the x angle is under 100 and either the z or the y angle is
                // under 5, so the y angle is held to the z limit.
                if ((rotatedAngle.xAxis < MAX_TILT_ALLOWED_ALONG_X_AXIS && (rotatedAngle.zAxis < MAX_TILT_ALLOWED_ALONG_Z_AXIS))
                        ||
                        (rotatedAngle.xAxis < MAX_TILT_ALLOWED_ALONG_X_AXIS && (rotatedAngle.yAxis < MAX_TILT_ALLOWED_ALONG_Z_AXIS))) {
                    // For example, (0.1, 0.1, 0) gives about 0.141, which is below 0.15, so stable
                    // is posted. If the tilt passes but this value is higher, neither event is
                    // posted.
                    val acceleration = sqrt(linearAccelerationValues[0].pow(2) + linearAccelerationValues[1].pow(2) + linearAccelerationValues[2].pow(2))

                    if (acceleration < MAX_ACCELERATION_DEVICE) {
                        StateContext.postEvent(Event.OnCameraStable, null)
                    }
                } else {
                    StateContext.postEvent(Event.OnCameraUnStable, null)
                }
            }
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun register() {
        sensorManager.registerListener(sensorEventListener, sensorAccelerometer, SensorManager.SENSOR_DELAY_NORMAL, SensorManager.SENSOR_DELAY_UI)
        sensorManager.registerListener(sensorEventListener, sensorLinearAccelerometer, SensorManager.SENSOR_DELAY_NORMAL, SensorManager.SENSOR_DELAY_UI)
    }

    fun unregister() {
        sensorManager.unregisterListener(sensorEventListener)
    }

    fun getRotatedAngle(xAcceleration: Float, yAcceleration: Float, zAcceleration: Float): DeviceRotation {
        // Example: gravity along y, (0, 9.81, 0), gives 0 for all three angles. Flat, (0, 0,
        // 9.81), gives x 90 with y and z 0, which passes the tilt check. xAngle stays in radians
        // until it is converted below.
        val xAngle = Math.atan2(zAcceleration.toDouble(), yAcceleration.toDouble()).toFloat()
        var yAngle = Math.atan2(xAcceleration.toDouble(), yAcceleration.toDouble()).toFloat() * 180f / Math.PI
        var zAngle = Math.atan2(xAcceleration.toDouble(), zAcceleration.toDouble()).toFloat() * 180f / Math.PI

        val angle = xAngle * 180f / Math.PI
        return DeviceRotation(abs(angle), abs(yAngle), abs(zAngle))
    }


    interface Listener {
        fun onRotation(deviceRotation: DeviceRotation)
    }
}
