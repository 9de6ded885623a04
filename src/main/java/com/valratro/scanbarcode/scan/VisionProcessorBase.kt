/*
 * Base for ML Kit detectors: a subclass returns a Task from detectInImage, and processImage routes
 * that task's outcome to the matching callback.
 */
package com.valratro.scanbarcode.scan

import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage

/**
 * Runs a detector on images and hands each result to [onDetectSuccess], or the error to
 * [onDetectFailed]; after [stop] no more images are taken and late results are dropped.
 */
abstract class VisionProcessorBase<T>(
    private val onDetectSuccess: ((T) -> Unit)? = null,
    private val onDetectFailed: ((Exception) -> Unit)? = null
) {
    /**
     * Volatile because stop and the task listeners can run on different threads.
     */
    @Volatile
    private var isShutdown = false

    fun processImage(image: InputImage) {
        if (isShutdown) return
        // The flag is checked again in the listeners because a task begun before stop can still
        // finish after it.
        detectInImage(image)
            .addOnSuccessListener { if (!isShutdown) onDetectSuccess?.invoke(it) }
            .addOnFailureListener { if (!isShutdown) onDetectFailed?.invoke(it) }
    }

    open fun stop() {
        isShutdown = true
    }

    protected abstract fun detectInImage(image: InputImage): Task<T>
}
