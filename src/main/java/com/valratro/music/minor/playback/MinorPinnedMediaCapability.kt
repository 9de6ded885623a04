/*
 * Immutable value pairing an owner sequence, identity and media descriptor with an optional
 * reservation sequence; only this module can construct or copy it.
 */
package com.valratro.music.minor.playback

import com.valratro.music.minor.network.VersionedMinorIdentity

@ConsistentCopyVisibility
data class MinorPinnedMediaCapability internal constructor(
    internal val ownerSequence: Long,
    internal val identity: VersionedMinorIdentity,
    internal val descriptor: MinorCanonicalMediaDescriptor,
    internal val committedReservationSequence: Long?
)
