/*
 * Holds PIN retry and lockout values read from MinorStoredState and checks that they agree.
 * fromOrNull rebuilds them and returns null for any inconsistent combination, using delayForBlock
 * to work out the lockout length expected for a failure block, which doubles from 30 seconds up to
 * a 30-minute cap.
 */
package com.valratro.music.minor.data

internal data class PinRetryMetadata(
    val retryCount: Int,
    val failureBlock: Int,
    val lastElapsedMillis: Long,
    val lockDeadlineElapsedMillis: Long,
    val lockDelayMillis: Long,
) {
    val isActive: Boolean
        get() = lockDeadlineElapsedMillis > 0L

    companion object {
        const val MAX_CAP_BLOCK = 7
        private const val INITIAL_LOCK_MILLIS = 30_000L
        private const val MAX_LOCK_MILLIS = 30L * 60L * 1_000L

        fun fromOrNull(stored: MinorStoredState): PinRetryMetadata? {
            val metadata = PinRetryMetadata(
                retryCount = stored.pinRetryCount,
                failureBlock = stored.pinFailureBlock,
                lastElapsedMillis = stored.pinLastElapsedMillis,
                lockDeadlineElapsedMillis = stored.pinLockDeadlineElapsedMillis,
                lockDelayMillis = stored.pinLockDelayMillis,
            )
            // Five or more retries, a block outside 0 to 7, or any negative time makes the record
            // invalid.
            if (
                metadata.retryCount !in 0 until 5 ||
                metadata.failureBlock !in 0..MAX_CAP_BLOCK ||
                metadata.lastElapsedMillis < 0L ||
                metadata.lockDeadlineElapsedMillis < 0L ||
                metadata.lockDelayMillis < 0L
            ) {
                return null
            }
            // With no deadline set, the record is valid only if no delay remains either.
            if (!metadata.isActive) {
                return metadata.takeIf { it.lockDelayMillis == 0L }
            }
            // An active lock needs a nonzero block and a retry count reset to zero.
            if (metadata.failureBlock == 0 || metadata.retryCount != 0) return null

            // The deadline must equal the last time plus the block's delay. For example, block 3
            // with a last time of 1000 ms gives a delay of 120000 ms and a deadline of 121000 ms.
            val delay = delayForBlock(metadata.failureBlock)
            return metadata.takeIf {
                it.lockDelayMillis == delay &&
                    it.lockDeadlineElapsedMillis >= it.lastElapsedMillis &&
                    it.lockDeadlineElapsedMillis == saturatingAdd(it.lastElapsedMillis, delay)
            }
        }

        fun delayForBlock(block: Int): Long {
            require(block in 1..MAX_CAP_BLOCK)
            var delay = INITIAL_LOCK_MILLIS
            repeat(block - 1) {
                delay = minOf(delay * 2, MAX_LOCK_MILLIS)
            }
            return delay
        }

        fun saturatingAdd(left: Long, right: Long): Long =
            if (right > Long.MAX_VALUE - left) Long.MAX_VALUE else left + right
    }
}
