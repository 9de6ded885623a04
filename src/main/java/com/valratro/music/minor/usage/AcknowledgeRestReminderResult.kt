package com.valratro.music.minor.usage

import com.valratro.music.minor.data.GuardianPinReceipt
import com.valratro.music.minor.data.GuardianPinStore
import com.valratro.music.minor.data.MinorStoredState

/**
 * Applies a state transform to the tracker's storage only while the guardian PIN
 * [receipt] is still valid.
 *
 * @return `true` if the storage was updated.
 */
internal class AcknowledgeRestReminderResult(
    private val guardianPinStore: GuardianPinStore,
    private val receipt: GuardianPinReceipt,
    private val tracker: MinorUsageTracker,
) {
    /**
     * Returns false and leaves storage unchanged when the receipt is no longer valid, so the
     * transform may not run.
     */
    suspend operator fun invoke(transform: (MinorStoredState) -> MinorStoredState): Boolean =
        guardianPinStore.updateStorageIfReceiptValid(
            receipt,
            tracker.storage,
            transform,
        )
}
