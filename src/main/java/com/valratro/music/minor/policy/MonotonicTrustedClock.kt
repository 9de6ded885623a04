/*
 * Projects the current instant from a server time anchored to a monotonic elapsed counter and a
 * session. update stores the anchor, sample adds the elapsed time since then to the server time,
 * and invalidate drops it. Each write replaces the whole anchor in the AtomicReference, so readers
 * see either a complete anchor or none.
 */
package com.valratro.music.minor.policy

import java.time.Instant
import java.util.concurrent.atomic.AtomicReference

class MonotonicTrustedClock(
    private val elapsedRealtimeMillis: () -> Long,
    private val currentSession: () -> TrustedSessionBinding?,
) : TrustedClock {
    private val anchor = AtomicReference<BoundAnchor?>(null)

    // The anchor is cleared unless the server time and elapsed readings are consistent with the session.
    override fun update(
        serverTime: Instant,
        observedElapsedRealtimeMillis: Long?,
    ) {
        val currentElapsed = elapsedRealtimeMillis()
        // Without an observed reading, the server time is taken to match now.
        val observedElapsed = observedElapsedRealtimeMillis ?: currentElapsed
        val session = currentSession()
        val serverEpochMillis =
            try {
                serverTime.toEpochMilli()
            } catch (e: ArithmeticException) {
                null
            }
        // Readings may not run backwards: session 1000, observed 1500 and current 2000 pass, while
        // observed 900 fails.
        val binding =
            if (
                serverEpochMillis == null ||
                currentElapsed < 0L ||
                observedElapsed < 0L ||
                currentElapsed < observedElapsed ||
                session == null ||
                session.observedElapsedRealtimeMillis < 0L ||
                observedElapsed < session.observedElapsedRealtimeMillis
            ) {
                null
            } else {
                BoundAnchor(TrustedTimeAnchor(serverEpochMillis, observedElapsed), session)
            }
        anchor.set(binding)
    }

    override fun sample(): TrustedTimeSample? {
        val current = anchor.get() ?: return null
        val session = currentSession() ?: return null
        // A changed session voids the anchor until the next update.
        if (
            session != current.session ||
            current.time.elapsedRealtimeMillis < session.observedElapsedRealtimeMillis
        ) {
            return null
        }
        val nowElapsed = elapsedRealtimeMillis()
        if (nowElapsed < 0L || nowElapsed < current.time.elapsedRealtimeMillis) return null
        return try {
            // Server 1,000,000 at elapsed 5000 with now at 8000 yields 1,003,000; overflow gives
            // null.
            val elapsedDelta = Math.subtractExact(nowElapsed, current.time.elapsedRealtimeMillis)
            val instant = Instant.ofEpochMilli(Math.addExact(current.time.serverEpochMillis, elapsedDelta))
            TrustedTimeSample(instant, nowElapsed)
        } catch (e: ArithmeticException) {
            null
        }
    }

    override fun invalidate() {
        anchor.set(null)
    }

    private data class BoundAnchor(
        val time: TrustedTimeAnchor,
        val session: TrustedSessionBinding,
    )
}
