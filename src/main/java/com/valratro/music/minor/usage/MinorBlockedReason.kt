/*
 * Reasons carried by MinorEnforcementState.Blocked to say why playback is blocked.
 */
package com.valratro.music.minor.usage

enum class MinorBlockedReason {
    MODE_LOCKED,
    TIME_UNAVAILABLE,
    SESSION_INVALID,
    NIGHT_BLOCKED,
    DAILY_LIMIT_REACHED,
    STORAGE_FAILURE,
    PLAYBACK_CONTROL_FAILURE,
}
