/*
 * Outcomes of a guarded guardian operation; only Locked and Failed carry data, a retry delay in
 * milliseconds and a message.
 */
package com.valratro.music.minor.ui

sealed interface MinorParentOperationResult {
    data object Completed : MinorParentOperationResult
    data object Rejected : MinorParentOperationResult
    data class Locked(val retryAfterMillis: Long) : MinorParentOperationResult
    data object Unavailable : MinorParentOperationResult
    data object Busy : MinorParentOperationResult
    data class Failed(val message: String) : MinorParentOperationResult
}
