/*
 * Copies a picked cover or audio file into a new folder under the app's files directory and
 * returns a local UploadFileModel through onDone. Both public functions only choose a file name
 * and a way to open the source stream. The shared private step raises isLoading, copies on the IO
 * dispatcher, lowers isLoading, and then either calls onDone or shows a toast.
 */
package com.valratro.music.modules.creator.review.music.upload_music

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import androidx.compose.runtime.MutableState
import com.valratro.music.app.App
import com.valratro.music.bean.UploadFileModel
import com.valratro.music.utils.toast
import java.io.File
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Copies the picked cover into the app's own files. The model handed back has an empty id: it is a
 * local copy that UploadMusicViewModel.uploadMusic uploads on submit.
 */
suspend fun copyCoverUriToInternalStorageAsUploadFileModel(
    context: Context,
    uri: Uri,
    isLoading: MutableState<Boolean>,
    onDone: (UploadFileModel) -> Unit
) {
    val resolver = context.contentResolver
    // The display name is cut down to its last path part and rejected if it is empty, "." or "..".
    // A failed query or a rejected name falls back to "cover." plus the extension for the URI's
    // MIME type, or "jpg" when none is known.
    val name = runCatching {
        resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null }
            ?.let { File(it).name }?.takeIf { it.isNotEmpty() && it != "." && it != ".." }
    }.getOrNull() ?: ("cover." + (resolver.getType(uri)?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) } ?: "jpg"))
    copyToInternalStorage(context, name, isLoading, onDone) { resolver.openInputStream(uri) }
}

/**
 * Copies the audio file chosen on SELECT_AUDIO (a MediaStore path) into the app's own files, as a
 * local model like the cover's.
 */
suspend fun copyMusicUriToInternalStorageAsUploadFileModel(
    path: String,
    mimeType: String,
    isLoading: MutableState<Boolean>,
    onDone: (UploadFileModel) -> Unit
) {
    val source = File(path)
    // A name without an extension gets one from mimeType, or "mp3" when the type maps to none.
    val name = if (source.extension.isNotEmpty()) source.name
    else source.name + "." + (MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) ?: "mp3")
    copyToInternalStorage(App.application, name, isLoading, onDone) { source.inputStream() }
}

private suspend fun copyToInternalStorage(
    context: Context,
    name: String,
    isLoading: MutableState<Boolean>,
    onDone: (UploadFileModel) -> Unit,
    open: () -> InputStream?
) {
    isLoading.value = true
    val copy = withContext(Dispatchers.IO) {
        runCatching {
            // Each copy gets its own directory named after the current milliseconds, so two picks
            // with the same file name land in different folders.
            val dir = File(context.filesDir, "upload/${System.currentTimeMillis()}").apply { mkdirs() }
            val target = File(dir, name)
            // A null stream fails the !! check and is caught by runCatching, as any IO error is,
            // so copy ends up null.
            open()!!.use { input -> target.outputStream().use { input.copyTo(it) } }
            target
        }.getOrNull()
    }
    isLoading.value = false
    // isLoading is already false here on both paths. The model's id is empty and its path is the
    // absolute path of the copy.
    if (copy != null) onDone(UploadFileModel("", name, copy.absolutePath, null)) else toast("文件读取失败")
}
