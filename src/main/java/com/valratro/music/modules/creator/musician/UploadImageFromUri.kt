/*
 * Converts an image URI into a local file and hands it to uploadFileDeal together with the card
 * type and the front and back file states.
 */
package com.valratro.music.modules.creator.musician

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.valratro.music.bean.UploadFileModel
import com.zendaro.download.uriToFileCompat
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

private suspend fun uploadImageFromUri(
    context: Context,
    uri: Uri,
    scope: CoroutineScope,
    viewModel: SubmitProfileViewModel,
    type: Ref.ObjectRef<IdCardType>,
    idCardFrontFile: MutableState<UploadFileModel>,
    idCardBackFile: MutableState<UploadFileModel>,
) {
    // When conversion returns null, no upload starts and neither file state is touched.
    val imageFile = uriToFileCompat(context, uri)
        ?: return
    uploadFileDeal(scope, viewModel, type, idCardFrontFile, idCardBackFile, imageFile)
}
