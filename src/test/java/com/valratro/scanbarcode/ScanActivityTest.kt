/*
 * Starts ScanActivity under Robolectric and drives BarcodeScannerProcessor with an image too small
 * for ML Kit, checking which of its two callbacks receives the answer. processor records barcodes
 * into found and errors into failed, making sure ML Kit's context exists first. settle pumps the
 * main looper so callbacks posted there run before the assertions.
 */
package com.valratro.scanbarcode

import android.app.Application
import android.graphics.Bitmap
import android.os.Looper
import com.google.mlkit.common.MlKitException
import com.google.mlkit.common.internal.MlKitInitProvider
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.valratro.scanbarcode.scan.BarcodeScannerProcessor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScanActivityTest {

    /**
     * Stay null unless the processor calls back; each test gets a new instance, so both start
     * null.
     */
    private var found: List<Barcode>? = null
    private var failed: Exception? = null

    private fun processor(): BarcodeScannerProcessor {
        // What the system does at start for ML Kit's provider declared in the manifest (once a
        // process).
        if (runCatching { MlKitContext.getInstance() }.isFailure) {
            Robolectric.setupContentProvider(MlKitInitProvider::class.java)
        }
        return BarcodeScannerProcessor({ found = it }, { failed = it })
    }

    private fun settle() = repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }

    @Test
    fun scanActivityOpensAndTheScannerRoutesItsAnswerToTheCallbacks() {
        // setup takes the activity through its start-up lifecycle; it must not finish on its own.
        val activity = Robolectric.buildActivity(ScanActivity::class.java).setup().get()
        assertTrue(!activity.isFinishing)

        // ML Kit refuses an image under 32 pixels; its answer reaches the failure callback.
        processor().processImage(InputImage.fromBitmap(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888), 0))
        // The answer arrives asynchronously; settle pumps the main looper 20 times with 10 ms
        // sleeps, about 200 ms.
        settle()
        // The cast fails the test if an exception of any other type arrived.
        assertEquals(MlKitException.INVALID_ARGUMENT, (failed as MlKitException).errorCode)
        assertNull(found)
    }

    @Test
    fun aStoppedScannerTakesNoMoreImages() {
        val scanner = processor()
        // After stop the processor calls neither callback, not even with the size error the same
        // image produces in the first test.
        scanner.stop()
        scanner.processImage(InputImage.fromBitmap(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888), 0))
        settle()
        assertNull(failed)
        assertNull(found)
    }
}
