/*
 * The player operations a resume flow uses: read the current descriptor, start, pause and fail
 * closed.
 */
package com.valratro.music.minor.playback

interface MinorResumePlayerBoundary {
    fun currentDescriptor(): MinorCanonicalMediaDescriptor?

    fun start(linearizer: MinorPlaybackStartLinearizer): Boolean

    fun pauseForAuthorization()

    fun failClosed()
}
