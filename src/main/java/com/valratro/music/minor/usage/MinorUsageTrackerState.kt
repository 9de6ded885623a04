/*
 * Models the usage tracker's lifecycle as one of three states: not yet set up, unusable for a
 * stated reason, or ready with current and past usage.
 */
package com.valratro.music.minor.usage

import com.valratro.music.minor.model.MinorUsage

sealed interface MinorUsageTrackerState {
    data object Uninitialized : MinorUsageTrackerState
    data class Invalid(val reason: Reason) : MinorUsageTrackerState {
        enum class Reason {
            TIME_UNAVAILABLE,
            ELAPSED_ROLLBACK,
            CORRUPT_STATE,
            OVERFLOW,
            PERSISTENCE_FAILURE,
        }
    }
    /**
     * Only this state carries usage data, so callers must match it before reading current or
     * history.
     */
    data class Ready(
        val current: MinorUsage,
        val history: List<MinorUsage>,
    ) : MinorUsageTrackerState
}
