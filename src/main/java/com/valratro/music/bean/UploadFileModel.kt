/*
 * Carries an uploaded file's id, name, path and optional thumbnail path, builds prefixed paths
 * from them, and writes and reads its four fields through a Parcel in one fixed order.
 */
package com.valratro.music.bean

import android.os.Parcel
import android.os.Parcelable
import com.valratro.music.Constants

data class UploadFileModel(
    var id: String,
    var fileName: String,
    var filePath: String,
    val thumbnailPath: String?
) : Parcelable {

    /**
     * Uses the thumbnail only when it is non-null and non-empty, so an empty thumbnail falls back
     * to filePath; FILE_PREFIX is prepended either way.
     */
    val realFilePath: String get() {
        return Constants.FILE_PREFIX +
                (if (thumbnailPath != null && thumbnailPath.isNotEmpty())
                    thumbnailPath
                else
                    filePath)

    }

    /**
     * Ignores the thumbnail and always prefixes filePath.
     */
    val highQualityFilePath: String get() {
        return Constants.FILE_PREFIX + filePath
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(id)
            writeString(fileName)
            writeString(filePath)
            writeString(thumbnailPath)
        }
    }

    companion object CREATOR : Parcelable.Creator<UploadFileModel> {
        override fun createFromParcel(parcel: Parcel): UploadFileModel {
            return UploadFileModel(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<UploadFileModel?> {
            return arrayOfNulls(size)
        }
    }
}
