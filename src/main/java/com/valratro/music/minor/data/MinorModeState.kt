/*
 * Models minor mode as a sealed set of states, so a when over MinorModeState can be exhaustive
 * without an else branch. Some states are singletons and others carry the data that belongs to
 * that state.
 */
package com.valratro.music.minor.data

import com.valratro.music.minor.model.MinorAgeBand
import com.valratro.music.minor.model.MinorSettings
import com.valratro.music.minor.model.MinorUsage
import java.time.Instant

sealed interface MinorModeState {
    data object Disabled : MinorModeState

    data object PromptRequired : MinorModeState

    data class SetupBootstrapPending(
        val ageBand: MinorAgeBand,
    ) : MinorModeState

    data class Active(
        val settings: MinorSettings,
        val currentUsage: MinorUsage,
        val usageHistory: List<MinorUsage>,
        val sessionExpiresAt: Instant,
        internal val serverTimeAtObservation: Instant,
        internal val elapsedRealtimeAtObservation: Long,
    ) : MinorModeState

    data class Locked(
        val reason: Reason,
    ) : MinorModeState {
        enum class Reason {
            LOADING,
            DATASTORE_READ_ERROR,
            PIN_MISSING_OR_CORRUPT,
            AGE_BAND_INVALID,
            SETTINGS_INVALID,
            DATE_CORRUPT,
            USAGE_CORRUPT,
            SESSION_INVALID,
            TRANSITION_PENDING,
        }
    }
}
