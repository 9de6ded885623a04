/*
 * True when an attempt result is terminated or fatal; false for started or rejected.
 */
@file:JvmName("MinorPlaybackFatalControllerKt")

package com.valratro.music.minor.playback

internal fun requiresPlaybackControlFailure(result: MinorPlaybackAttemptResult): Boolean =
    result == MinorPlaybackAttemptResult.PlaybackControlTerminated ||
        result is MinorPlaybackAttemptResult.Fatal
