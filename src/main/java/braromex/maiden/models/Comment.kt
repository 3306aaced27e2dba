/*
 * A comment that can be put in a Parcel, so it can travel inside a DeliveryDetails in intent
 * extras. The Parcel constructor reads the fields in the same order that writeToParcel writes
 * them, and isDeleted is stored as one byte.
 */
package braromex.maiden.models

import android.os.Parcel
import android.os.Parcelable

data class Comment(
    var _id: String?,
    var username: String?,
    var thumbnail: String?,
    var text: String?,
    var createdAt: String?,
    @get:JvmName("getDeleted") var isDeleted: Boolean = false
) : Parcelable {

    /**
     * Any change to the field order must be made in writeToParcel too.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(username)
        parcel.writeString(thumbnail)
        parcel.writeString(text)
        parcel.writeString(createdAt)
        parcel.writeByte(if (isDeleted) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Comment> {
        override fun createFromParcel(parcel: Parcel): Comment {
            return Comment(parcel)
        }

        override fun newArray(size: Int): Array<Comment?> {
            return arrayOfNulls(size)
        }
    }
}
