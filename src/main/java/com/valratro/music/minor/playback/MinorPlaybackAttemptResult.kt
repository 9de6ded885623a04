/*
 * Outcome of one playback attempt; the fatal case carries its exception, and the sealed type makes
 * each `when` over it exhaustive.
 */
package com.valratro.music.minor.playback

sealed interface MinorPlaybackAttemptResult {
    data object Started : MinorPlaybackAttemptResult

    data object Rejected : MinorPlaybackAttemptResult

    data object PlaybackControlTerminated : MinorPlaybackAttemptResult

    data class Fatal(
        val failure: MinorPlaybackFatalException
    ) : MinorPlaybackAttemptResult
}
