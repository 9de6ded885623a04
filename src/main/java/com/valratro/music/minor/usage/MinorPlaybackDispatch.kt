package com.valratro.music.minor.usage

/**
 * Outcome of a playback request, with shouldResume false unless set.
 */
data class MinorPlaybackDispatch(
    val status: MinorPlaybackDispatchStatus,
    val shouldResume: Boolean = false,
)
