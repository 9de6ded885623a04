package com.valratro.music.minor.playback

/** A media-session start the eligibility coordinator accepted, with the reservation bound to it. */
internal data class MinorAcceptedPlaybackStart(
    val ticket: MinorPlaybackAuthorization,
    val reservation: MinorCanonicalMediaReservation,
)
