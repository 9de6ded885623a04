/*
 * A resume authorizer that refuses everything: the callback receives Rejected synchronously,
 * before the FAILED dispatch is returned.
 */
package com.valratro.music.minor.playback

import com.valratro.music.minor.usage.MinorPlaybackDispatch
import com.valratro.music.minor.usage.MinorPlaybackDispatchStatus

internal object RejectingMinorPlaybackResumeAuthorizer : MinorPlaybackResumeAuthorizer {
    override fun requestCurrent(onCompleted: (MinorPlaybackAttemptResult) -> Unit): MinorPlaybackDispatch {
        onCompleted(MinorPlaybackAttemptResult.Rejected)
        return MinorPlaybackDispatch(MinorPlaybackDispatchStatus.FAILED)
    }

    /**
     * The descriptor is ignored, and each request behaves exactly like requestCurrent.
     */
    override fun request(
        descriptor: MinorCanonicalMediaDescriptor,
        onCompleted: (MinorPlaybackAttemptResult) -> Unit,
    ): MinorPlaybackDispatch = requestCurrent(onCompleted)

    /**
     * Nothing is ever left pending, so there is nothing to cancel.
     */
    override fun cancelPending() = Unit
}
