/*
 * Immutable session record; as a data class, its generated toString includes the token.
 */
package com.valratro.music.minor.data

import java.time.Instant

data class MinorSession(
    val token: String,
    val expiresAt: Instant,
    val serverTime: Instant,
    val policyVersion: String,
)
