/*
 * Describe: a scene with its music list and cover image, made Parcelable by hand. The secondary
 * constructor reads the fields in exactly the order writeToParcel writes them, and each nullable
 * field is preceded by an int flag.
 */
package com.valratro.music.bean.scene

import android.os.Parcel
import android.os.Parcelable

import com.valratro.music.bean.classify.MusicModel
import com.valratro.music.bean.file.FileModel
import kotlinx.parcelize.parcelableCreator

/**
 * Describe: 场景
 */
data class SceneModel(
  val id: String,
  val musics: List<MusicModel>?,
  val name: String,
  val orderNum: Int,
  val coverPath: String,
  val coverFile: FileModel?
) : Parcelable {
  constructor(parcel: Parcel) : this(
    parcel.readString()!!,
    if (parcel.readInt() == 0) null else ArrayList<MusicModel>().apply {
      repeat(parcel.readInt()) {
        add(MusicModel.CREATOR.createFromParcel(parcel))
      }
    },
    parcel.readString()!!,
    parcel.readInt(),
    parcel.readString()!!,
    if (parcel.readInt() == 0) null else parcelableCreator<FileModel>().createFromParcel(parcel)
  ) {
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(id)
    // Writes 1, then the size, then each item; a null list writes only 0.
    musics?.let {
      dest.writeInt(1)
      dest.writeInt(musics.size)
      musics.forEach {
        it.writeToParcel(dest, flags)
      }
    } ?: dest.writeInt(0)
    dest.writeString(name)
    dest.writeInt(orderNum)
    dest.writeString(coverPath)
    // Uses the same flag scheme as musics, and the reader restores it through parcelableCreator.
    coverFile?.let {
      dest.writeInt(1)
      coverFile.writeToParcel(dest, flags)
    } ?: dest.writeInt(0)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<SceneModel> {
    override fun createFromParcel(parcel: Parcel): SceneModel {
      return SceneModel(parcel)
    }

    override fun newArray(size: Int): Array<SceneModel?> {
      return arrayOfNulls(size)
    }
  }
}
