/*
 * Adapts a Mac to Pbkdf2Prf, forwarding output length, finalization and reset directly to that
 * Mac.
 */
package com.valratro.music.minor.data

import javax.crypto.Mac

/** Pbkdf2Prf backed by a javax.crypto.Mac. */
internal class MacPbkdf2Prf(private val mac: Mac) : Pbkdf2Prf {
    override val outputLength: Int get() = mac.macLength
    override fun doFinal(input: ByteArray): ByteArray = mac.doFinal(input)
    override fun reset() = mac.reset()
}
