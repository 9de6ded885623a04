/*
 * Carries out pause and clear-queue requests on the player's application looper. Calls made on
 * that looper run at once; calls from other threads are posted to a handler bound to it. Runtime
 * exceptions thrown by the player call are swallowed.
 */
package com.valratro.music.minor.playback

import android.os.Handler
import android.os.Looper
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi

@UnstableApi
internal class Media3MinorEligibilityPlaybackBoundary(
    private val player: Player,
) : MinorEligibilityPlaybackBoundary {
    /**
     * Captured once at construction and used both for the thread check and for the handler.
     */
    private val looper: Looper = player.applicationLooper
    private val handler = Handler(looper)

    override fun pause() {
        dispatch { player.pause() }
    }

    override fun clearQueue() {
        // Pause comes before stop because stop keeps playWhenReady as it is; the queue is then
        // emptied.
        dispatch {
            player.pause()
            player.stop()
            player.clearMediaItems()
        }
    }

    private fun dispatch(action: () -> Unit) {
        if (Looper.myLooper() == looper) {
            safely(action)
        } else if (!(try { handler.post { safely(action) } } catch (e: RuntimeException) { false })) {
            safely(action = {})
        }
    }

    /**
     * Swallows a RuntimeException from the player call so that it neither reaches the caller nor
     * escapes the handler.
     */
    private fun safely(action: () -> Unit) {
        try {
            action()
        } catch (e: RuntimeException) {
        }
    }
}
