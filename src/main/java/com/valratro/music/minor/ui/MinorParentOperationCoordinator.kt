/*
 * Gates guardian actions behind a PIN. execute takes a non-blocking lock, checks the PIN against
 * the store with the current elapsed-realtime clock, then obtains and validates a receipt. Only
 * then does it pass action, value and receipt to the authorized callback. Every outcome, including
 * a thrown exception, becomes a MinorParentOperationResult, and commitIfReceiptValid lets later
 * writes run only under the store's receipt check.
 */
package com.valratro.music.minor.ui

import com.valratro.music.minor.data.GuardianPinReceipt
import com.valratro.music.minor.data.GuardianPinStore
import com.valratro.music.minor.data.PinVerification
import kotlinx.coroutines.sync.Mutex
import java.util.concurrent.CancellationException

internal class MinorParentOperationCoordinator(
    private val pinStore: GuardianPinStore,
    private val elapsedRealtimeMillis: () -> Long,
    private val authorized: suspend (MinorParentAction, value: Int?, GuardianPinReceipt) -> Unit,
) {
    private val mutex = Mutex()

    /**
     * The commit result doubles as the success flag: null tells the store nothing was committed,
     * and the caller gets null both for that and for an invalid receipt.
     */
    suspend fun <T> commitIfReceiptValid(receipt: GuardianPinReceipt, commit: () -> T?): T? {
        var committed: T? = null
        val valid = pinStore.commitIfReceiptValid(receipt) {
            committed = commit()
            committed != null
        }
        return if (valid) committed else null
    }

    suspend fun execute(
        action: MinorParentAction,
        pin: CharArray,
        value: Int? = null,
    ): MinorParentOperationResult {
        // Concurrent operations are refused rather than queued.
        if (!mutex.tryLock()) {
            // This path never reaches the store, so the PIN characters are wiped here.
            pin.fill('\u0000')
            return MinorParentOperationResult.Busy
        }
        return try {
            executeLocked(action = action, pin = pin, value = value)
        } finally {
            mutex.unlock()
        }
    }

    private suspend fun executeLocked(
        action: MinorParentAction,
        pin: CharArray,
        value: Int?,
    ): MinorParentOperationResult {
        when (val verification = pinStore.verify(pin, elapsedRealtimeMillis())) {
            PinVerification.Verified -> Unit
            PinVerification.Rejected -> return MinorParentOperationResult.Rejected
            is PinVerification.Locked -> return MinorParentOperationResult.Locked(verification.retryAfterMillis)
            PinVerification.Unavailable -> return MinorParentOperationResult.Unavailable
        }
        // A verified PIN alone does not authorize: a missing or invalid receipt still ends as
        // Unavailable before the callback runs.
        val receipt = pinStore.receipt() ?: return MinorParentOperationResult.Unavailable
        if (!pinStore.validateReceipt(receipt)) return MinorParentOperationResult.Unavailable
        return try {
            authorized(action, value, receipt)
            MinorParentOperationResult.Completed
        } catch (cause: CancellationException) {
            throw cause
        } catch (cause: Exception) {
            MinorParentOperationResult.Failed(cause.message ?: "家长操作失败")
        }
    }
}
