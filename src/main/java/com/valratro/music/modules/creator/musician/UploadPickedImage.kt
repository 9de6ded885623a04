/*
 * Uploads an image picked by URI: it is copied to a file, then uploadFileDeal receives the card
 * type and front and back file states.
 */
package com.valratro.music.modules.creator.musician

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.valratro.music.bean.UploadFileModel
import com.zendaro.download.uriToFileCompat
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

private suspend fun uploadPickedImage(
    context: Context,
    uri: Uri,
    scope: CoroutineScope,
    viewModel: SubmitProfileViewModel,
    type: Ref.ObjectRef<IdCardType>,
    idCardFrontFile: MutableState<UploadFileModel>,
    idCardBackFile: MutableState<UploadFileModel>,
) {
    // A null result from conversion ends the call quietly, so nothing is uploaded.
    val imageFile = uriToFileCompat(context, uri)
        ?: return
    uploadFileDeal(scope, viewModel, type, idCardFrontFile, idCardBackFile, imageFile)
}
