/*
 * Sealed set of singleton outcomes, so an exhaustive when over a decision needs no else branch.
 */
package com.valratro.music.minor.model

sealed interface MinorAccessDecision {
    data object Allowed : MinorAccessDecision
    data object Locked : MinorAccessDecision
    data object NightBlocked : MinorAccessDecision
    data object DailyLimitReached : MinorAccessDecision
    data object RestReminder : MinorAccessDecision
}
