/*
 * Lets the coordinator stop playback and empty the queue without holding the player.
 */
package com.valratro.music.minor.playback

/** What the eligibility coordinator does to the player when it fails closed. */
interface MinorEligibilityPlaybackBoundary {
    fun pause()

    fun clearQueue()
}
