/*
 * Stored session snapshot: generation, tombstone flag, Base64 envelope, and optional pending,
 * replacement and bootstrap envelopes.
 */
package com.valratro.music.minor.data

data class PersistedMinorSessionState(
    val generation: Long,
    val tombstone: Boolean,
    val envelopeBase64: String?,
    val pendingOperation: PendingMinorSessionOperation? = null,
    val replacementEnvelopeBase64: String? = null,
    val bootstrapEnvelopeBase64: String? = null,
)
