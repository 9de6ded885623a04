/*
 * Round-trips a QR code: generateQRCode draws the text into a 300 by 300 bitmap, and ZXing's
 * reader decodes that bitmap's pixels back to the same text.
 */
package com.valratro.music.utils

import android.app.Application
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QRCodeGeneratorTest {

    @Test
    fun theBitmapReadsBackAsTheContent() {
        val bitmap = QRCodeGenerator.generateQRCode("https://example.com/invite?code=42", size = 300)
        assertEquals(300, bitmap.width)
        assertEquals(300, bitmap.height)

        val pixels = IntArray(300 * 300)
        // A stride of 300 equals the width, so pixels holds the rows back to back, as
        // RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, 300, 0, 0, 300, 300)
        // HybridBinarizer turns the pixel luminance into black and white before QRCodeReader looks
        // for the code.
        val read = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(300, 300, pixels))))
        assertEquals("https://example.com/invite?code=42", read.text)
    }
}
