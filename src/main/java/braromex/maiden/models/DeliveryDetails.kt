/*
 * A delivery that Gson reads from the app's JSON, with "_id" mapped to id, and that can also be
 * put in a Parcel for intent extras. writeToParcel and the Parcel constructor use the same field
 * order, with isFavorite stored as one byte and the nested ball track, calibration and comments
 * written as Parcelables.
 */
package braromex.maiden.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

/**
 * One delivery as the app sends it: videoUrl is where its video is, batsman and bowler are user ids.
 */
data class DeliveryDetails(
    @SerializedName("_id") var id: String?,
    var videoUrl: String?,
    var isFavorite: Boolean,
    var batsman: String?,
    var bowler: String?,
    var ballTrack: BallTrack?,
    var cameraCalibration: CameraCalibration,
    var comments: ArrayList<Comment>?
) : Parcelable {

    /**
     * Reads in writeToParcel's order. The !! throws if the calibration that was written was null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable<BallTrack>(BallTrack::class.java.classLoader),
        parcel.readParcelable<CameraCalibration>(CameraCalibration::class.java.classLoader)!!,
        parcel.createTypedArrayList(Comment.CREATOR))

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(videoUrl)
        parcel.writeByte(if (isFavorite) 1 else 0)
        parcel.writeString(batsman)
        parcel.writeString(bowler)
        parcel.writeParcelable(ballTrack, flags)
        parcel.writeParcelable(cameraCalibration, flags)
        // A null comment list is written as -1, which createTypedArrayList reads back as null.
        parcel.writeTypedList(comments)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeliveryDetails> {
        override fun createFromParcel(parcel: Parcel): DeliveryDetails {
            return DeliveryDetails(parcel)
        }

        override fun newArray(size: Int): Array<DeliveryDetails?> {
            return arrayOfNulls(size)
        }

        /**
         * The deliveries in a JSON array, or null for null.
         */
        fun getDeliveryDetailsFromJSON(json: String?): ArrayList<DeliveryDetails>? {
            // The TypeToken keeps the list's element type, so Gson builds DeliveryDetails items.
            return json?.let { Gson().fromJson(it, object : TypeToken<ArrayList<DeliveryDetails>>() {}.type) }
        }
    }
}
