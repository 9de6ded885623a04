/*
 * Applies a playback operation result to the coordinator's state while holding its mutex, so it
 * runs in turn with other locked coordinator work.
 */
package com.valratro.music.minor.usage

import kotlinx.coroutines.sync.withLock

internal suspend fun MinorEnforcementCoordinator.recordPlaybackResult(result: MinorPlaybackOperationResult) =
    mutex.withLock {
        when {
            // Fatal results skip all flag updates.
            result.fatal -> onFatalPlaybackControlFailure()
            else -> {
                // Only a successful reminder pause that interrupted playback arms
                // resumeAfterReminder, and nothing here clears it.
                if (result.operation == MinorPlaybackOperation.REMINDER_PAUSE &&
                    result.success &&
                    result.shouldResume
                ) {
                    resumeAfterReminder = true
                }
                // Any failure blocks with PLAYBACK_CONTROL_FAILURE; only a successful HARD_STOP
                // clears the failure flag.
                if (!result.success) {
                    playbackControlFailed = true
                    setAndEnforce(MinorEnforcementState.Blocked(MinorBlockedReason.PLAYBACK_CONTROL_FAILURE))
                } else if (result.operation == MinorPlaybackOperation.HARD_STOP) {
                    playbackControlFailed = false
                }
            }
        }
        Unit
    }
