/*
 * Holds state for the creator's music upload and review screens. Every backend call is bracketed
 * by the shared isLoading flag, and reviewMusicList holds the personal review list. The submit
 * overload first resolves both file ids through uploadedFileId, then builds the request body and
 * hands it to the create or update call. Only that call's success callback makes the submit return
 * success.
 */
package com.valratro.music.modules.creator.review.music.upload_music

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valratro.music.bean.MusicReviewModel
import com.valratro.music.bean.UploadFileModel
import com.valratro.music.di.AppModule
import com.valratro.music.modules.creator.musician.UploadFileListTypeToken
import com.valratro.music.net.MusicApiService
import com.valratro.music.net.executeHttp
import com.valratro.music.utils.dealResponse
import com.valratro.music.utils.toast
import com.zendaro.download.DownUploadManager
import com.google.gson.Gson
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class UploadMusicViewModel @Inject constructor() : ViewModel() {
    @Inject
    lateinit var apiService: MusicApiService
    /**
     * Shared by all calls and set directly, not counted, so a nested call can clear it before the
     * outer call finishes.
     */
    val isLoading = MutableStateFlow(false)
    val reviewMusicList = MutableStateFlow<List<MusicReviewModel>>(listOf())

    suspend fun uploadMusic(params: Map<String, Any>, onSucceedDeal: () -> Unit) {
        isLoading.value = true
        executeHttp {
            apiService.uploadMusic(params)
        }.dealResponse(onSucceedDeal = { onSucceedDeal() })
        isLoading.value = false
    }

    /**
     * The form's submit: files copied on this device (empty id) are uploaded first, files already on
     * the server (editing) keep their id; then the song is created, or updated when id is set, with
     * the body uploadMusicReview builds. Success only when the backend accepted the song.
     */
    suspend fun uploadMusic(
        id: String?,
        name: String,
        musicFile: UploadFileModel?,
        coverFile: UploadFileModel?,
        classificationId: String,
        sceneId: String,
        albumId: String,
    ): Result<Unit> {
        isLoading.value = true
        // A file that is missing or yields no id skips the request entirely, so the result is
        // failure.
        val musicFileId = musicFile?.let { uploadedFileId(it) }
        val coverFileId = coverFile?.let { uploadedFileId(it) }
        var succeeded = false
        if (musicFileId != null && coverFileId != null) {
            val params = mapOf(
                "name" to name,
                "musicFileId" to musicFileId,
                "coverFileId" to coverFileId,
                "classifyIds" to listOf(classificationId),
                "sceneIds" to listOf(sceneId),
                "albumIds" to listOf(albumId)
            )
            // succeeded becomes true only inside the success callback given to dealResponse.
            if (id == null) uploadMusic(params) { succeeded = true }
            else updateReviewMusic(id, params) { succeeded = true }
        }
        isLoading.value = false
        return if (succeeded) Result.success(Unit) else Result.failure(IllegalStateException("上传失败"))
    }

    private suspend fun uploadedFileId(file: UploadFileModel): String? {
        // A non-empty id marks a file already on the server, which is reused without uploading.
        if (file.id.isNotEmpty()) return file.id
        var uploadedId: String? = null
        // uploadedId is read after upload returns, so if the response callback never runs, null is
        // returned after the toast.
        DownUploadManager.upload(File(file.filePath), AppModule.BASE_URL + "file", onFailure = { toast("上传失败") }) {
            // The response is parsed as a list and only its first item's id is used; an empty list
            // gives null.
            val data: List<UploadFileModel> = Gson().fromJson(it.string(), UploadFileListTypeToken().type)
            uploadedId = data.firstOrNull()?.id
        }
        return uploadedId
    }

    suspend fun updateReviewMusic(
        id: String,
        params: Map<String, Any>,
        onSucceedDeal: () -> Unit,
    ) {
        isLoading.value = true
        executeHttp {
            apiService.updateReviewMusic(id, params)
        }.dealResponse(onSucceedDeal = { onSucceedDeal() })
        isLoading.value = false
    }

    /**
     * Not suspend: the request runs in viewModelScope, and the list is replaced only on success.
     */
    fun personalReviewMusicList(status: String) {
        isLoading.value = true
        viewModelScope.launch {
            executeHttp {
                apiService.personalReviewMusicList(status)
            }.dealResponse(onSucceedDeal = { reviewMusicList.value = it })
            isLoading.value = false
        }
    }
}
