/*
 * Uploads an already selected audio file, by its path, to the same file endpoint used for covers,
 * and splits the outcome into two handlers. Both handlers clear loading and remove the
 * "SELECT_AUDIO" key from the SavedStateHandle, so the selection is used up whether the upload
 * fails or succeeds. On success, the reply is also parsed and its first UploadFileModel goes to
 * setMusicFile.
 */
package com.valratro.music.modules.creator.review.music.upload_music

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.lifecycle.SavedStateHandle
import com.valratro.music.bean.UploadFileModel
import com.valratro.music.di.AppModule
import com.valratro.music.modules.selectAudio.AudioFile
import com.valratro.music.utils.toast
import com.zendaro.download.DownUploadManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import okhttp3.ResponseBody

suspend fun uploadMusicFile(
    audioFile: AudioFile,
    loading: MutableState<Boolean>,
    savedStateHandle: SavedStateHandle,
    musicFile: MutableState<UploadFileModel>
) {
    val file = File(audioFile.path)

    DownUploadManager.upload(
        file = file,
        url = AppModule.BASE_URL + "file",
        onProgress = {
            setLoading(loading, true)
            Log.d("上传中", it.toString())
        },
        onFailure = {
            onUploadFailed(savedStateHandle, loading, it)
        },
        onSuccess = {
            onUploadSucceeded(savedStateHandle, loading, musicFile, it)
        }
    )

}

private fun onUploadFailed(
    savedStateHandle: SavedStateHandle,
    loading: MutableState<Boolean>,
    it: Throwable
) {
    setLoading(loading, false)
    toast("上传失败")
    // remove<Any> drops the key whatever type is stored under it.
    savedStateHandle.remove<Any>("SELECT_AUDIO")
}

private fun onUploadSucceeded(
    savedStateHandle: SavedStateHandle,
    loading: MutableState<Boolean>,
    musicFile: MutableState<UploadFileModel>,
    it: ResponseBody
) {
    toast("上传成功")
    setLoading(loading, false)
    val jsonString = it.string()
    val gson = Gson()
    val type = object : TypeToken<List<UploadFileModel>>() {}.type
    val data: List<UploadFileModel> = gson.fromJson(jsonString, type)
    setMusicFile(musicFile, data[0])
    savedStateHandle.remove<Any>("SELECT_AUDIO")
}
