/*
 * Carries one track's review data between Android components as a Parcelable. writeToParcel writes
 * the fields in a fixed order, and createFromParcel in CREATOR reads them back in exactly that
 * order, so any change to one must be mirrored in the other. Albums and the auth detail are
 * written inline through their own writeToParcel and must be read through their CREATORs. The
 * other nested models go through writeParcelable and readParcelable. Each nullable list is
 * preceded by a presence flag and then its size.
 */
package com.valratro.music.bean

import android.os.Parcel
import android.os.Parcelable
import com.valratro.music.bean.album.AlbumReviewModel
import com.valratro.music.bean.album.AuthDetail
import com.valratro.music.bean.classify.ClassificationModel
import com.valratro.music.bean.file.FileModel
import com.valratro.music.bean.scene.SceneModel

data class MusicReviewModel(
    val albums: List<AlbumReviewModel>,
    val classifications: List<ClassificationModel>?,
    val coverFile: FileModel?,//图片资源
    val coverPath: String,
    val creationTime: String,
    val filePath: String,
    val hasLrc: Boolean,
    val id: String,
    val isFavorite: Boolean,
    val musicAuthDetail: AuthDetail,
    val musicFile: FileModel,
    val name: String,
    val playCount: Int,
    val scenes: List<SceneModel>?
) : Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The count comes first so the reader knows how many inline albums follow; they carry no
        // class header, so they can only be read back with AlbumReviewModel.CREATOR.
        parcel.writeInt(albums.size)
        for (album in albums){
            album.writeToParcel(parcel,flags)
        }
        // Flag 0 means null and 1 means present, which keeps null and empty apart: null writes
        // [0], an empty list writes [1, 0], and two items write [1, 2, item, item].
        if (classifications == null){
            parcel.writeInt(0)
        }else {
            parcel.writeInt(1)
            parcel.writeInt(classifications.size)
            for (classification in classifications){
                parcel.writeParcelable(classification,flags)
            }
        }
        // coverFile may be null here, and the matching readParcelable read keeps that null rather
        // than asserting.
        parcel.writeParcelable(coverFile,flags)
        parcel.writeString(coverPath)
        parcel.writeString(creationTime)
        parcel.writeString(filePath)
        // Booleans travel as ints, and the reader treats any non-zero value as true.
        parcel.writeInt(if (hasLrc) 1 else 0)
        parcel.writeString(id)
        parcel.writeInt(if (isFavorite) 1 else 0)
        // The auth detail is written inline with no class header, so createFromParcel must read it
        // with AuthDetail.CREATOR at the same position.
        musicAuthDetail.writeToParcel(parcel,flags)
        parcel.writeParcelable(musicFile,flags)
        parcel.writeString(name)
        parcel.writeInt(playCount)
        if (scenes == null){
            parcel.writeInt(0)
        }else {
            parcel.writeInt(1)
            parcel.writeInt(scenes.size)
            for (scene in scenes){
                parcel.writeParcelable(scene,flags)
            }
        }
    }
    companion object CREATOR : Parcelable.Creator<MusicReviewModel> {
        override fun createFromParcel(parcel: Parcel): MusicReviewModel {
            val albums = mutableListOf<AlbumReviewModel>()
            // The range `0 until parcel.readInt()` is built once, so the count is read a single
            // time before any album is read.
            for (i in 0 until parcel.readInt()){
                albums.add(AlbumReviewModel.CREATOR.createFromParcel(parcel))
            }
            val classifications = if (parcel.readInt() == 0){
                null
            }else{
                val list = mutableListOf<ClassificationModel>()
                for (i in 0 until parcel.readInt()){
                    // The non-null assertion matches the writer, which only stores elements of a
                    // non-null element list.
                    list.add(parcel.readParcelable(MusicReviewModel::class.java.classLoader)!!)
                }
                list
            }
            val coverFileModel = parcel.readParcelable<FileModel>(MusicReviewModel::class.java.classLoader)
            // These assertions hold because the writer always writes these non-null strings in
            // this same order.
            val coverPath = parcel.readString()!!
            val creationTime = parcel.readString()!!
            val filePath = parcel.readString()!!
            val hasLrc = parcel.readInt() != 0
            val id = parcel.readString()!!
            val isFavorite = parcel.readInt() != 0
            val musicAuthDetail = AuthDetail.CREATOR.createFromParcel(parcel)
            // musicFile is non-null on the writing side, so unlike the cover file it is asserted
            // here.
            val fileModel = parcel.readParcelable<FileModel>(MusicReviewModel::class.java.classLoader)!!
            val name = parcel.readString()!!
            val playCount = parcel.readInt()
            // Same flag, count and items scheme as the classifications list above.
            val list = if (parcel.readInt() == 0){
                null
            }else {
                val sceneModels = mutableListOf<SceneModel>()
                for (i in 0 until parcel.readInt()){
                    sceneModels.add(parcel.readParcelable(MusicReviewModel::class.java.classLoader)!!)
                }
                sceneModels
            }
            return MusicReviewModel(
                albums, classifications,coverFileModel,
                coverPath, creationTime, filePath, hasLrc,
                id, isFavorite, musicAuthDetail,
                fileModel, name, playCount, list
            )
        }

        override fun newArray(size: Int): Array<MusicReviewModel?> {
            return arrayOfNulls(size)
        }
    }
}
