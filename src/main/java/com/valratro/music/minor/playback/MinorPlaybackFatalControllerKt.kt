@file:JvmName("MinorPlaybackFatalControllerKt")

package com.valratro.music.minor.playback

/**
 * True for both terminal outcomes, whether contained or not.
 */
internal fun MinorPlaybackAttemptResult.requiresPlaybackControlFailure(): Boolean =
    this == MinorPlaybackAttemptResult.PlaybackControlTerminated ||
        this is MinorPlaybackAttemptResult.Fatal
