package com.valratro.music.minor.playback

import android.os.Handler
import android.os.Looper
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Dispatches a start transaction to the target player's looper without treating
 * handler acceptance as a start result.  Callers retain the returned handle and
 * observe only its explicit terminal result.
 *
 * The watchdog fails closed before wall-clock time can silently starve the start
 * family.  A Looper that is alive but busy therefore leaves the handle pending
 * only until the timeout transition in [MinorPlayerStartHandle] wins the race.
 * If the Looper is already dead or rejects the Runnable, the handler/command
 * dispatcher reports that synchronously and the start transaction is not run.
 */
class MinorPlayerLooperStartDispatcher(
    private val looper: Looper,
    private val handler: Handler,
    private val watchdogScope: CoroutineScope,
    private val timeoutMillis: Long = DEFAULT_TIMEOUT_MILLIS,
) {
    init {
        // A zero or negative delay would let the watchdog time the attempt out before the Looper
        // could ever claim it.
        require(timeoutMillis > 0) {
            "Player dispatch timeout must be positive"
        }
    }

    fun start(
        transaction: () -> Boolean,
        failClosed: () -> Unit,
        onCreated: (MinorPlayerStartHandle) -> Unit = {},
        onCommitted: () -> Unit = {},
        onFailed: (MinorPlayerStartOutcome) -> Unit = {},
    ): MinorPlayerStartHandle {
        // Each call gets its own state, so one start attempt never shares its terminal result with
        // another.
        val state = AtomicReference(MinorPlayerStartOutcome.PENDING)
        val handle = MinorPlayerStartHandle(
            state = state,
            onCommitted = onCommitted,
            onFailed = onFailed,
        )
        try {
            onCreated(handle)
        } catch (_: RuntimeException) {
            // A caller that cannot retain the handle cannot supervise the
            // asynchronous start.  Never dispatch an orphaned player mutation.
            handle.cancelPending()
            return handle
        }

        // The watchdog is launched only after the caller holds the handle, so no timeout fires for
        // a handle that was never retained.
        val watchdog = watchdogScope.launch {
            delay(timeoutMillis)
            handle.timeoutPending()
        }
        handle.attachWatchdog(watchdog)

        val posted = Runnable {
            // Losing this claim means the attempt already ended as cancelled, timed out or
            // dispatch failed, so the transaction must not run.
            if (!handle.beginCommitting()) return@Runnable
            var committed = false
            var cleaned = false
            try {
                // A thrown exception counts the same as a false result and goes on to the
                // fail-closed cleanup.
                committed = transaction()
            } catch (_: RuntimeException) {
                committed = false
            }
            if (committed) {
                handle.committed()
                return@Runnable
            }
            try {
                failClosed()
                cleaned = true
            } catch (_: RuntimeException) {
                cleaned = false
            }
            // A throwing cleanup is reported as CLEANUP_FAILED rather than FAILED, so callers can
            // tell the player may be left half mutated.
            handle.failed(cleanupSucceeded = cleaned)
        }

        // On the target Looper the runnable runs inline, and the handle is already terminal when
        // it is returned.
        if (Looper.myLooper() === looper) {
            // Avoid needless handler reentrancy only when already on the target
            // Looper; the operation is still supervised by the same handle.
            posted.run()
            return handle
        }

        val accepted = try {
            handler.post(posted)
        } catch (_: RuntimeException) {
            false
        }
        // Rejection by post or an exception from it ends the attempt before the runnable can claim
        // it; a later claim then loses.
        if (!accepted) {
            handle.dispatchFailed()
        }
        return handle
    }

    companion object {
        const val DEFAULT_TIMEOUT_MILLIS = 1_000L
    }
}
