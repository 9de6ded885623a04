/*
 * Describes one track with its classifications, file references and selection flags, and resolves
 * the path strings used to load its audio and cover. Both path getters prefer an attached
 * FileModel; otherwise they build a string from the raw path, adding a "file/" segment when the
 * raw path parses as a UUID. The private Parcel constructor must read fields in the same order
 * writeToParcel writes them, and nested or optional values are preceded by int flags. isFavorite
 * and isSelected are var, so they change in place without copy().
 */
package com.valratro.music.bean.classify

import android.os.Parcel
import android.os.Parcelable
import com.valratro.music.Constants
import com.valratro.music.bean.file.FileModel
import com.valratro.music.utils.toast
import java.util.UUID
import kotlinx.parcelize.parcelableCreator

data class MusicModel(
    val classifications: List<ClassificationModel>?,
    val coverPath: String?,
    val filePath: String?,
    val id: String,
    val name: String,
    val playCount: Int,
    val musicFile: FileModel?,
    val coverFile: FileModel?,
    var isFavorite: Boolean,
    val creationTime: String?,
    var isSelected: Boolean,
) : Parcelable {

    // 获取可播放音乐文件路径
    // 优先返回 musicFile?.originalFilePath
    // 否则 filePath 为 UUID 时返回 FILE_PREFIX + "file/" + filePath，不是时返回 FILE_PREFIX + filePath
    // 如果 filePath 为空，则返回 ""
    val playableMusicFilePath: String get() {
        val opt = musicFile?.originalFilePath
        if (opt != null) {
            return opt
        }
        // Trimming first means a path of only spaces counts as blank and yields "" rather than a
        // bare prefix.
        val filePathSafe = filePath?.trim().orEmpty()
        if (filePathSafe.isBlank()) {
            return ""
        }
        // UUID.fromString throws on non-UUID text and runCatching turns that into a failure, so
        // "a.mp3" yields FILE_PREFIX + "a.mp3".
        val uuid = runCatching { UUID.fromString(filePathSafe) }
        return if (uuid.isSuccess) {
            "${Constants.FILE_PREFIX}file/${filePathSafe}"
        } else {
            "${Constants.FILE_PREFIX}${filePathSafe}"
        }
    }

    // 获取可播放音乐文件路径
    // 如果 playableMusicFilePath 为空，则提示播放源错误
    val dealNullableMusicFilePath: String get() {
        val path = playableMusicFilePath
        if (path.isBlank()) {
            // The toast fires on every read of this property while the path is blank; the caller
            // still receives the blank string.
            toast("播放源错误")
        }
        return path
    }

    // 获取可播放封面文件路径非空版本
    // 优先返回 coverFile?.realFilePath
    // 否则 coverPath 为 UUID 时返回 FILE_PREFIX + "file/" + coverPath + "/true"，不是时返回 FILE_PREFIX + coverPath
    // 如果 coverPath 为空，则返回 ""
    val dealNullableCoverFilePath: String get() {
        val opt = coverFile?.realFilePath
        if (opt != null) {
            return opt
        }
        val coverPathSafe = coverPath?.trim().orEmpty()
        if (coverPathSafe.isBlank()) {
            return ""
        }
        val uuid = runCatching { UUID.fromString(coverPathSafe) }
        // Unlike the music path, the UUID form here ends with an extra "/true" segment.
        return if (uuid.isSuccess) {
            "${Constants.FILE_PREFIX}file/${coverPathSafe}/true"
        } else {
            "${Constants.FILE_PREFIX}${coverPathSafe}"
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            // Layout is a presence flag, then the count, then each ClassificationModel in its own
            // field order.
            if (classifications == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(classifications.size)
                classifications.forEach { classification ->
                    classification.writeToParcel(this, flags)
                }
            }

            writeString(coverPath)
            writeString(filePath)
            writeString(id)
            writeString(name)
            writeInt(playCount)

            if (musicFile == null) {
                writeInt(0)
            } else {
                writeInt(1)
                musicFile.writeToParcel(this, flags)
            }
            if (coverFile == null) {
                writeInt(0)
            } else {
                writeInt(1)
                coverFile.writeToParcel(this, flags)
            }

            writeInt(if (isFavorite) 1 else 0)
            writeString(creationTime)
            writeInt(if (isSelected) 1 else 0)
        }
    }

    private constructor(parcel: Parcel) : this(

        if (parcel.readInt() == 0) {
            null
        } else {
            // List(n) runs the lambda n times in index order, and each call consumes one
            // ClassificationModel from the parcel.
            List(parcel.readInt()) {
                ClassificationModel.CREATOR.createFromParcel(parcel)
            }
        },
        parcel.readString(), parcel.readString(), parcel.readString()!!, parcel.readString()!!,
        parcel.readInt(), if (parcel.readInt() == 0) null else parcelableCreator<FileModel>().createFromParcel(parcel),
        if (parcel.readInt() == 0) null else parcelableCreator<FileModel>().createFromParcel(parcel),
        parcel.readInt() != 0, parcel.readString(), parcel.readInt() != 0
    )

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MusicModel> {
            override fun createFromParcel(parcel: Parcel) = MusicModel(parcel)

            override fun newArray(size: Int) = arrayOfNulls<MusicModel>(size)
        }
    }

}
