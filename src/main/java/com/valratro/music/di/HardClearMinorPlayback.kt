/*
 * Player extension that pauses and stops playback and empties the playlist.
 */
package com.valratro.music.di

import androidx.media3.common.Player

/**
 * Stops and empties the player in a fixed order, each step tried even if an earlier one throws;
 * the first failure surfaces afterwards.
 */
internal fun Player.hardClearMinorPlayback() {
    var firstFailure: RuntimeException? = null

    // Runs every step even if an earlier one fails; only the first failure is rethrown.
    fun attempt(block: () -> Unit) {
        // Only RuntimeException is collected; an Error escapes at once and skips the remaining
        // steps.
        try {
            block()
        } catch (cause: RuntimeException) {
            if (firstFailure == null) {
                firstFailure = cause
            }
        }
    }

    attempt { playWhenReady = false }
    attempt { pause() }
    attempt { stop() }
    attempt { clearMediaItems() }

    // The rethrown exception is the earliest one; later failures are dropped.
    firstFailure?.let { throw it }
}
