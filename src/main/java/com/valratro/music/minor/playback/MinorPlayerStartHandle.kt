/*
 * Tracks one start attempt as a state machine over a shared AtomicReference: PENDING moves to
 * COMMITTING and then to STARTED, FAILED or CLEANUP_FAILED, or it moves straight to CANCELLED,
 * TIMED_OUT or DISPATCH_FAILED. Every move is a compareAndSet from an expected state, so the first
 * caller wins and later calls do nothing. Callbacks fire only on a winning move, and leaving
 * PENDING cancels the attached watchdog job.
 */
package com.valratro.music.minor.playback

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Job

/**
 * Identity-free caller-thread capability for one asynchronous start attempt.
 * Repeated completions are idempotent and the first terminal value is final.
 */
class MinorPlayerStartHandle(
    private val state: AtomicReference<MinorPlayerStartOutcome>,
    private val onCommitted: () -> Unit,
    private val onFailed: (MinorPlayerStartOutcome) -> Unit,
) {
    val outcome: MinorPlayerStartOutcome get() = state.get()

    fun cancelPending(): MinorPlayerStartOutcome {
        finishPending(MinorPlayerStartOutcome.CANCELLED)
        return state.get()
    }

    internal fun attachWatchdog(job: Job) {
        // Keep the job only if it is the first one and the attempt is still open.
        if (watchdog.compareAndSet(null, job) && !isTerminal(state.get())) return
        // A second job, or one attached after the attempt already ended, is cancelled at once.
        job.cancel()
    }

    internal fun timeoutPending() = finishPending(MinorPlayerStartOutcome.TIMED_OUT)

    internal fun dispatchFailed() = finishPending(MinorPlayerStartOutcome.DISPATCH_FAILED)

    internal fun beginCommitting(): Boolean {
        val claimed = state.compareAndSet(
            MinorPlayerStartOutcome.PENDING,
            MinorPlayerStartOutcome.COMMITTING,
        )
        // Once claimed, the watchdog is stopped, and any timeoutPending call would find COMMITTING
        // and lose its compareAndSet anyway.
        if (claimed) watchdog.getAndSet(null)?.cancel()
        return claimed
    }

    internal fun committed() {
        if (state.compareAndSet(
                MinorPlayerStartOutcome.COMMITTING,
                MinorPlayerStartOutcome.STARTED,
            )
        ) {
            // An exception thrown by onCommitted is swallowed, and STARTED stays final.
            safely { onCommitted() }
        }
    }

    internal fun failed(cleanupSucceeded: Boolean) {
        val outcome = if (cleanupSucceeded) {
            MinorPlayerStartOutcome.FAILED
        } else {
            MinorPlayerStartOutcome.CLEANUP_FAILED
        }
        // Only a claimed attempt can fail this way; if the state is anything but COMMITTING,
        // nothing changes.
        if (state.compareAndSet(MinorPlayerStartOutcome.COMMITTING, outcome)) onFailed(outcome)
    }

    private fun finishPending(result: MinorPlayerStartOutcome) {
        // For example, a timeout that fires after beginCommitting sees COMMITTING, so the
        // compareAndSet fails and onFailed is not called.
        if (state.compareAndSet(MinorPlayerStartOutcome.PENDING, result)) {
            watchdog.getAndSet(null)?.cancel()
            onFailed(result)
        }
    }

    private fun safely(action: () -> Unit) {
        try {
            action()
        } catch (_: RuntimeException) {
        }
    }

    private val watchdog = AtomicReference<Job?>(null)

    private fun isTerminal(outcome: MinorPlayerStartOutcome): Boolean =
        outcome != MinorPlayerStartOutcome.PENDING &&
            outcome != MinorPlayerStartOutcome.COMMITTING
}
