package com.valratro.music.minor.data

/**
 * Internal to the PIN store, so other modules can use a receipt only through GuardianPinReceipt.
 */
internal class IssuedGuardianPinReceipt(
    val capability: ByteArray,
    val pinGeneration: Long,
    val pinEnvelopeDigest: ByteArray,
    val issuedElapsedMillis: Long,
    val expiresElapsedMillis: Long
) : GuardianPinReceipt
