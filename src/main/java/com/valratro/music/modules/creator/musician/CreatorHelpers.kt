/*
 * Helpers for the musician sign-up screens: resolving a picked image Uri to a file path, uploading
 * an ID-card image, and closing the avatar bottom sheet. uploadFileDeal drives the view model's
 * loading flag from the upload callbacks. It writes the parsed upload result into the front or
 * back state, whichever type names when the response arrives.
 */
package com.valratro.music.modules.creator.musician

import android.content.Context
import android.net.Uri
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.valratro.music.bean.UploadFileModel
import com.valratro.music.di.AppModule
import com.valratro.music.utils.toast
import com.zendaro.download.DownUploadManager
import com.zendaro.download.uriToFileCompat
import com.google.gson.Gson
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A readable file for a picked or photographed image (content and FileProvider Uris alike): the
 * cache copy uriToFileCompat makes. Null when the Uri can't be read.
 */
fun Context.getUriRealPath(uri: Uri): String? = uriToFileCompat(uri)?.absolutePath

/**
 * Uploads an ID-card image and stores the first returned file on the side chosen in type, as
 * VerifyFaceNewPage's own uploadFileDeal does.
 */
fun uploadFileDeal(
    scope: CoroutineScope,
    viewModel: SubmitProfileViewModel,
    type: Ref.ObjectRef<IdCardType>,
    idCardFrontFile: MutableState<UploadFileModel>,
    idCardBackFile: MutableState<UploadFileModel>,
    file: File,
) {
    scope.launch {
        // The callbacks go in order: one sets loading before the upload, one reports failure and
        // clears loading, and the last handles the response body.
        DownUploadManager.upload(file, AppModule.BASE_URL + "file", {
            viewModel.isLoading.value = true
        }, {
            toast("上传失败")
            viewModel.isLoading.value = false
        }) {
            viewModel.isLoading.value = false
            toast("上传成功")
            // The body is parsed as a list of UploadFileModel through UploadFileListTypeToken, and
            // only its first element is kept.
            val result: List<UploadFileModel> = Gson().fromJson(it.string(), UploadFileListTypeToken().type)
            // type is read when the response arrives, so switching sides during an upload stores
            // the file on the new side.
            if (type.element == IdCardType.FRONT) idCardFrontFile.value = result[0] else idCardBackFile.value = result[0]
        }
    }
}

/**
 * Hides the avatar sheet, then drops its flag once it is really hidden.
 */
@OptIn(ExperimentalMaterial3Api::class)
fun dismissAvatarSheet(scope: CoroutineScope, sheetState: SheetState, show: MutableState<Boolean>) =
    scope.launch { sheetState.hide() }.invokeOnCompletion {
        // Checked on completion because the hide job can end with the sheet still visible, and in
        // that case the flag stays true.
        if (!sheetState.isVisible) show.value = false
    }
