/*
 * Carries one playback request's sequence, media, identity and generation numbers, plus a start
 * state and committing thread held in atomic references so threads can change them; these begin as
 * PENDING and null.
 */
package com.valratro.music.minor.playback

import com.valratro.music.minor.network.VersionedMinorIdentity

import java.util.concurrent.atomic.AtomicReference

class MinorPlaybackAuthorization(
    internal val sequence: Long,
    internal val musicId: String,
    internal val mediaBinding: String,
    internal val identity: VersionedMinorIdentity,
    internal val playbackStart: Boolean,
    internal val commandGeneration: Long,
    internal val policyGeneration: Long
) {
    internal val startState = AtomicReference(MinorPlaybackStartState.PENDING)
    internal val committingThread = AtomicReference<Thread?>(null)
}
