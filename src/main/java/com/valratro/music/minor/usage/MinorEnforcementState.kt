/*
 * Closed set of enforcement states. Only Blocked carries data, its MinorBlockedReason, so when
 * expressions over it can be exhaustive.
 */
package com.valratro.music.minor.usage

sealed interface MinorEnforcementState {
    data object Inactive : MinorEnforcementState
    data object Evaluating : MinorEnforcementState
    data object Allowed : MinorEnforcementState
    data object RestReminder : MinorEnforcementState
    data class Blocked(val reason: MinorBlockedReason) : MinorEnforcementState
}
