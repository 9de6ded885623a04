/*
 * Uri-to-Bitmap helper: use closes the stream, and a missing stream or any thrown exception gives
 * null.
 */
package com.valratro.music.extensions

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

/**
 * Decodes the picked image behind this content URI; null when it can't be read or decoded.
 */
fun Uri.toBitmap(context: Context): Bitmap? = runCatching {
    context.contentResolver.openInputStream(this)?.use { BitmapFactory.decodeStream(it) }
}.getOrNull()
