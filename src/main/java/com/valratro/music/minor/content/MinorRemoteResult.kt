/*
 * Callers branch on the three cases. Only Success carries a value, so both failures fit any T.
 */
package com.valratro.music.minor.content

/**
 * Outcome of one remote call: the value, the HTTP status of a refused call, or a transport or
 * parsing failure.
 */
sealed interface MinorRemoteResult<out T> {
    data class Success<T>(val value: T) : MinorRemoteResult<T>
    data class HttpFailure(val statusCode: Int) : MinorRemoteResult<Nothing>
    data object NetworkFailure : MinorRemoteResult<Nothing>
}
