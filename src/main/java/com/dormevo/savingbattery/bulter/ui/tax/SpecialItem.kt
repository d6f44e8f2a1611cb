/*
 * Holds one deduction row's name, account amount and checked flag, and writes them to a Parcel so
 * lists of items can travel in Intent extras.
 */
package com.dormevo.savingbattery.bulter.ui.tax

import android.os.Parcel
import android.os.Parcelable

data class SpecialItem (
    var name: String,
    var account: Int,
    var isCheck: Boolean
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeInt(account)
        dest.writeInt(if (isCheck) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<SpecialItem> {
        /**
         * Reads the fields in the order writeToParcel wrote them; isCheck comes back from a 1 or 0
         * int.
         */
        override fun createFromParcel(parcel: Parcel) =
            SpecialItem(parcel.readString()!!, parcel.readInt(), parcel.readInt() != 0)

        override fun newArray(size: Int): Array<SpecialItem?> = arrayOfNulls(size)
    }
}
