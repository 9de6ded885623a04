/*
 * Start states of an authorization, which begins PENDING and is held atomically.
 */
package com.valratro.music.minor.playback

internal enum class MinorPlaybackStartState {
    PENDING,
    COMMITTING,
    STARTED,
    CANCELLED
}
