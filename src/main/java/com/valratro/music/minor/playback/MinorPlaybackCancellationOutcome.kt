/*
 * Result of a cancellation: not applicable, before start, or rollback needed.
 */
package com.valratro.music.minor.playback

enum class MinorPlaybackCancellationOutcome {
    NOT_APPLICABLE,
    BEFORE_START,
    ROLLBACK_REQUIRED
}
