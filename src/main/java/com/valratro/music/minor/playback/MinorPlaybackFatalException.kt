package com.valratro.music.minor.playback

/**
 * An IllegalStateException, so generic state-error handling also catches it.
 */
internal class MinorPlaybackFatalException(
    message: String
) : IllegalStateException(message)
