/*
 * Latches playback control into a fatal state after a cleanup failure and reports that state to
 * later attempts. containCleanupFailure closes the command gate, tries a hard clear, then falls
 * back to a release, and stores the first resolution under a monitor so teardown runs at most
 * once. rejectIfLatched reads the gate flag and the stored resolution without taking the lock and
 * maps them to an attempt result.
 */
package com.valratro.music.minor.playback

import com.valratro.music.minor.usage.MinorPlaybackCommandGate

import java.util.concurrent.atomic.AtomicReference

class MinorPlaybackFatalController(
    private val commandGate: MinorPlaybackCommandGate,
    private val teardown: MinorPlayerFatalTeardown
) {
    private val monitor = Any()
    private val resolution = AtomicReference<MinorPlaybackFatalResolution?>(null)

    /**
     * Returns null while the gate is not fatal, so the caller goes ahead. A null resolution while
     * the gate is fatal means no resolution has been stored yet, and it is still reported as
     * Fatal.
     */
    fun rejectIfLatched(): MinorPlaybackAttemptResult? {
        if (commandGate.isPlaybackControlFatal()) {
            return when (val currentResolution = resolution.get()) {
                is MinorPlaybackFatalResolution.Uncontained ->
                    MinorPlaybackAttemptResult.Fatal(currentResolution.failure)

                MinorPlaybackFatalResolution.Contained ->
                    MinorPlaybackAttemptResult.PlaybackControlTerminated

                null ->
                    MinorPlaybackAttemptResult.Fatal(
                        MinorPlaybackFatalException(
                            "Minor playback fatal containment is still unresolved"
                        )
                    )
            }
        }
        return null
    }

    fun containCleanupFailure(): MinorPlaybackFatalResolution =
        synchronized(monitor) {
            resolution.get() ?: run {
                // The gate is closed before any teardown step, so it stays closed even if both
                // steps fail.
                commandGate.closePlaybackControlFatal()
                val hardClearSucceeded = try {
                    teardown.retryHardClearAndConfirmStopped()
                } catch (_: RuntimeException) {
                    // A thrown RuntimeException counts as a failed hard clear and falls through to
                    // release.
                    false
                }
                val contained = if (hardClearSucceeded) {
                    MinorPlaybackFatalResolution.Contained
                } else {
                    val release = try {
                        teardown.releaseAndConfirmTerminated()
                    } catch (_: RuntimeException) {
                        false
                    }
                    if (release) {
                        MinorPlaybackFatalResolution.Contained
                    } else {
                        MinorPlaybackFatalResolution.Uncontained(
                            MinorPlaybackFatalException(
                                "Minor playback could not be stopped or terminated after cleanup failure"
                            )
                        )
                    }
                }
                // Stored inside the monitor, so later calls return it without repeating teardown;
                // Uncontained is cached the same way.
                resolution.set(contained)
                contained
            }
        }
}
