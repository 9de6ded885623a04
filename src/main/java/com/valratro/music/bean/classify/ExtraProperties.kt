/*
 * Holds no data, yet it writes one int marker and reads it back, so it takes exactly one int in
 * any parcel that embeds it.
 */
package com.valratro.music.bean.classify

import android.os.Parcel
import android.os.Parcelable

class ExtraProperties() : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeInt(1)
        }
    }

    private constructor(parcel: Parcel) : this() {
        parcel.apply {
            // The value is discarded; reading it only advances the parcel position to match
            // writeToParcel.
            readInt()
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ExtraProperties> {
            override fun createFromParcel(parcel: Parcel) = ExtraProperties(parcel)

            override fun newArray(size: Int) = arrayOfNulls<ExtraProperties>(size)
        }
    }

}
