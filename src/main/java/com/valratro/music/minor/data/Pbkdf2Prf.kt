/*
 * Abstracts the keyed function PBKDF2 iterates, so tests can substitute it.
 */
package com.valratro.music.minor.data

internal interface Pbkdf2Prf {
    val outputLength: Int

    fun doFinal(input: ByteArray): ByteArray

    fun reset()
}
