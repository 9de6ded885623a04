/*
 * Projected instant with the elapsed reading it was computed from.
 */
package com.valratro.music.minor.policy

import java.time.Instant

data class TrustedTimeSample(
    val instant: Instant,
    val elapsedRealtimeMillis: Long,
)
