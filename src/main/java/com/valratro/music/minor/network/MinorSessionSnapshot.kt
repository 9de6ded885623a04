/*
 * Holds a validated session; toSnapshotOrNull never sets observedElapsedRealtimeMillis, so it
 * stays 0L.
 */
package com.valratro.music.minor.network

import java.time.Instant

data class MinorSessionSnapshot(
    val token: String,
    val expiresAt: Instant,
    val serverTime: Instant,
    val policyVersion: String,
    val ageBandWire: Int,
    val observedElapsedRealtimeMillis: Long = 0L
)
