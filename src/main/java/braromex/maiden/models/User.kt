/*
 * Carries a user's name, nickname and _id between Android components in a Parcel. The three
 * strings are written and read back in the same order, name, nickname, _id, and any of them may be
 * null; changing the order on one side only would swap the fields.
 */
package braromex.maiden.models

import android.os.Parcel
import android.os.Parcelable

data class User(var name: String?, var nickname: String?, var _id: String?) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(nickname)
        parcel.writeString(_id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User {
            return User(parcel)
        }

        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }
}
