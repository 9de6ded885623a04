package com.zendaro.download

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

/**
 * Copies what [uri] points at (a content or file URI) into a file of the cache folder under its
 * display name, for upload; null when it can't be read.
 */
fun Context.uriToFileCompat(uri: Uri): File? = runCatching {
    val name = contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
        ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
        ?: uri.lastPathSegment
        ?: "upload_${System.currentTimeMillis()}"
    val dir = File(cacheDir, "upload").apply { mkdirs() }
    val file = File(dir, File(name).name)
    contentResolver.openInputStream(uri)!!.use { input ->
        file.outputStream().use { input.copyTo(it) }
    }
    file
}.onFailure { it.printStackTrace() }.getOrNull()
