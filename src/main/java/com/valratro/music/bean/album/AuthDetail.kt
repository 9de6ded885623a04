/*
 * Holds an album's authorization state and parcels it field by field, with the Parcel constructor
 * reading in the order writeToParcel writes. The raw status is normalized, so isPending,
 * isApproved and isRejected accept either a numeric code or a name.
 */
package com.valratro.music.bean.album

import android.os.Parcel
import android.os.Parcelable

data class AuthDetail(
    val id: String,
    val status: String?,
    val reason: String?,
    val creationTime: String,
    val creatorId: Boolean,
    val lastModificationTime: String?,
    val lastModifierId: String?,
    val rejectReason: String?
) : Parcelable {
    /**
     * Only id and creationTime are read with !!, so those two must not be written as null; the
     * other strings may round-trip as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(status)
        parcel.writeString(reason)
        parcel.writeString(creationTime)
        // Written as 1 or 0, and read back as true for any nonzero Int.
        parcel.writeInt(if (creatorId) 1 else 0)
        parcel.writeString(lastModificationTime)
        parcel.writeString(lastModifierId)
        parcel.writeString(rejectReason)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AuthDetail> {
            override fun createFromParcel(parcel: Parcel): AuthDetail {
                return AuthDetail(parcel)
            }

            override fun newArray(size: Int): Array<AuthDetail?> {
                return arrayOfNulls(size)
            }
        }
    }

    // Status may arrive either as a numeric code or as a name
    private val normalizedStatus: String
        get() = when (status) {
            "0", "Pending" -> "Pending"
            "1", "Approved" -> "Approved"
            "2", "Rejected" -> "Rejected"
            // Any unmatched value, such as "3" or a lower-case "approved", also maps to Unknown,
            // so all three is-checks return false.
            null -> "Unknown"
            else -> "Unknown"
        }

    val isPending: Boolean
        get() = normalizedStatus == "Pending"

    val isApproved: Boolean
        get() = normalizedStatus == "Approved"

    val isRejected: Boolean
        get() = normalizedStatus == "Rejected"
}
