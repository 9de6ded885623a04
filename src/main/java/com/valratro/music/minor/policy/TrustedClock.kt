/*
 * Clock that takes server time updates and reports samples, null whenever none is available.
 */
package com.valratro.music.minor.policy

import java.time.Instant

interface TrustedClock {
    fun update(
        serverTime: Instant,
        observedElapsedRealtimeMillis: Long? = null,
    )

    fun sample(): TrustedTimeSample?

    fun now(): Instant? = sample()?.instant

    fun invalidate()
}
