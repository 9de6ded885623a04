/*
 * Outcomes of a PIN check. Only Locked carries a wait, in milliseconds.
 */
package com.valratro.music.minor.data

sealed interface PinVerification {
    data object Verified : PinVerification
    data object Rejected : PinVerification
    data class Locked(val retryAfterMillis: Long) : PinVerification
    data object Unavailable : PinVerification
}
