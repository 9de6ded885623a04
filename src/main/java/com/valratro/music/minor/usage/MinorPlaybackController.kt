package com.valratro.music.minor.usage

/**
 * Playback operations used by minor enforcement, each returning a dispatch; by default,
 * setResultListener ignores the listener.
 */
interface MinorPlaybackController {
    fun setResultListener(listener: (MinorPlaybackOperationResult) -> Unit) = Unit

    fun pauseForReminder(): MinorPlaybackDispatch

    fun pauseStopAndClear(): MinorPlaybackDispatch

    fun resumeAfterReminder(): MinorPlaybackDispatch
}
