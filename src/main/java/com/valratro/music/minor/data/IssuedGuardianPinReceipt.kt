package com.valratro.music.minor.data

/**
 * Private to this file, so other files can use a receipt only through GuardianPinReceipt.
 */
private class IssuedGuardianPinReceipt(
    val capability: ByteArray,
    val pinGeneration: Long,
    val pinEnvelopeDigest: ByteArray,
    val issuedElapsedMillis: Long,
    val expiresElapsedMillis: Long
) : GuardianPinReceipt
