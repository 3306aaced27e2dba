/*
 * Holds one tracked delivery as one quadratic per axis (a·t² + b·t + c), plus post-bounce
 * deviation terms and scalar speed, spin and swing values, and carries it between Android
 * components as a Parcelable. Parceling writes and reads the arrays and scalars in one fixed
 * order. The four Vector fields are not written and are rebuilt from the arrays on read. The
 * formatted methods turn the scalars into display strings. getBounceTime and getPositionAtTime
 * solve and evaluate the quadratics, and switch to a deviated path once the ball drops below
 * bounceY.
 */
package braromex.maiden.models

import android.os.Parcel
import android.os.Parcelable
import java.util.Arrays
import java.util.Locale
import java.util.Vector
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.sqrt
import kotlin.math.tan

// Height at which the ball meets the pitch
private const val bounceY = 0.0357f

/**
 * Each parameter array is read as [a, b, c] of one axis's quadratic, and the deviation array as
 * [alphaBar, bBar, cBar]. The position methods index 0..2, so non-null arrays need at least three
 * elements.
 */
data class BallTrack(var deviationArray : FloatArray?,
                     var maxFrameIdx : Double,
                     var minFrameIdx : Double,
                     var parameterXArray : FloatArray?,
                     var parameterYArray : FloatArray?,
                     var parameterZArray : FloatArray?,
                     var pitchX : Float,
                     var pitchY : Float,
                     var speed : Double,
                     var spin : Double,
                     var swing : Double,
                     var deviationVector : Vector<FloatArray?>,
                     var parameterXVector : Vector<FloatArray?>,
                     var parameterYVector : Vector<FloatArray?>,
                     var parameterZVector : Vector<FloatArray?>) : Parcelable {

    companion object CREATOR : Parcelable.Creator<BallTrack> {
        override fun createFromParcel(parcel: Parcel): BallTrack {
            return BallTrack(parcel)
        }

        override fun newArray(size: Int): Array<BallTrack?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value.
     */
    constructor(parcel: Parcel) : this(
        parcel.createFloatArray(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.createFloatArray(),
        parcel.createFloatArray(),
        parcel.createFloatArray(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        Vector(),
        Vector(),
        Vector(),
        Vector()) {
        // Vectors are not parcelled; rebuild them from the arrays
        deviationVector = deviation()
        parameterXVector = parameterX()
        parameterYVector = parameterY()
        parameterZVector = parameterZ()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloatArray(deviationArray)
        parcel.writeDouble(maxFrameIdx)
        parcel.writeDouble(minFrameIdx)
        parcel.writeFloatArray(parameterXArray)
        parcel.writeFloatArray(parameterYArray)
        parcel.writeFloatArray(parameterZArray)
        parcel.writeFloat(pitchX)
        parcel.writeFloat(pitchY)
        parcel.writeDouble(speed)
        parcel.writeDouble(spin)
        parcel.writeDouble(swing)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun formattedSpeed() : String {
        val locale = Locale.getDefault()
        // When all three scalars equal -1.2 together, every formatter returns "Upgrade", checked
        // before the zero test; a zero value on its own yields "n/a".
        if (speed == -1.2 && spin == -1.2 && swing == -1.2) return "Upgrade"
        if (speed == 0.0) return "n/a"
        // Only the exact locale strings en_US and en_GB get miles per hour: 130 km/h / 1.609344 =
        // 80.78, shown as "81 mph". Every other locale gets rounded km/h.
        if (locale.toString() == "en_US" || locale.toString() == "en_GB") {
            return String.format("%.0f", speed / 1.609344) + " mph"
        }
        return String.format("%.0f", speed) + " km/h"
    }

    fun formattedSwing() : String {
        if (speed == -1.2 && spin == -1.2 && swing == -1.2) return "Upgrade"
        if (swing == 0.0) return "n/a"
        // The sign is dropped and direction comes from isSwingingRight; swing -0.13 gives 0.13 /
        // 0.065 = "2.0 sf".
        return String.format("%.1f", (abs(swing / 0.065))) + " sf"
    }

    fun formattedSpin() : String {
        if (speed == -1.2 && spin == -1.2 && swing == -1.2) return  "Upgrade"
        if (spin == 0.0) return "n/a"
        // The sign is dropped here too, so spin -3.14 shows as "3.1°". String.format uses the
        // default locale, so the decimal separator can differ.
        return String.format("%.1f", abs(spin)) + "°"
    }

    /**
     * Zero counts as right in both direction checks, including values that format as "n/a".
     */
    fun isSwingingRight() : Boolean {
        return swing >= 0
    }

    fun isSpinningRight() : Boolean {
        return spin >= 0
    }

    /**
     * Arrays.asList receives the whole FloatArray as a single vararg element, so each returned
     * Vector has size one and holds the array itself, or null.
     */
    fun deviation(): Vector<FloatArray?> {
      return Vector(Arrays.asList(deviationArray))
    }

    fun parameterX(): Vector<FloatArray?> {
      return Vector(Arrays.asList(parameterXArray))
    }

    fun parameterY(): Vector<FloatArray?> {
      return Vector(Arrays.asList(parameterYArray))
    }

    fun parameterZ(): Vector<FloatArray?> {
      return Vector(Arrays.asList(parameterZArray))
    }

    fun getBounceTime() : Float? {
      val a = if (parameterYArray != null) parameterYArray!![0] else 0f
      val b = if (parameterYArray != null) parameterYArray!![1] else 0f
      val c = if (parameterYArray != null) parameterYArray!![2] else 0f

      // Returns null only when the leading coefficient is zero, which includes a null
      // parameterYArray. Otherwise it takes the root of a·t² + b·t + c = bounceY with minus the
      // square root, and a negative discriminant yields NaN. Example: a = -4.9, b = 0, c = 1.0357
      // gives sqrt(19.6) ≈ 4.427 and t ≈ 0.452.
      if (a == 0f) return null

      val discriminant = sqrt(b * b - (4.0 * a * (c - bounceY)))
      val t = (-b - discriminant) / (2.0 * a)
      return t.toFloat()
    }

    /**
     * Returns null unless all three parameter arrays are set; above bounceY each coordinate is
     * simply its quadratic at t.
     */
    fun getPositionAtTime(t : Float) : com.viro.core.Vector? {
      if (parameterXArray != null && parameterYArray != null && parameterZArray != null) {
        val axr = if (parameterXArray != null) parameterXArray!![0] else 0f
        val bxr = if (parameterXArray != null) parameterXArray!![1] else 0f
        val cxr = if (parameterXArray != null) parameterXArray!![2] else 0f

        val ayr = if (parameterYArray != null) parameterYArray!![0] else 0f
        val byr = if (parameterYArray != null) parameterYArray!![1] else 0f
        val cyr = if (parameterYArray != null) parameterYArray!![2] else 0f

        val azr = if (parameterZArray != null) parameterZArray!![0] else 0f
        val bzr = if (parameterZArray != null) parameterZArray!![1] else 0f
        val czr = if (parameterZArray != null) parameterZArray!![2] else 0f

        var x = (axr * t * t) + (bxr * t) + cxr
        var y = (ayr * t * t) + (byr * t) + cyr
        var z = (azr * t * t) + (bzr * t) + czr

        // A null deviationArray makes all three terms zero, so every post-bounce velocity at tB
        // becomes zero.
        val alphaBar = if (deviationArray != null) deviationArray!![0] else 0f
        val bBar = if (deviationArray != null) deviationArray!![1] else 0f
        val cBar = if (deviationArray != null) deviationArray!![2] else 0f

        // The bounce time tB is computed with the same formula as getBounceTime.
        val discriminant = sqrt(byr * byr - (4.0 * ayr * (cyr - bounceY)))
        val tB = (-byr - discriminant) / (2.0 * ayr)

        // Below pitch height: continue from the bounce point along the deviated trajectory
        if (y < bounceY) {
          // The constant term makes the new curve pass through bounceY at tB. With this slope its
          // vertical velocity there equals -bBar times the incoming 2·a·tB + b, so bBar scales and
          // reverses the rebound.
          val slopeY = -bBar * (byr + 2.0 * ayr * tB) - 2.0 * ayr * tB
          y = ((ayr * t * t) + slopeY * t + (bounceY - (ayr * tB * tB + slopeY * tB))).toFloat()
          // z becomes a straight line through the pre-bounce z at tB, with the incoming z velocity
          // scaled by cBar.
          val slopeZ = (2.0 * azr * tB + bzr) * cBar
          z = (slopeZ * t + (azr * tB * tB + bzr * tB + czr - slopeZ * tB)).toFloat()
          // x also continues as a line from its pre-bounce value at tB. The incoming x slope is
          // scaled by cBar, turned into an angle, rotated by alphaBar and converted back to a
          // slope.
          x = (tan(atan((2.0 * axr * tB + bxr) * cBar) + alphaBar) * (t - tB)
                  + (axr * tB * tB + bxr * tB + cxr)).toFloat()
        }

        // This is the scene library's vector type, not the java.util.Vector used by the fields.
        return com.viro.core.Vector(x, y, z)
      }
      return null
    }
}
