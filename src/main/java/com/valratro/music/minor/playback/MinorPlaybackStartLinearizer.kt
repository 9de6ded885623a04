/*
 * Contract that takes a start action and returns an implementation-defined Boolean.
 */
package com.valratro.music.minor.playback

interface MinorPlaybackStartLinearizer {
    fun run(action: () -> Unit): Boolean
}
