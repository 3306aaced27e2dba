/*
 * Holds one camera calibration record and passes it between Android components as a Parcelable;
 * the position, principal point and rotation arrays take their JSON keys from SerializedName.
 * writeToParcel writes the scalar and array fields in a fixed order, and the parcel constructor
 * reads them back in that same order. The seven Vector fields are never written. After reading,
 * the helper methods rebuild them by wrapping each array in a one-element Vector.
 */
package braromex.maiden.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.Vector

/**
 * Each Vector field is a separate wrapper around its array as it was when the wrapper was built,
 * so assigning a new array later does not update the matching Vector.
 */
data class CameraCalibration (
    var dimensions: IntArray?,
    var distortion: Float,
    var focal: Float,
    var fovy: Float,
    var instrinsicMatrixArray: FloatArray?,
    @SerializedName("position") var positionArray: FloatArray?,
    @SerializedName("principalPoint") var principalPointArray: FloatArray?,
    @SerializedName("rotation") var rotationEulerArray: FloatArray?,
    var rotationMatrixArray: FloatArray?,
    var score: Double,
    var translationArray: FloatArray?,
    var dimensionVector: Vector<IntArray?>,
    var instrinsicMatrixVector: Vector<FloatArray?>,
    var positionVector: Vector<FloatArray?>,
    var principalPointVector: Vector<FloatArray?>,
    var rotationEulerVector: Vector<FloatArray?>,
    var rotationMatrixVector: Vector<FloatArray?>,
    var translationVector: Vector<FloatArray?>
): Parcelable {
    /**
     * Reads must match writeToParcel's order exactly: int array, three floats, five float arrays,
     * a double, then a float array. Moving any step shifts every later value. The empty Vectors
     * are only placeholders until the body replaces them.
     */
    constructor(parcel: Parcel) : this(
        parcel.createIntArray(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.createFloatArray(),
        parcel.createFloatArray(),
        parcel.createFloatArray(),
        parcel.createFloatArray(),
        parcel.createFloatArray(),
        parcel.readDouble(),
        parcel.createFloatArray(),
        Vector(),
        Vector(),
        Vector(),
        Vector(),
        Vector(),
        Vector(),
        Vector()
        )  {
        // The vectors are not parcelled; rebuild them from the arrays
        dimensionVector = dimension()
        instrinsicMatrixVector = instrinsicMatrix()
        positionVector = position()
        principalPointVector = principalPoint()
        rotationEulerVector = rotationEuler()
        rotationMatrixVector = rotationMatrix()
        translationVector = translation()
    }

    /**
     * Always returns a Vector of size one: dimensions [1920, 1080] gives a Vector holding that
     * array, and null gives a Vector holding null, never an empty one.
     */
    fun dimension(): Vector<IntArray?> {
        val arrayList: List<IntArray?> = listOf(dimensions)
        return Vector(arrayList)
    }

    /**
     * Follows the same pattern as dimension, and so do the methods below it.
     */
    fun instrinsicMatrix(): Vector<FloatArray?> {
        val arrayList: List<FloatArray?> = listOf(instrinsicMatrixArray)
        return Vector(arrayList)
    }

    fun position(): Vector<FloatArray?> {
        val arrayList: List<FloatArray?> = listOf(positionArray)
        return Vector(arrayList)
    }

    fun principalPoint(): Vector<FloatArray?> {
        val arrayList: List<FloatArray?> = listOf(principalPointArray)
        return Vector(arrayList)
    }

    fun rotationEuler(): Vector<FloatArray?> {
        val arrayList: List<FloatArray?> = listOf(rotationEulerArray)
        return Vector(arrayList)
    }

    fun rotationMatrix(): Vector<FloatArray?> {
        val arrayList: List<FloatArray?> = listOf(rotationMatrixArray)
        return Vector(arrayList)
    }

    fun translation(): Vector<FloatArray?> {
        val arrayList: List<FloatArray?> = listOf(translationArray)
        return Vector(arrayList)
    }

    /**
     * A null array is written as a null marker, so the matching create call reads it back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeIntArray(dimensions)
        parcel.writeFloat(distortion)
        parcel.writeFloat(focal)
        parcel.writeFloat(fovy)
        parcel.writeFloatArray(instrinsicMatrixArray)
        parcel.writeFloatArray(positionArray)
        parcel.writeFloatArray(principalPointArray)
        parcel.writeFloatArray(rotationEulerArray)
        parcel.writeFloatArray(rotationMatrixArray)
        parcel.writeDouble(score)
        parcel.writeFloatArray(translationArray)
    }

    /**
     * Zero means the contents carry no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CameraCalibration> {
        override fun createFromParcel(parcel: Parcel): CameraCalibration {
            return CameraCalibration(parcel)
        }

        /**
         * Returns an array of nulls of the given size.
         */
        override fun newArray(size: Int): Array<CameraCalibration?> {
            return arrayOfNulls(size)
        }
    }


}
