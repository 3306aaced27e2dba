/*
 * Holds a recorded delivery video's path, which may be null, and writes it to a Parcel as a single
 * string.
 */
package braromex.maiden.models

import android.os.Parcel
import android.os.Parcelable

/**
 * The recorded delivery's video file.
 */
data class DeliveryVideoDetails(var path: String?) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeliveryVideoDetails> {
        override fun createFromParcel(parcel: Parcel): DeliveryVideoDetails {
            return DeliveryVideoDetails(parcel)
        }

        override fun newArray(size: Int): Array<DeliveryVideoDetails?> {
            return arrayOfNulls(size)
        }
    }
}
