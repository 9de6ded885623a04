package com.valratro.music.minor.usage

/**
 * Possible outcomes of a playback dispatch: completed, queued, failed or fatal.
 */
enum class MinorPlaybackDispatchStatus {
    COMPLETED,
    QUEUED,
    FAILED,
    FATAL,
}
