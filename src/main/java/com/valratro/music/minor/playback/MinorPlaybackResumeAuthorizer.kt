/*
 * Requests resumed playback for the current or a given descriptor, reports the outcome through a
 * callback, returns a dispatch, and can cancel pending requests.
 */
package com.valratro.music.minor.playback

import com.valratro.music.minor.usage.MinorPlaybackDispatch

interface MinorPlaybackResumeAuthorizer {
    fun requestCurrent(onCompleted: (MinorPlaybackAttemptResult) -> Unit): MinorPlaybackDispatch

    fun request(
        descriptor: MinorCanonicalMediaDescriptor,
        onCompleted: (MinorPlaybackAttemptResult) -> Unit
    ): MinorPlaybackDispatch

    fun cancelPending()
}
