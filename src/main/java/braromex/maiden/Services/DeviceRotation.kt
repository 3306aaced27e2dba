/*
 * Carries the three absolute tilt angles, in degrees, that MotionSensor computes.
 */
package braromex.maiden.Services

data class DeviceRotation(
        val xAxis: Double,
        val yAxis: Double,
        val zAxis: Double
)
