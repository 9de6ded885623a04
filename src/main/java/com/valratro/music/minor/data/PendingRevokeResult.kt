/*
 * Lists the outcomes of handling a pending revoke: nothing pending, an unadopted replacement
 * cleaned with an optional successor proof, a completed switch, required exit cleanup, or a retry.
 */
package com.valratro.music.minor.data

import com.valratro.music.minor.network.SessionSuccessorProof

sealed interface PendingRevokeResult {
    data object NoPendingOperation : PendingRevokeResult
    data class UnadoptedReplacementCleaned(
        val successorProof: SessionSuccessorProof?,
    ) : PendingRevokeResult
    data object SwitchCompleted : PendingRevokeResult
    data object ExitCleanupRequired : PendingRevokeResult
    data object RetryRequired : PendingRevokeResult
}
