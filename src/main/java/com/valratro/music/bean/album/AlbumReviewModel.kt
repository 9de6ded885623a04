/*
 * Carries an album under review, with its auth detail and cover file, and flattens it into an
 * Android Parcel. The Parcel constructor reads the fields in exactly the order writeToParcel
 * writes them, so the two must change together. CREATOR rebuilds instances through that
 * constructor.
 */
package com.valratro.music.bean.album

import android.os.Parcel
import android.os.Parcelable
import com.valratro.music.bean.file.FileModel

data class AlbumReviewModel(
    val albumAuthDetail: AuthDetail,
    val coverFile: FileModel,
    val creationTime: String,
    val description: String,
    val id: String,
    val isFavorite: Boolean,
    val musicCount: Int,
    val name: String,
    val orderNum: Int,
    val releaseDate: String,
    val singerId: String,
    val singerName: String
) : Parcelable {
    /**
     * Each String read here uses !!, so a parcel holding a null string in any of these slots
     * throws a NullPointerException. The Boolean comes back from an Int, where any nonzero value
     * means true.
     */
    constructor(parcel: Parcel) : this(
        AuthDetail.CREATOR.createFromParcel(parcel),
        parcel.readParcelable<FileModel>(AlbumReviewModel::class.java.classLoader)!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The auth detail is written inline, not as a nested parcelable
        albumAuthDetail.writeToParcel(parcel, flags)
        // Unlike the auth detail, the cover file is written with its class name, so readParcelable
        // can find its creator through this class's loader.
        parcel.writeParcelable(coverFile, flags)
        parcel.writeString(creationTime)
        parcel.writeString(description)
        parcel.writeString(id)
        parcel.writeInt(if (isFavorite) 1 else 0)
        parcel.writeInt(musicCount)
        parcel.writeString(name)
        parcel.writeInt(orderNum)
        parcel.writeString(releaseDate)
        parcel.writeString(singerId)
        parcel.writeString(singerName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AlbumReviewModel> {
            override fun createFromParcel(parcel: Parcel): AlbumReviewModel {
                return AlbumReviewModel(parcel)
            }

            override fun newArray(size: Int): Array<AlbumReviewModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
