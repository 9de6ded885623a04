package com.valratro.music.minor.network

/**
 * Minor music lookup request carrying the requested IDs.
 */
data class MinorMusicByIdsRequest(
    val ids: List<String>,
)
