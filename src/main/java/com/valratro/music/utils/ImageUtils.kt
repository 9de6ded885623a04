/*
 * Rebuilds a base64 image over a solid background and encodes the result as PNG.
 */
package com.valratro.music.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.util.Base64
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import java.io.ByteArrayOutputStream

object ImageUtils {

    /**
     * Decodes a base64 image (with or without a "data:image/...;base64," prefix), lays it over
     * [bgColor] so its transparent parts take that colour, and returns it as PNG bytes. Bytes that
     * are no image are returned as decoded.
     */
    fun changeBase64Bg(img: String, bgColor: Color): ByteArray {
        // substringAfter returns the whole string when the prefix is absent, so bare base64 works
        // too; malformed base64 makes Base64.decode throw IllegalArgumentException.
        val bytes = Base64.decode(img.substringAfter("base64,"), Base64.DEFAULT)
        val source = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return bytes
        val result = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        Canvas(result).apply {
            drawColor(bgColor.toArgb())
            // drawColor fills first, and the bitmap is then drawn over it with source-over
            // blending, so a pixel with alpha 0 shows bgColor and a partly transparent pixel is
            // mixed with it.
            drawBitmap(source, 0f, 0f, null)
        }
        return ByteArrayOutputStream().use {
            result.compress(Bitmap.CompressFormat.PNG, 100, it)
            it.toByteArray()
        }
    }
}
