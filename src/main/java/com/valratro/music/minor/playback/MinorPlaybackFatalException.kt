/*
 * Unchecked failure reported through fatal attempt results and uncontained resolutions.
 */
package com.valratro.music.minor.playback

class MinorPlaybackFatalException(
    message: String
) : IllegalStateException(message)
