/*
 * Describes an album with its cover file, metadata and track list, and turns it into a Parcel and
 * back. writeToParcel and createFromParcel must keep the same field order, because a Parcel stores
 * no field names. Nested UploadFileModel and MusicModel values go through writeParcelable and
 * readParcelable using this class's loader.
 */
package com.valratro.music.bean.album

import android.os.Parcel
import android.os.Parcelable
import com.valratro.music.bean.UploadFileModel
import com.valratro.music.bean.classify.MusicModel

data class AlbumModel(
    val coverFile: UploadFileModel,
    val coverPath: String?,
    val creationTime: String,
    val description: String,
    val id: String,
    var isFavorite: Boolean,
    val musics: List<MusicModel>,
    val name: String,
    val orderNum: Int,
    val releaseDate: String,
    val singerId: String,
    val singerName: String?,
    val type: String,
    val musicCount: Int?,
    val coverFileId: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeParcelable(coverFile, flags)
            writeString(coverPath)
            writeString(creationTime)
            writeString(description)
            writeString(id)
            // The Boolean is stored as 1 or 0, and any nonzero value reads back as true.
            writeInt(if (isFavorite) 1 else 0)
            // The count comes before the items so the reader knows how many MusicModel entries to
            // read; an empty list writes only 0.
            writeInt(musics.size)
            for (music in musics) {
                writeParcelable(music, flags)
            }
            writeString(name)
            writeInt(orderNum)
            writeString(releaseDate)
            writeString(singerId)
            writeString(singerName)
            writeString(type)
            // A nullable Int is written as a presence flag followed by the value: 7 becomes 1 then
            // 7, while null becomes a lone 0.
            if (musicCount != null) {
                writeInt(1)
                writeInt(musicCount)
            } else {
                writeInt(0)
            }
            writeString(coverFileId)
        }
    }

    companion object CREATOR : Parcelable.Creator<AlbumModel> {
        override fun createFromParcel(parcel: Parcel): AlbumModel {
            // This assertion and the ones below throw if the Parcel holds null where the
            // constructor needs a value.
            val coverFile: UploadFileModel = parcel.readParcelable(AlbumModel::class.java.classLoader)!!
            val coverPath: String? = parcel.readString()
            val creationTime: String = parcel.readString()!!
            val description: String = parcel.readString()!!
            val id: String = parcel.readString()!!
            val isFavorite: Boolean = parcel.readInt() != 0
            val size: Int = parcel.readInt()
            val musics: MutableList<MusicModel> = mutableListOf()
            repeat(size) {
                musics.add(parcel.readParcelable(AlbumModel::class.java.classLoader)!!)
            }
            val name: String = parcel.readString()!!
            val orderNum: Int = parcel.readInt()
            val releaseDate: String = parcel.readString()!!
            val singerId = parcel.readString()!!
            val singerName = parcel.readString()
            val type = parcel.readString()!!
            // The flag is read first, and a second Int is read for the count only when the flag is
            // nonzero.
            val musicCount: Int? = if (parcel.readInt() == 0) null
            else parcel.readInt()

            val coverFileId = parcel.readString()

            return AlbumModel(coverFile, coverPath, creationTime, description,
                id, isFavorite, musics, name, orderNum, releaseDate, singerId,
                singerName, type, musicCount, coverFileId)
        }

        override fun newArray(size: Int): Array<AlbumModel?> {
            return arrayOfNulls(size)
        }
    }
}
