/*
 * Pairs a generation number with a token digest; data-class equality compares both.
 */
package com.valratro.music.minor.network

data class SessionMutationKey(
    val generation: Long,
    val tokenDigest: String
)
