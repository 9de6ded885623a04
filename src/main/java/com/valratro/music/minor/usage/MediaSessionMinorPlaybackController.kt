/*
 * Drives a Media3 Player for minor-mode enforcement. Reminder pauses and hard stops go through
 * dispatch, which runs the action inline on the player's application looper or posts it there
 * through a Handler. Their outcomes are reported to the one listener held in an AtomicReference,
 * so setResultListener must be called before dispatching for results to be seen. Resuming after a
 * reminder is not done here: it is handed to the resume authorizer, and its attempt result is
 * mapped into a REMINDER_RESUME result.
 */
package com.valratro.music.minor.usage

import android.os.Handler
import android.os.Looper

import androidx.media3.common.Player

import com.valratro.music.minor.playback.MinorPlaybackAttemptResult
import com.valratro.music.minor.playback.MinorPlaybackResumeAuthorizer
import com.valratro.music.minor.playback.RejectingMinorPlaybackResumeAuthorizer
import com.valratro.music.minor.playback.requiresPlaybackControlFailure

import java.util.concurrent.atomic.AtomicReference

class MediaSessionMinorPlaybackController(
    private val player: Player,
    private val resumeAuthorizer: MinorPlaybackResumeAuthorizer =
        RejectingMinorPlaybackResumeAuthorizer,
) : MinorPlaybackController {
    private val applicationLooper: Looper = player.applicationLooper
    private val handler = Handler(applicationLooper)
    /**
     * Starts as a no-op, so results produced before setResultListener are dropped instead of
     * failing. The AtomicReference lets the listener be swapped from any thread while posted
     * actions read it on the looper.
     */
    private val listener = AtomicReference<(MinorPlaybackOperationResult) -> Unit>({})

    override fun setResultListener(listener: (MinorPlaybackOperationResult) -> Unit) {
        this.listener.set(listener)
    }

    override fun pauseForReminder(): MinorPlaybackDispatch =
        dispatch(MinorPlaybackOperation.REMINDER_PAUSE) {
            // Read before pausing: if the player was playing or about to play, the result carries
            // shouldResume = true.
            val shouldResume = player.isPlaying || player.playWhenReady
            player.pause()
            shouldResume
        }

    override fun pauseStopAndClear(): MinorPlaybackDispatch =
        dispatch(MinorPlaybackOperation.HARD_STOP) {
            // Clears playWhenReady first so playback cannot restart, then stops and removes all
            // items; the result always reports shouldResume = false.
            player.playWhenReady = false
            player.pause()
            player.stop()
            player.clearMediaItems()
            false
        }

    /**
     * The authorizer's dispatch is returned as is; the callback counts only Started as success,
     * and fatal follows requiresPlaybackControlFailure.
     */
    override fun resumeAfterReminder(): MinorPlaybackDispatch =
        resumeAuthorizer.requestCurrent { result ->
            notifyResult(
                MinorPlaybackOperationResult(
                    operation = MinorPlaybackOperation.REMINDER_RESUME,
                    success = result == MinorPlaybackAttemptResult.Started,
                    fatal = requiresPlaybackControlFailure(result),
                ),
            )
        }

    // Runs directly on the player's looper, otherwise posts the action there.
    private fun dispatch(
        operation: MinorPlaybackOperation,
        action: () -> Boolean,
    ): MinorPlaybackDispatch {
        // On the looper already, the action runs synchronously and the caller gets COMPLETED or
        // FAILED with the real shouldResume.
        if (Looper.myLooper() == applicationLooper) {
            return execute(operation, action)
        }
        // A false return from post and a thrown RuntimeException are both treated as a failed
        // post.
        val queued = try {
            handler.post { execute(operation, action) }
        } catch (e: RuntimeException) {
            false
        }
        // For QUEUED, the real outcome reaches the caller only through the listener once the
        // posted action runs.
        if (queued) return MinorPlaybackDispatch(MinorPlaybackDispatchStatus.QUEUED)
        notifyResult(MinorPlaybackOperationResult(operation, success = false))
        return MinorPlaybackDispatch(MinorPlaybackDispatchStatus.FAILED)
    }

    private fun execute(
        operation: MinorPlaybackOperation,
        action: () -> Boolean,
    ): MinorPlaybackDispatch =
        try {
            val shouldResume = action()
            notifyResult(
                MinorPlaybackOperationResult(
                    operation = operation,
                    success = true,
                    shouldResume = shouldResume,
                ),
            )
            MinorPlaybackDispatch(
                status = MinorPlaybackDispatchStatus.COMPLETED,
                shouldResume = shouldResume,
            )
        } catch (e: RuntimeException) {
            // A player call that throws is reported as an unsuccessful result and FAILED.
            notifyResult(MinorPlaybackOperationResult(operation = operation, success = false))
            MinorPlaybackDispatch(MinorPlaybackDispatchStatus.FAILED)
        }

    // Listener failures are ignored.
    private fun notifyResult(result: MinorPlaybackOperationResult) {
        // Swallowing here keeps a throwing listener inside execute's try from turning a completed
        // action into a reported failure.
        try {
            listener.get()(result)
        } catch (e: RuntimeException) {
        }
    }
}
