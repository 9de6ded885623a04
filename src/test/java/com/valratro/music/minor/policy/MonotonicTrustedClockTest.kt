/*
 * Checks the trusted clock, which carries a server timestamp forward by elapsed realtime, tying
 * each reading to one session binding. Elapsed time and the binding are mutable fields read
 * through lambdas, so a case can move the clock or swap sessions between update and sample. A
 * sample is refused when the session changed, when elapsed time went backwards, when the anchor
 * predates the session, or after invalidate.
 */
package com.valratro.music.minor.policy

import com.valratro.music.minor.network.SessionMutationKey
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Trusted time: server time carried forward by elapsed realtime, bound to one session. */
class MonotonicTrustedClockTest {
    private var elapsed = 5_000L
    /**
     * Key generation 3 and a session start at elapsed 1_000; anchors observed before that elapsed
     * time are refused.
     */
    private var session: TrustedSessionBinding? = TrustedSessionBinding(SessionMutationKey(3L, "a".repeat(64)), 1_000L)
    private val clock = MonotonicTrustedClock({ elapsed }, { session })
    private val serverTime = Instant.parse("2026-12-14T10:00:00Z")

    @Test
    fun serverTimeAdvancesWithElapsedRealtime() {
        // Anchored at elapsed 4_000 and sampled at 5_000, so the server time has moved on by 1_000
        // ms.
        clock.update(serverTime, observedElapsedRealtimeMillis = 4_000L)
        assertEquals(TrustedTimeSample(serverTime.plusMillis(1_000L), 5_000L), clock.sample())
        elapsed += 90_000L
        // Elapsed is now 95_000, and 95_000 − 4_000 = 91_000 ms past the server time.
        assertEquals(serverTime.plusMillis(91_000L), clock.now())
    }

    @Test
    fun anotherSessionOrAnElapsedRollbackGivesNoTime() {
        // With no observed value the anchor takes the current elapsed time, here 5_000.
        clock.update(serverTime)
        session = TrustedSessionBinding(SessionMutationKey(4L, "b".repeat(64)), 1_000L)
        assertNull(clock.sample())

        clock.update(serverTime)
        // 4_999 is below the 5_000 anchor, so the clock gives nothing rather than running
        // backwards.
        elapsed = 4_999L
        assertNull(clock.sample())
    }

    @Test
    fun anchorsBeforeTheSessionOrWithoutOneAreRefused() {
        // 999 lies before the session's 1_000 start, so the anchor is refused.
        clock.update(serverTime, observedElapsedRealtimeMillis = 999L)
        assertNull(clock.sample())
        session = null
        clock.update(serverTime)
        assertNull(clock.sample())
        // invalidate clears any anchor, so now() is null as well as sample().
        clock.invalidate()
        assertNull(clock.now())
    }
}
