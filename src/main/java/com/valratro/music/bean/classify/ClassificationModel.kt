/*
 * Carries one classification record as an immutable data class that Android can pass through a
 * Parcel. writeToParcel writes the fields in declaration order, with extraProperties preceded by a
 * 0/1 presence flag. CREATOR reads them back in exactly that order, so the two must always be
 * changed together.
 */
package com.valratro.music.bean.classify

import android.os.Parcel
import android.os.Parcelable

data class ClassificationModel(
    val concurrencyStamp: String, val creationTime: String, val creatorId: String,
    val extraProperties: ExtraProperties?, val id: String, val isDeleted: Boolean,
    val lastModificationTime: String, val lastModifierId: String, val name: String, val orderNum: Int,
    val state: Boolean
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(concurrencyStamp)
            writeString(creationTime)
            writeString(creatorId)
            // A 0 flag marks null, and the reader then skips ExtraProperties.CREATOR entirely,
            // which keeps later fields aligned.
            if (extraProperties == null) {
                writeInt(0)
            } else {
                writeInt(1)
                extraProperties.writeToParcel(this, flags)
            }
            writeString(id)
            // Booleans are stored as ints, 1 for true and 0 for false; the reader treats any
            // nonzero value as true.
            writeInt(if (isDeleted) 1 else 0)
            writeString(lastModificationTime)
            writeString(lastModifierId)
            writeString(name)
            writeInt(orderNum)
            writeInt(if (state) 1 else 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ClassificationModel> {
            // Each readString()!! throws if that slot holds null.
            override fun createFromParcel(inParcel: Parcel) = ClassificationModel(
                inParcel.readString()!!, inParcel.readString()!!, inParcel.readString()!!,
                if (inParcel.readInt() == 0) null else ExtraProperties.CREATOR.createFromParcel(inParcel),
                inParcel.readString()!!, inParcel.readInt() != 0, inParcel.readString()!!,
                inParcel.readString()!!, inParcel.readString()!!, inParcel.readInt(), inParcel.readInt() != 0
            )

            override fun newArray(size: Int) = arrayOfNulls<ClassificationModel>(size)
        }
    }

}
