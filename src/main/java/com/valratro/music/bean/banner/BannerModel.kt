/*
 * Carries a banner's fields and derives the image path to load, choosing the prefixed thumbnail
 * path when one is set, else the logo file's path.
 */
package com.valratro.music.bean.banner

import com.valratro.music.Constants
import com.valratro.music.bean.file.FileModel

data class BannerModel(
    val color: String?,
    val creationTime: String,
    val id: String,
    val logo: String,
    val name: String,
    val logoFile: FileModel,
    val thumbnailPath: String?,
    val url: String?
){
    // Prefers the thumbnail path; falls back to the logo file's path
    val realFilePath: String get() {
        if(!thumbnailPath.isNullOrEmpty()){
            return Constants.FILE_PREFIX+thumbnailPath
        }
        // Yields an empty string when the logo file's path is null.
        return logoFile.realFilePath ?: ""
    }
}
