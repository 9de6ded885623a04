/*
 * Turns a picked image Uri into a File, uploads it to the file endpoint through DownUploadManager,
 * and on success parses the JSON reply as a list of UploadFileModel and passes the first entry to
 * setCoverFile. The loading flag is set true on each progress callback and false on either
 * outcome.
 */
package com.valratro.music.modules.creator.review.music.upload_music

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.MutableState
import com.valratro.music.bean.UploadFileModel
import com.valratro.music.di.AppModule
import com.valratro.music.utils.toast
import com.zendaro.download.DownUploadManager
import com.zendaro.download.uriToFileCompat
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

suspend fun uploadCoverFile(
    context: Context,
    uri: Uri,
    loading: MutableState<Boolean>,
    coverFile: MutableState<UploadFileModel>
) {
    val file = context.uriToFileCompat(uri)
    // If the Uri yields no File, the upload is skipped, no toast is shown and loading stays as it
    // was.
    if (file != null) {
        DownUploadManager.upload(
            file = file,
            url = AppModule.BASE_URL + "file",
            onProgress = {
                Log.d("上传中", it.toString())
                setLoading(loading, true)
            },
            onFailure = { throwable ->
                toast("上传失败")
                setLoading(loading, false)
            },
            onSuccess = {
                toast("上传成功")
                setLoading(loading, false)
                val jsonString = it.string()
                val gson = Gson()
                val type = object : TypeToken<List<UploadFileModel>>() {}.type
                val data: List<UploadFileModel> = gson.fromJson(jsonString, type)
                setCoverFile(coverFile, data[0])
            }
        )
    }
}
