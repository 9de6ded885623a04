/*
 * Holds one revoke attempt: the generation and operation it belongs to, plus the mutation key,
 * session snapshot and request tag that identify it.
 */
package com.valratro.music.minor.data

import com.valratro.music.minor.network.MinorRevokeRequestTag
import com.valratro.music.minor.network.MinorSessionSnapshot
import com.valratro.music.minor.network.SessionMutationKey

internal class PendingRevokeAttempt(
    val generation: Long,
    val operation: PendingMinorSessionOperation,
    internal val mutationKey: SessionMutationKey,
    internal val session: MinorSessionSnapshot,
    internal val requestTag: MinorRevokeRequestTag,
)
