package com.valratro.music.minor.playback

import com.valratro.music.minor.network.VersionedMinorIdentity

/** One open reservation of the registry; its sequence is never reused. */
data class MinorCanonicalMediaReservation(
    val sequence: Long,
    val identity: VersionedMinorIdentity,
    val descriptor: MinorCanonicalMediaDescriptor,
)
