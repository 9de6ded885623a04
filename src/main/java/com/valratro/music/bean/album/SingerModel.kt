/*
 * Flattens a singer's profile, albums, uploaded files and optional auth detail into a Parcel and
 * rebuilds it. writeToParcel writes the fields in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order, so the two must change together.
 */
package com.valratro.music.bean.album

import android.os.Parcel
import android.os.Parcelable
import com.valratro.music.bean.UploadFileModel

data class SingerModel(
    val albums: List<AlbumModel>,
    val avatarFile: UploadFileModel?,
    val idCardFrontFile: UploadFileModel?,
    val idCardBackFile: UploadFileModel?,
    val avatarFileId: String,
    val birthDate: String,
    val country: String,
    val creationTime: String,
    val description: String,
    val gender: String,
    val id: String,
    val name: String,
    val realName: String,
    val idCard: String,
    val orderNum: Int,
    val authDetail: AuthDetail?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        List(parcel.readInt()) { AlbumModel.CREATOR.createFromParcel(parcel) },
        parcel.readParcelable(SingerModel::class.java.classLoader),
        parcel.readParcelable(SingerModel::class.java.classLoader),
        parcel.readParcelable(SingerModel::class.java.classLoader),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        // A leading 0 marks a missing auth detail
        if (parcel.readInt() == 0) null else AuthDetail.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(albums.size)
        albums.forEach {
            it.writeToParcel(parcel, flags)
        }

        parcel.writeParcelable(avatarFile, flags)
        parcel.writeParcelable(idCardFrontFile, flags)
        parcel.writeParcelable(idCardBackFile, flags)

        parcel.writeString(avatarFileId)
        parcel.writeString(birthDate)
        parcel.writeString(country)
        parcel.writeString(creationTime)
        parcel.writeString(description)
        parcel.writeString(gender)
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(realName)
        parcel.writeString(idCard)
        parcel.writeInt(orderNum)

        // The constructor checks the flag written here before it parses the auth detail body.
        if (authDetail == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            authDetail.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this creator through the static CREATOR field that this named companion
     * produces.
     */
    companion object CREATOR : Parcelable.Creator<SingerModel> {
        override fun createFromParcel(parcel: Parcel): SingerModel {
            return SingerModel(parcel)
        }

        override fun newArray(size: Int): Array<SingerModel?> {
            return arrayOfNulls(size)
        }
    }
}
