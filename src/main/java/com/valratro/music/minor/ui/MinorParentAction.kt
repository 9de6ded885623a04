/*
 * Fixed set of parent action constants, kept in declaration order.
 */
package com.valratro.music.minor.ui

enum class MinorParentAction {
    UsageHistory,
    ChangeDailyLimit,
    GrantExtraTime,
    GrantNightExemption,
    SwitchAgeBand,
    ClearFavorites,
    ExitMode,
    RetryPendingTransition,
}
