/*
 * Adapts ML Kit barcode scanning to VisionProcessorBase: detectInImage returns the scanner's Task,
 * stop releases the scanner, and both optional callbacks go straight to the base class.
 */
package com.valratro.scanbarcode.scan

import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.google.android.gms.tasks.Task

/** Barcode detector.  */
class BarcodeScannerProcessor(
    onDetectSuccess: ((List<Barcode>) -> Unit)? = null,
    onDetectFailed: ((Exception) -> Unit)? = null
) :
    VisionProcessorBase<List<Barcode>>(onDetectSuccess, onDetectFailed) {
    private val barcodeScanner: BarcodeScanner

    init {
        // FORMAT_ALL_FORMATS makes the scanner look for every barcode format ML Kit supports.
        val barcodeScannerOptions =
            BarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_ALL_FORMATS).build()
        barcodeScanner = BarcodeScanning.getClient(barcodeScannerOptions)
    }

    override fun stop() {
        super.stop()
        // The scanner client is released only after the base class has stopped.
        barcodeScanner.close()
    }

    override fun detectInImage(image: InputImage): Task<List<Barcode>> {
        return barcodeScanner.process(image)
    }

}
