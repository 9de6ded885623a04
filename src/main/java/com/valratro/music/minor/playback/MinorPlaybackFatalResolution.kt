/*
 * Whether fatal cleanup succeeded; Uncontained keeps the exception explaining the failure.
 */
package com.valratro.music.minor.playback

sealed interface MinorPlaybackFatalResolution {
    data object Contained : MinorPlaybackFatalResolution

    data class Uncontained(
        val failure: MinorPlaybackFatalException
    ) : MinorPlaybackFatalResolution
}
