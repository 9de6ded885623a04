/*
 * Turns a finished camera capture into an ID-card upload: the URI held in imageUri is converted to
 * a file and passed to uploadFileDeal with the card type and front and back file states.
 */
package com.valratro.music.modules.creator.musician

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.valratro.music.bean.UploadFileModel
import com.zendaro.download.uriToFileCompat
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

private suspend fun handleCameraResult(
    success: Boolean,
    imageUri: MutableState<Uri?>,
    context: Context,
    scope: CoroutineScope,
    viewModel: SubmitProfileViewModel,
    type: Ref.ObjectRef<IdCardType>,
    idCardFrontFile: MutableState<UploadFileModel>,
    idCardBackFile: MutableState<UploadFileModel>,
) {
    // A cancelled or failed capture stops here, before any URI or file is read.
    if (!success) return
    val uri = imageUri.value ?: return
    val imageFile = uriToFileCompat(context, uri)
        ?: return
    uploadFileDeal(scope, viewModel, type, idCardFrontFile, idCardBackFile, imageFile)
}
