/*
 * Maps a FileModel onto an UploadFileModel, copying the id, name and thumbnail path and turning a
 * null file path into an empty string.
 */
@file:JvmName("AlbumReviewModelKt")

package com.valratro.music.bean.album

import com.valratro.music.bean.UploadFileModel
import com.valratro.music.bean.file.FileModel

val FileModel.toUploadFileModel: UploadFileModel
    get() = UploadFileModel(
        id = id,
        fileName = fileName,
        filePath = filePath ?: "",
        thumbnailPath = thumbnailPath
    )
