package com.valratro.music.minor.usage

/**
 * The outcome of a player mutation.
 *
 * @property operation The requested operation.
 * @property success Whether the operation succeeded.
 * @property shouldResume Whether playback should be resumed afterwards.
 * @property fatal Whether the operation failed fatally.
 */
data class MinorPlaybackOperationResult(
    val operation: MinorPlaybackOperation,
    val success: Boolean,
    val shouldResume: Boolean = false,
    val fatal: Boolean = false,
)
