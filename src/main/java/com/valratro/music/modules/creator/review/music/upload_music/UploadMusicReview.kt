/*
 * Builds the request parameters for a music review from the MutableState values passed in and
 * sends them through UploadMusicViewModel. It creates a new review when no MusicReviewModel is
 * given and otherwise updates that review by its id. Both paths share one callback, which
 * navigates to the success route only when a NavController is present.
 */
package com.valratro.music.modules.creator.review.music.upload_music

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.valratro.music.bean.MusicReviewModel
import com.valratro.music.bean.UploadFileModel
import com.valratro.music.bean.album.AlbumReviewModel
import com.valratro.music.bean.classify.ClassificationModel
import com.valratro.music.bean.scene.SceneModel

suspend fun uploadMusicReview(
    musicReviewModel: MusicReviewModel?,
    vmUploadMusic: UploadMusicViewModel,
    musicName: MutableState<String>,
    musicFile: MutableState<UploadFileModel>,
    coverFile: MutableState<UploadFileModel>,
    classificationModel: MutableState<ClassificationModel>,
    sceneModel: MutableState<SceneModel>,
    albumModel: MutableState<AlbumReviewModel>,
    navController: NavController?
) {

    // Each !! throws NullPointerException for a missing music file, cover, classification, scene
    // or album before any request is made. The classification, scene and album are each sent as a
    // one-element id list.
    val params = mutableMapOf(
        "name" to getMusicName(musicName),
        "musicFileId" to getMusicFile(musicFile)!!.id,
        "coverFileId" to getCoverFile(coverFile)!!.id,
        "classifyIds" to listOf(getClassificationModel(classificationModel)!!.id),
        "sceneIds" to listOf(getSceneModel(sceneModel)!!.id),
        "albumIds" to listOf(getAlbumModel(albumModel)!!.id)
    )

    val onSuccess: () -> Unit = {
        navController?.navigate("UPLOAD_MUSIC_SUCCEED/false") // 切换到成功界面
    }

    if (musicReviewModel == null) {
        vmUploadMusic.uploadMusic(
            params,
            onSuccess
        )
    } else {
        vmUploadMusic.updateReviewMusic(
            musicReviewModel.id,
            params,
            onSuccess
        )
    }
}
