/*
 * Each helper only reads or writes .value of a MutableState owned by the caller. A write here
 * recomposes whatever reads that state, and nothing is checked or changed along the way.
 */
package com.valratro.music.modules.creator.review.music.upload_music

import androidx.compose.runtime.MutableState
import com.valratro.music.bean.UploadFileModel
import com.valratro.music.bean.album.AlbumReviewModel
import com.valratro.music.bean.classify.ClassificationModel
import com.valratro.music.bean.scene.SceneModel

// Reads and writes of the upload form's state holders, used by uploadCoverFile, uploadMusicFile
// and uploadMusicReview.

fun setLoading(loading: MutableState<Boolean>, value: Boolean) {
    loading.value = value
}

fun setCoverFile(coverFile: MutableState<UploadFileModel>, file: UploadFileModel) {
    coverFile.value = file
}

fun setMusicFile(musicFile: MutableState<UploadFileModel>, file: UploadFileModel) {
    musicFile.value = file
}

fun getMusicName(musicName: MutableState<String>): String = musicName.value

/**
 * These getters return the held value unchanged. Their nullable return type only lets callers
 * write null checks against it.
 */
fun getMusicFile(musicFile: MutableState<UploadFileModel>): UploadFileModel? = musicFile.value

fun getCoverFile(coverFile: MutableState<UploadFileModel>): UploadFileModel? = coverFile.value

fun getClassificationModel(model: MutableState<ClassificationModel>): ClassificationModel? = model.value

fun getSceneModel(model: MutableState<SceneModel>): SceneModel? = model.value

fun getAlbumModel(model: MutableState<AlbumReviewModel>): AlbumReviewModel? = model.value
