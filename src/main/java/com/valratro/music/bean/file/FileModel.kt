/*
 * Parcelable file record whose stored paths become usable paths by adding Constants.FILE_PREFIX,
 * with the thumbnail preferred over the original.
 */
package com.valratro.music.bean.file

import android.os.Parcelable
import com.valratro.music.Constants
import com.valratro.music.bean.classify.ExtraProperties
import kotlinx.parcelize.Parcelize

@Parcelize
data class FileModel(
    val concurrencyStamp: String,
    val creationTime: String,
    val creatorId: String,
    val extraProperties: ExtraProperties,
    val filePath: String?,
    val thumbnailPath: String?,
    val fileName: String,
    val fileSize: Double,
    val id: String
) :
    Parcelable {

    /**
     * 原图
     */
    val originalFilePath: String? get() {
        // A null or blank filePath gives null, never a bare prefix.
        return filePath?.takeIf { it.isNotBlank() }?.let { Constants.FILE_PREFIX + it }
    }

    /**
     * 缩略图优先(如果有的话),否则原图
     */
    val realFilePath: String? get() {
        // A blank thumbnailPath falls back to originalFilePath, so it is null only when both paths
        // are blank or null.
        return thumbnailPath?.takeIf { it.isNotBlank() }?.let { Constants.FILE_PREFIX + it }
            ?: originalFilePath
    }
}
