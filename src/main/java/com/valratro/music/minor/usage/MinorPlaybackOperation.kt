package com.valratro.music.minor.usage

/**
 * Names the three kinds of playback operation: reminder pause, hard stop and reminder resume.
 */
enum class MinorPlaybackOperation {
    REMINDER_PAUSE,
    HARD_STOP,
    REMINDER_RESUME,
}
