/*
 * Carries a singer request's eight string fields, with file ids in place of file objects, through
 * a Parcel. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.valratro.music.bean.album

import android.os.Parcel
import android.os.Parcelable

data class SingerModelRequest(
    val avatarFileId: String,
    val description: String,
    val gender: String,
    val name: String,
    val realName: String,
    val idCard: String,
    val idCardFrontFileId: String,
    val idCardBackFileId: String
) : Parcelable {
    /**
     * Fields are read by position, so a swapped order would put one field's value, such as the
     * name, into another, such as description; each !! throws on a null string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    /**
     * The order here defines the parcel layout that the constructor relies on.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(avatarFileId)
        parcel.writeString(description)
        parcel.writeString(gender)
        parcel.writeString(name)
        parcel.writeString(realName)
        parcel.writeString(idCard)
        parcel.writeString(idCardFrontFileId)
        parcel.writeString(idCardBackFileId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SingerModelRequest> {
        override fun createFromParcel(parcel: Parcel): SingerModelRequest {
            return SingerModelRequest(parcel)
        }

        override fun newArray(size: Int): Array<SingerModelRequest?> {
            return arrayOfNulls(size)
        }
    }
}
