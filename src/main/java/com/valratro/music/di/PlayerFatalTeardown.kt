/*
 * Implements the minor player's fatal teardown on an ExoPlayer, turning runtime exceptions into
 * false results instead of letting them propagate.
 */
package com.valratro.music.di

import androidx.media3.exoplayer.ExoPlayer
import com.valratro.music.minor.playback.MinorPlayerFatalTeardown

class PlayerFatalTeardown(
    private val player: ExoPlayer,
) : MinorPlayerFatalTeardown {
    override fun retryHardClearAndConfirmStopped(): Boolean {
        // A failed hard clear still falls through to the stopped-state check.
        try {
            player.hardClearMinorPlayback()
        } catch (_: RuntimeException) {
        }
        // Stopped means neither set to play nor playing. Any exception while reading that state
        // counts as not stopped.
        return try {
            !player.playWhenReady && !player.isPlaying
        } catch (_: RuntimeException) {
            false
        }
    }

    override fun releaseAndConfirmTerminated(): Boolean =
        try {
            player.release()
            true
        } catch (_: RuntimeException) {
            false
        }
}
