/*
 * Turns a picked image URI into a file, uploads it to the file endpoint through DownUploadManager,
 * and stores the first returned UploadFileModel in the caller's avatar state.
 */
package com.valratro.music.modules.creator.musician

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
import okhttp3.ResponseBody

suspend fun uploadPickedAvatar(
    context: Context,
    uri: Uri,
    avatar: MutableState<UploadFileModel?>,
) {
    // A null file ends the call quietly, leaving avatar untouched.
    val file = uriToFileCompat(context, uri) ?: return

    val url = AppModule.BASE_URL + "file"

    val onProgress: (Int) -> Unit = {
        Log.d("上传中", it.toString())
    }
    val onError: (Throwable) -> Unit = {
        "上传失败".toast()
    }
    val onSuccess: (ResponseBody) -> Unit = { body ->
        "上传成功".toast()
        val json = body.string()
        val data: List<UploadFileModel> = Gson().fromJson(
            json, LauncherUploadFileListType().type
        )
        avatar.value = data[0]
    }

    DownUploadManager.upload(file, url, onProgress, onError, onSuccess)
}
