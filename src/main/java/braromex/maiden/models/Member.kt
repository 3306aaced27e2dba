/*
 * Lets a member, which wraps one User, travel between Android components in a Parcel, and reads a
 * JSON array of members with Gson. writeToParcel writes the user as one parcelable, and the Parcel
 * constructor reads that same value back with User's class loader.
 */
package braromex.maiden.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

data class Member(var user: User?) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readParcelable<User>(User::class.java.classLoader))

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(user, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Member> {
        override fun createFromParcel(parcel: Parcel): Member {
            return Member(parcel)
        }

        override fun newArray(size: Int): Array<Member?> {
            return arrayOfNulls(size)
        }

        /**
         * The members in a JSON array, or null for null.
         */
        fun getMemberDetailsFromJSON(json: String?): ArrayList<Member>? {
            // The anonymous TypeToken subclass keeps the ArrayList<Member> element type at run
            // time, so Gson builds Member objects rather than plain maps.
            return json?.let { Gson().fromJson(it, object : TypeToken<ArrayList<Member>>() {}.type) }
        }
    }
}
